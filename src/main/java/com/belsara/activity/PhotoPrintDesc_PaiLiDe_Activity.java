/*
 * Shows the print options for one product. A bottom popup lets the user pick a size, material and
 * style, prices that pick, then hands off to a photo picker and a check screen. Option data is
 * fetched once over HTTP and cached in PhotoPropertys. loadJson turns it into three radio groups
 * plus lookup tables. Each selection change rebuilds the shared CurrentStatic.currentOrder through
 * InitPrice, and the start button opens the picker only for a logged-in user once that order
 * exists. Picked items are stored in CurrentStatic.selectedItemCollection and passed on to
 * PhotoCheck_PaiLiDeActivity.
 */
package com.belsara.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.belsara.element.PhotoProperty_Pld;
import com.belsara.jsonpar.get_printproperty_pld_json;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.ui.widget.CropImageView;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class PhotoPrintDesc_PaiLiDe_Activity extends baseActivity_PrintDesc {
    /**
     * Holds the activity itself so the anonymous listeners and network callbacks below can show
     * toasts and start activities.
     */
    Context mcontext;
    /**
     * Assigned by showPopup from the popup's own layout and replaced on every opening, so loadJson
     * always adds buttons to the groups of the popup now showing.
     */
    RadioGroup rgsize, rgcaizhi, rgpaper;
    ImageView imgpreview;
    TextView txtprice, txtchoose;
    /**
     * Created anew by each showPopup call; the close button, back key and onDestroy dismiss
     * whichever popup is current.
     */
    PopupWindow mPopupWindow;
    /**
     * Shared by choosePhotos and onActivityResult; a picker result is handled only when it comes
     * back with this code.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    /**
     * Menu entry from the launching intent under "indexmenu". It may be null, and InitPrice then
     * leaves the order type unset but still stores the null menu.
     */
    IndexMenu indexMenu;
    /**
     * Zero means no logged-in user; the start button reads it again on each tap and sends the user
     * to login in that case.
     */
    Long UserId = 0L;
    /**
     * Unit price per option combination, keyed by the size, material and style strings joined with
     * no separator, so "3寸", "光面" and "样式一" give "3寸光面样式一"; the first price seen for a key is
     * kept.
     */
    Dictionary<String, Double> priceDic = new Hashtable<>();//保存价格字典
    /**
     * Current selection across the three groups; loadJson writes the first option of each group
     * into it and each button click overwrites one field.
     */
    PhotoProperty_Pld currentProperty = new PhotoProperty_Pld();
    /**
     * First property record seen for each size, read by InitPrice for the ratio and pixel size of
     * the order.
     */
    Hashtable<String, PhotoProperty_Pld> propertys = new Hashtable<>();//用于检索对象
    /**
     * First picture URL seen for each style, loaded into the preview image when that style is
     * priced.
     */
    Hashtable<String, String> style_pic = new Hashtable<>();//保存不同样式对应图片

    /**
     * Parsed list from the first successful fetch; while it is null every popup opening fetches
     * again, afterwards the cached list is reused.
     */
    List<PhotoProperty_Pld> PhotoPropertys = null;//数据源缓存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            String href = indexMenu.href;
            // Without an indexmenu extra, none of href, title or order type is set on the base
            // page.
            setHref_basePage(href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
        }

        // Fixed text shown before any data loads; InitPrice later replaces the chosen text with
        // the real selection.
        setChoosed_basePage("已选 3寸 光面 样式一");
        setPrice_basePage("¥ 0.35-3.3/张");

        List<Integer> bannerList = new ArrayList<>();
        bannerList.add(R.mipmap.pailide_1);
        bannerList.add(R.mipmap.pailide_2);
        bannerList.add(R.mipmap.pailide_3);
        setBanners(bannerList);

    }

    @Override
    public void setTitleTop(TextView txt) {
        txt.setText("拍立得");
    }

    @Override
    public void setPostDesc(TextView txt) {
        txt.setText("满40元免邮");
    }

    @Override
    public void setBtnText(TextView txt) {
        txt.setText("开始冲印");
    }

    @Override
    public void showPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(R.layout.activity_photoprint_dialog_pailide, null);

        mPopupWindow = new PopupWindow(
                contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //部分样式设置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener below sets alpha back to 1.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable lets outside touches and the back key close a focusable
        // PopupWindow.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);


        // These views must be found before loadJson runs, because it adds buttons to these groups
        // and writes the price and choice text.
        imgpreview = contentView.findViewById(R.id.imgpreview);
        rgsize = contentView.findViewById(R.id.rgsize);
        rgcaizhi = contentView.findViewById(R.id.rgcaizhi);
        rgpaper = contentView.findViewById(R.id.rgpaper);

        txtprice = contentView.findViewById(R.id.txtprice);
        txtchoose = contentView.findViewById(R.id.txtchoose);

        // The groups are new on every opening, so the cached list is replayed through loadJson to
        // rebuild the buttons; the lookup tables already hold its entries and keep their first
        // values.
        if (PhotoPropertys == null) {
            //网络获取数据
            GetData();
        } else {
            loadJson(PhotoPropertys);
        }

        View btnok = contentView.findViewById(R.id.btnok);
        View imgclose = contentView.findViewById(R.id.imgclose);

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

            }
        });


        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, so a login completed after the popup opened is
                // picked up.
                UserId = UserUtils.getLoginUserId(mcontext);
                if (UserId == 0L) {
                    ActivityUtils.toLogin(mcontext, 1);
                    return;
                }

                // An empty price table means nothing has loaded yet. A null currentOrder also
                // covers a combination with no price, because InitPrice clears it then.
                if (priceDic.size() <= 0 || CurrentStatic.currentOrder == null) {
                    Utils.showToast(mcontext, "请等待数据加载完成");
                    return;
                }

                choosePhotos();
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置popupwindows背景的透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Restores full opacity however the popup was closed, whether by button, outside
                // touch or back key.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

    }

    private void GetData() {
        // Requests the option list for order type 2; tag(this) lets OkGo cancel this activity's
        // requests by tag. HTTP errors, JSON errors and a null list all end in the same error
        // toast.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_printproperty_pld)
                .params("ordertype", 2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final Response<String> response) {
                        try {
                            String jsonstr = response.body();
                            // The parsed list is cached before loading, so any later opening skips
                            // the network; a null result leaves the cache null and the next
                            // opening fetches again.
                            PhotoPropertys = get_printproperty_pld_json.GetFromJson(jsonstr);
                            boolean ret = loadJson(PhotoPropertys);
                            if (!ret) {
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                            }

                        } catch (JSONException e) {
                            Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                    }
                });
    }

    //初始化
    private boolean loadJson(List<PhotoProperty_Pld> datas) {

        // Builds the lookup tables and radio buttons from the list. It returns false only for a
        // null list; an empty list returns true with no buttons added.
        if (datas == null) {
            return false;
        }

        List<String> newsizes = new ArrayList<>();
        List<String> newcaizhis = new ArrayList<>();
        List<String> newstyles = new ArrayList<>();

        for (PhotoProperty_Pld data : datas) {
            String size = data.size;
            String material = data.material;
            String style = data.style;
            String picurl = data.picurl;

            double singleprice = data.singleprice;
            // Only the first record for each style or size is kept, so replaying the cached list
            // adds nothing new to these tables.
            if (!style_pic.containsKey(style)) {
                style_pic.put(style, picurl);
            }
            if (!propertys.containsKey(size)) {
                propertys.put(size, data);
            }


            // The three lists keep options in first-seen order without duplicates, which fixes the
            // button order and which option starts selected.
            if (!newsizes.contains(size)) {
                newsizes.add(size);
            }
            if (!newcaizhis.contains(material)) {
                newcaizhis.add(material);
            }
            if (!newstyles.contains(style)) {
                newstyles.add(style);
            }


            // Example: size "3寸", material "光面" and style "样式一" give the key "3寸光面样式一"; a repeated
            // combination keeps its first price.
            String key = size + material + style;
            if (priceDic.get(key) == null) {
                priceDic.put(key, singleprice);
            }

        }


        // One LayoutParams object with a 6dp left margin is shared by every button in all three
        // groups.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        for (int i = 0; i < newsizes.size(); i++) {
            String size = newsizes.get(i);
            InitPhotoSize(layoutParams, size, i);

        }

        for (int i = 0; i < newcaizhis.size(); i++) {
            String material = newcaizhis.get(i);
            InitPhotoCaiZhi(layoutParams, material, i);
        }

        for (int i = 0; i < newstyles.size(); i++) {
            String style = newstyles.get(i);
            InitPhotoPaper(layoutParams, style, i);
        }

        // Each InitPhoto call with index 0 has just set one field of currentProperty, so this
        // prices the first option of every group. With an empty list, the fields keep their
        // earlier values.
        InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);

        return true;
    }

    /**
     * Tags hold the option text, so a click stores it as the material and reprices the new
     * combination; an unpriced combination clears currentOrder.
     */
    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            currentProperty.material = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };

    /**
     * Adds one material button to rgcaizhi; the button at index 0 is checked and becomes the
     * current material.
     */
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams layoutParams, String material, int i) {
        RadioButton rbcaizhi = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rbcaizhi.setLayoutParams(layoutParams);
        rbcaizhi.setText(material);
        rbcaizhi.setTag(material);
        rbcaizhi.setTextColor(Color.parseColor("#555555"));
        rbcaizhi.setOnClickListener(rbcaizhiClick);
        rgcaizhi.addView(rbcaizhi);

        if (i == 0) {
            // check runs after addView, so the button already belongs to rgcaizhi when it is
            // selected.
            rgcaizhi.check(rbcaizhi.getId());
            currentProperty.material = material;
        }
    }

    /**
     * A click stores the tagged size text and reprices with the other two current choices.
     */
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            currentProperty.size = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };

    /**
     * Adds one size button to rgsize; the one at index 0 is checked and becomes the current size.
     */
    private void InitPhotoSize(RadioGroup.LayoutParams layoutParams, String size, int i) {
        RadioButton rbsize = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rbsize.setLayoutParams(layoutParams);
        rbsize.setText(size);
        rbsize.setTextColor(Color.parseColor("#555555"));
        rbsize.setTag(size);
        rbsize.setOnClickListener(rbsizeClick);
        rgsize.addView(rbsize);

        if (i == 0) {
            rgsize.check(rbsize.getId());
            currentProperty.size = size;

        }

    }


    /**
     * A click stores the tagged style text, which also picks the preview picture in InitPrice.
     */
    View.OnClickListener rbpaperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();
            currentProperty.style = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };


    /**
     * Adds one style button to rgpaper, inflated from the same layout as the size buttons; index 0
     * is checked and becomes the current style.
     */
    private void InitPhotoPaper(RadioGroup.LayoutParams layoutParams, String style, int i) {
        RadioButton rbpaper = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rbpaper.setLayoutParams(layoutParams);
        rbpaper.setText(style);
        rbpaper.setTag(style);
        rbpaper.setTextColor(Color.parseColor("#555555"));
        rbpaper.setOnClickListener(rbpaperClick);
        rgpaper.addView(rbpaper);

        if (i == 0) {
            rgpaper.check(rbpaper.getId());
            currentProperty.style = style;
        }
    }


    /**
     * A null price means the combination is not offered. The display is left as it was and
     * currentOrder is withdrawn.
     */
    void InitPrice(String key) {

        // Only combinations present in the data have a price. Each part can appear somewhere while
        // their joint key is still missing.
        Double price = priceDic.get(key);

        if (price == null) {
            CurrentStatic.currentOrder = null;
            return;
        }

        // The preview follows the style alone. The text shows the joined key, for example "已选
        // 3寸光面样式一".
        Glide.with(mcontext).load(style_pic.get(currentProperty.style)).into(imgpreview);
        txtprice.setText("¥" + price);
        txtchoose.setText("已选 " + key);
        setChoosed_basePage("已选 " + key);

        //存储当前信息
        CurrentStatic.currentOrder = new Order_Child();

        // A new order object replaces the shared one on each priced change, and the style goes
        // into its paper field.
        CurrentStatic.currentOrder.size = currentProperty.size;
        CurrentStatic.currentOrder.material = currentProperty.material;
        CurrentStatic.currentOrder.paper = currentProperty.style;

        CurrentStatic.currentOrder.singleprice = price;

        // ordertype is copied only when a menu exists; indexMenu itself is stored either way, even
        // when null.
        if (indexMenu != null)
            CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu;

        // Dimensions come from the first record seen for this size, whatever its material and
        // style. If none exists, they stay as the new order object set them.
        PhotoProperty_Pld sizeProperty = propertys.get(currentProperty.size);
        if (sizeProperty != null) {
            CurrentStatic.currentOrder.ratio_X = sizeProperty.ratio_X;
            CurrentStatic.currentOrder.ratio_Y = sizeProperty.ratio_Y;
            CurrentStatic.currentOrder.width_ = sizeProperty.width_;
            CurrentStatic.currentOrder.height_ = sizeProperty.height_;
        }
    }


    void choosePhotos() {
        // Sets a limit of 500 photos and asks for storage write permission before opening the
        // picker.
        CurrentStatic.maxPhotoCount = 500;
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    // The picker shows the running cost from the current unit price and the shared
                    // free-postage threshold. The start button calls this only after checking that
                    // currentOrder is set.
                    SelectionCreator selectionCreator = Matisse.from(PhotoPrintDesc_PaiLiDe_Activity.this)
                            .choose(MimeType.ofImage(), false)
                            .showSingleMediaType(true)
                            .countable(true)
                            .capture(false)
                            .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                            .maxSelectable(CurrentStatic.maxPhotoCount)
                            .setOrderType(2)
                            .setLimiPhotoCount(false)
                            .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                            .setIsShowPrice(true)
                            .setFreePrice(CurrentStatic.freePrice)
                            .isCrop(false)
                            .cropStyle(CropImageView.Style.RECTANGLE)
                            .isCropSaveRectangle(false)
                            .addFilter(new GifSizeFilter(300, 400, 1 * Filter.K * Filter.K))
                            .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//方向
                            .originalEnable(false)
                            .maxOriginalSize(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine());

                    // The shared selection collection from any earlier pick is handed to the
                    // picker before it starts.
                    selectionCreator.setSelCollection(CurrentStatic.selectedItemCollection);
                    selectionCreator.forResult(REQUEST_CODE_CHOOSE);
                } else {
                    Utils.showToast(mcontext, R.string.permission_request_denied);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for REQUEST_CODE_CHOOSE is handled; a cancelled picker leaves the
        // stored selection unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // The result is kept in CurrentStatic as well, so the next choosePhotos call hands it
            // back to the picker.
            CurrentStatic.selectedItemCollection = Matisse.obtainResultToItems(intent);
            Intent checkintent = new Intent(mcontext, PhotoCheck_PaiLiDeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sel_items", CurrentStatic.selectedItemCollection);
            checkintent.putExtras(bundle);
            startActivity(checkintent);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The key event still goes to super afterwards, so the popup closes and the default
            // back handling also runs.
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 友盟
        MobclickAgent.onPageStart("PhotoPrintDesc_PaiLiDe_Activity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟
        MobclickAgent.onPageEnd("PhotoPrintDesc_PaiLiDe_Activity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the popup window does not stay attached once the activity is
        // destroyed.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

}
