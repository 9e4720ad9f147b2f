/*
 * Shows a photo-print product page and lets the user pick a print option, then photos. onCreate
 * fills in the inherited page's title, price hint and banners. showPopup opens a bottom popup
 * whose size, material and paper radio groups are built from print properties fetched once from
 * the server and then cached. Every change of selection joins the three choices into a key, looks
 * up its unit price, and publishes the choice as the shared CurrentStatic.currentOrder. The
 * popup's confirm button requires a logged-in user and a priced order, then asks for storage
 * permission and opens the Matisse picker. The picked items are saved in
 * CurrentStatic.selectedItemCollection and handed to PhotoCheck_Activity.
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
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.belsara.element.PhotoProperty;
import com.belsara.jsonpar.get_printproperty_json;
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
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.widget.CropImageView;

import http.net.http.netType;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

/**
 * 照片冲印
 */
public class PhotoPrintDesc_Activity extends baseActivity_PrintDesc {
    /**
     * Zero is treated as "not logged in" by the confirm handler. It is read here and read again on
     * every confirm click.
     */
    Long UserId = 0L;
    Context mcontext;
    IndexMenu indexMenu;
    /**
     * Unit prices keyed by size, material and paper joined with nothing between them. For example
     * "6寸" + "光面" + a paper name gives "6寸光面" followed by that paper name. A non-empty table is
     * how the confirm handler tells that the properties have loaded.
     */
    Dictionary<String, Double> priceDic = new Hashtable<String, Double>();
    /**
     * The current size, material and paper. loadJson sets each field from the first button of its
     * group, and the radio click listeners overwrite them one field at a time.
     */
    PhotoProperty currentProperty = new PhotoProperty();
    //region 从json加载基本属性
    Hashtable<String, PhotoProperty> propertys = new Hashtable<String, PhotoProperty>();
    /**
     * Stays null until GetData parses a response. Once it is set, later popups reuse it instead of
     * fetching again.
     */
    List<PhotoProperty> PhotoPropertys = null;
    //#endregion
    //region 弹出层相关-begin
    PopupWindow mPopupWindow;
    /**
     * These views are looked up again in each showPopup, so they always point at the most recently
     * created popup.
     */
    RadioGroup rgsize, rgcaizhi, rgpaper;
    TextView txtchoose, txt_size_desc, txt_material_desc, txtprice;
    ImageView imgsize;
    //#endregion

    //region 选择照片相关
    private static final int REQUEST_CODE_CHOOSE = 23;

    //#endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        // When the intent has no "indexmenu" extra, none of the three setters runs and InitPrice
        // later leaves the order type unset.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            String href = indexMenu.href;
            setHref_basePage(href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
        }
        // Placeholder label and price range, shown until InitPrice puts in the chosen combination.
        setChoosed_basePage("请选择");
        setPrice_basePage("¥ 0.35-3.3/张");
        List<Integer> photoList = new ArrayList<>();
        photoList.add(R.mipmap.photoprint_0);
        photoList.add(R.mipmap.photoprint_1);
        photoList.add(R.mipmap.photoprint_2);

        setBanners(photoList);
    }

    @Override
    public void setTitleTop(TextView txt_title) {
        txt_title.setText("照片冲印");
    }

    @Override
    public void setPostDesc(TextView txt_desc) {
        txt_desc.setText("满40元免邮");
    }

    @Override
    public void setBtnText(TextView txt_desc) {
        txt_desc.setText("开始冲印");
    }

    //region 弹出层-开始
    @Override
    public void showPopup() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.activity_photoprint_dialog_photo, null);
        // The popup is full width and as tall as its content. A new PopupWindow and view tree are
        // built on every call.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //这里仅仅是获得PopupWindow对象
        // Dims the activity window to 0.6 alpha behind the popup. poponDismissListener sets it
        // back to 1 however the popup is closed.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置透明度
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set together with outside-touchable and focusable, so taps
        // outside the popup close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the activity's own btnok and shown at the bottom of the screen.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);
        imgsize = view.findViewById(R.id.imgsize);
        rgsize = view.findViewById(R.id.rgsize);
        rgcaizhi = view.findViewById(R.id.rgcaizhi);
        rgpaper = view.findViewById(R.id.rgpaper);
        txtprice = view.findViewById(R.id.txtprice);
        txtchoose = view.findViewById(R.id.txtchoose);
        txt_size_desc = view.findViewById(R.id.txt_size_desc);
        txt_material_desc = view.findViewById(R.id.txt_material_desc);
        View imgclose = view.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The first showing fetches from the server. Later showings rebuild the radio buttons from
        // the cached list without a network call.
        if (PhotoPropertys == null) {
            GetData();
        } else {
            loadJson(PhotoPropertys);
        }
        // The popup layout has its own btnok, looked up in the popup view, not in the activity.
        View imgok = view.findViewById(R.id.btnok);
        imgok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login state is read again here because the user may have logged in since
                // onCreate. The 1 passed to toLogin is handled by ActivityUtils.
                UserId = UserUtils.getLoginUserId(mcontext);
                if (UserId == 0) {
                    ActivityUtils.toLogin(mcontext, 1);
                    return;
                }
                // currentOrder is null when the selected combination has no price. In that case,
                // as well as before loading ends, the user only gets the wait toast.
                if (priceDic.size() > 0 && CurrentStatic.currentOrder != null) {
                    choosePhotos();
                } else {
                    Utils.showToast(mcontext, "请等待数据加载完成");
                }

            }
        });

        //添加pop窗口关闭事件
        mPopupWindow.setOnDismissListener(new poponDismissListener());
    }

    /**
     * 窗口关闭事件
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs on every dismissal: close icon, outside tap, back key, or onDestroy.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            //恢复透明度
            params.alpha = 1f;
            getWindow().setAttributes(params);
        }

    }

    private void GetData() {
        // A GET to the shared endpoint with the property request type and ordertype 1. tag(this)
        // attaches the request to this activity.
        OkGo.<String>get(netType.http_url)//
                .tag(this)//
                .params("type", netType.get_printproperty)
                .params("ordertype", 1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String json = response.body();
                            // The parsed list is cached before it is applied, so a later showPopup
                            // can reuse it.
                            PhotoPropertys = get_printproperty_json.GetFromJson(json);
                            // loadJson returns false only for a null list, so this toast fires
                            // only when parsing yields null.
                            if (!loadJson(PhotoPropertys)) {
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                            }
                        } catch (JSONException e) {
                            Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network or server failures leave PhotoPropertys null, so the next
                        // showPopup tries again.
                        Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));

                    }
                });
    }

    //endregion
    //region 加载可选属性

    /**
     * 加载可选属性
     */
    private boolean loadJson(List<PhotoProperty> PhotoPropertys) {
        // Returns false only for a null list. An empty list returns true but adds no buttons and
        // leaves the current selection unchanged.
        if (PhotoPropertys == null) {
            return false;
        }
        List<String> sizeList = new ArrayList<>();
        List<String> caizhiList = new ArrayList<>();
        List<String> paperList = new ArrayList<>();
        // Builds three lists of distinct values in the order they first appear. That order sets
        // the button order, and index 0 of each list becomes the default choice.
        for (PhotoProperty model : PhotoPropertys) {
            String size = model.size;
            String caizhi = model.material;
            String paper = model.paper;
            double singlePrice = model.singleprice;
            //region 根模型
            if (!propertys.containsKey(size)) {
                // Only the first model for each size is kept. Because the table is a field, it
                // also keeps entries from earlier loads.
                propertys.put(size, model);
            }
            //#endregion

            if (!sizeList.contains(size)) {
                sizeList.add(size);
            }

            if (!caizhiList.contains(caizhi)) {
                caizhiList.add(caizhi);
            }

            if (!paperList.contains(paper)) {
                paperList.add(paper);
            }
            String key = size + caizhi + paper;
            // The first price seen for a key wins, so a duplicate combination later in the list is
            // ignored.
            if (priceDic.get(key) == null) {
                priceDic.put(key, singlePrice);
            }
        }
        // One LayoutParams object, with a 6dp left margin, is shared by every button in all three
        // groups.
        RadioGroup.LayoutParams rprams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rprams.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        for (int i = 0; i < sizeList.size(); i++) {
            String size = sizeList.get(i);
            InitPhotoSize(rprams, size, i);
        }
        for (int i = 0; i < caizhiList.size(); i++) {
            String caizhi = caizhiList.get(i);
            InitPhotoCaiZhi(rprams, caizhi, i);
        }
        for (int i = 0; i < paperList.size(); i++) {
            String paper = paperList.get(i);
            InitPhotoPaper(rprams, paper, i);
        }
        // Prices the default combination. For example, if the first size, material and paper
        // listed never occur together in one model, InitPrice finds no price and currentOrder
        // becomes null.
        String key = currentProperty.size + currentProperty.material + currentProperty.paper;
        InitPrice(key);
        return true;
    }

    /**
     * 初始化照片材质属性
     */
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams rprams, String caizhi, int index) {
        // The button is inflated with no parent, so its layout params are set explicitly before it
        // is added to the group.
        RadioButton rb_caizhi = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rb_caizhi.setLayoutParams(rprams);
        rb_caizhi.setText(caizhi);
        // The tag holds the material text, which rbcaizhiClick reads back.
        rb_caizhi.setTag(caizhi);
        rb_caizhi.setTextColor(Color.parseColor("#555555"));
        rb_caizhi.setOnClickListener(rbcaizhiClick);

        rgcaizhi.addView(rb_caizhi);
        // check() does not fire the button's OnClickListener, so the default choice updates only
        // currentProperty and not the description text.
        if (index == 0) {
            rgcaizhi.check(rb_caizhi.getId());
            currentProperty.material = caizhi;
        }
    }

    /**
     * 初始化照片尺寸属性
     */
    private void InitPhotoSize(RadioGroup.LayoutParams rprams, String size, int index) {
        RadioButton rb_size = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb_size.setLayoutParams(rprams);
        rb_size.setText(size);
        rb_size.setTextColor(Color.parseColor("#555555"));
        rb_size.setTag(size);
        rb_size.setOnClickListener(rbsizeClick);

        rgsize.addView(rb_size);
        if (index == 0) {
            rgsize.check(rb_size.getId());
            currentProperty.size = size;
        }
    }

    private void InitPhotoPaper(RadioGroup.LayoutParams rprams, String paper, int index) {
        // Paper buttons reuse the size button layout. Otherwise they are built like the other two
        // groups.
        RadioButton rb_paper = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb_paper.setLayoutParams(rprams);
        rb_paper.setText(paper);
        rb_paper.setTag(paper);
        rb_paper.setTextColor(Color.parseColor("#555555"));
        rb_paper.setOnClickListener(rbpaperClick);

        rgpaper.addView(rb_paper);
        if (index == 0) {
            rgpaper.check(rb_paper.getId());
            currentProperty.paper = paper;
        }
    }
    //#endregion

    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String caizhi = view.getTag().toString();
            currentProperty.material = caizhi;
            // The description is chosen by substring: "光面" gives choose_desc_70, "绒面" gives
            // choose_desc_80, and anything else gives choose_desc_60.
            if (currentProperty.material.contains("光面")) {
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_70));
            } else if (currentProperty.material.contains("绒面")) {
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_80));
            } else {
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_60));
            }
            // The key is rebuilt from all three current fields, so it reflects the new material
            // plus the existing size and paper.
            String key = currentProperty.size + currentProperty.material + currentProperty.paper;
            InitPrice(key);
        }
    };
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String size = view.getTag().toString();

            // Only these seven exact size strings change the description and picture. Any other
            // size leaves both as they were, but it is still recorded and priced below.
            if (size.equals("3寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
                imgsize.setImageResource(R.mipmap.size_three);
            } else if (size.equals("5寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
                imgsize.setImageResource(R.mipmap.size_five);
            } else if (size.equals("6寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_80));
                imgsize.setImageResource(R.mipmap.size_six);
            } else if (size.equals("大6寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
                imgsize.setImageResource(R.mipmap.size_bigsix);
            } else if (size.equals("7寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_30));
                imgsize.setImageResource(R.mipmap.size_seven);
            } else if (size.equals("8寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
                imgsize.setImageResource(R.mipmap.size_eight);
            } else if (size.equals("10寸")) {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
                imgsize.setImageResource(R.mipmap.size_ten);
            }
            // The size is stored only after the display branch, so a size with no branch still
            // takes part in the price key.
            currentProperty.size = size;
            String key = currentProperty.size + currentProperty.material + currentProperty.paper;
            InitPrice(key);
        }
    };
    View.OnClickListener rbpaperClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String paper = view.getTag().toString();
            currentProperty.paper = paper;
            String key = currentProperty.size + currentProperty.material + currentProperty.paper;
            InitPrice(key);
        }
    };

    //region 选择照片
    void InitPrice(String key) {
        // A combination the server did not price leaves the price and labels unchanged and
        // withdraws the previous order.
        Double _price = priceDic.get(key);
        if (_price == null) {
            CurrentStatic.currentOrder = null;
            return;
        }
        // The price is shown with Double's default formatting, so 0.35 appears as "¥0.35" and 1.0
        // as "¥1.0".
        txtprice.setText("¥" + _price);
        txtchoose.setText("已选 " + key);
        setChoosed_basePage("已选 " + key);
        // A new order object replaces the shared one on every priced change. The confirm handler
        // and choosePhotos read it from there.
        CurrentStatic.currentOrder = new Order_Child();
        CurrentStatic.currentOrder.size = currentProperty.size;
        CurrentStatic.currentOrder.material = currentProperty.material;
        CurrentStatic.currentOrder.paper = currentProperty.paper;
        CurrentStatic.currentOrder.singleprice = _price;
        // The order type is copied only when indexMenu exists. indexMenu itself is stored either
        // way, possibly as null.
        if (indexMenu != null)
            CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu;
        // The crop ratio and pixel size depend only on the size, taken from the first model seen
        // for that size in loadJson.
        PhotoProperty model = propertys.get(currentProperty.size);
        if (model != null) {
            CurrentStatic.currentOrder.ratio_X = model.ratio_X;
            CurrentStatic.currentOrder.ratio_Y = model.ratio_Y;
            CurrentStatic.currentOrder.width_ = model.width_;
            CurrentStatic.currentOrder.height_ = model.height_;
        }
    }

    @SuppressLint("RestrictedApi")
    void choosePhotos() {
        // Resets the shared selection limit to its default before each picker launch.
        CurrentStatic.maxPhotoCount = CurrentStatic.defalut_maxPhotoCount;
        // RxPermissions emits true when storage write permission is granted. The picker opens only
        // in that case.
        new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    // Images only, no camera capture and no cropping. Selection is capped at
                    // maxPhotoCount. The picker shows a running price from the current order's
                    // unit price and the free-shipping threshold.
                    SelectionCreator selectionCreator = Matisse.from(PhotoPrintDesc_Activity.this)
                            .choose(MimeType.ofImage(), false)
                            .showSingleMediaType(true)
                            .countable(true)
                            .capture(false)
                            .captureStrategy(
                                    new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                            .maxSelectable(CurrentStatic.maxPhotoCount)
                            .setOrderType(1)
                            .setLimiPhotoCount(false)
                            .setIsShowPrice(true)
                            .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                            .setFreePrice(CurrentStatic.freePrice)
                            .isCrop(false)
                            .cropStyle(CropImageView.Style.RECTANGLE)
                            .isCropSaveRectangle(false)
                            .addFilter(new GifSizeFilter(300, 400, 1 * Filter.K * Filter.K))
                            .gridExpectedSize(
                                    getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .originalEnable(false)
                            .maxOriginalSize(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine());
                    // The shared collection is passed in, so photos picked earlier appear already
                    // selected.
                    selectionCreator.setSelCollection(CurrentStatic.selectedItemCollection);
                    selectionCreator.forResult(REQUEST_CODE_CHOOSE);
                } else {
                    // On denial the user only sees a toast and the picker does not open.
                    Utils.showToast(
                            mcontext
                            ,
                            R.string.permission_request_denied);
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

    //#endregion
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker is handled. A cancelled pick does nothing.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            // The selection is written to the shared collection, which seeds the next picker
            // launch, and is also passed to PhotoCheck_Activity under "sel_items".
            List<Item> selected = CurrentStatic.selectedItemCollection = Matisse.obtainResultToItems(data);
            Intent intent = new Intent(mcontext, PhotoCheck_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sel_items", (ArrayList<? extends Parcelable>) selected);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    //重写onKeyDown方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes any open popup, and the key event still goes on to the default handling
        // through super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: the page name started here is ended under the same name in onPause.
        MobclickAgent.onPageStart("PhotoPrintDesc_Activity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhotoPrintDesc_Activity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup before destruction so its window is not left attached after the
        // activity ends.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
