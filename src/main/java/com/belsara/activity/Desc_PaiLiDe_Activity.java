/*
 * Shows the instant-photo print detail page and a bottom popup where the user picks size, material
 * and paper before choosing photos. The popup fetches the property list once over HTTP, caches it,
 * and turns it into three radio groups plus a price table keyed by the combined choice. Each click
 * updates the current selection and rebuilds the shared order in CurrentStatic. The confirm button
 * needs that order before it opens the Matisse picker. The picked items are stored globally and
 * passed on to PhotoCheck_PaiLiDeActivity.
 */
package com.belsara.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 拍立得
 */
public class Desc_PaiLiDe_Activity extends baseActivity_PrintDesc {
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    Long UserId = 0L;
    IndexMenu indexMenu;
    /**
     * Price per combination, keyed by size + material + paper joined with no separator; for
     * example size A, material B and paper C give "ABC". The first price seen for a key is kept.
     * The table stays filled across popup openings, and its being non-empty is one check before
     * choosing photos.
     */
    Dictionary<String, Double> priceDic = new Hashtable<String, Double>();
    /**
     * Holds the option picked in each group, and its style field holds the paper choice. The
     * index-0 buttons fill it while the groups are built, and the click listeners update it.
     */
    PhotoProperty_Pld currentProperty = new PhotoProperty_Pld();
    /**
     * First property seen for each size, read by InitPrice for the order's ratio and pixel size.
     */
    Hashtable<String, PhotoProperty_Pld> propertys = new Hashtable<String, PhotoProperty_Pld>();
    /**
     * Cached server result, null until the first successful fetch, so later popups rebuild from it
     * without another request.
     */
    List<PhotoProperty_Pld> PhotoPropertys = null;
    Context mcontext;
    /**
     * Views inside the popup, bound again each time showPopup inflates a new layout.
     */
    ImageView imgpreview;
    RadioGroup rgsize;
    RadioGroup rgcaizhi;
    RadioGroup rgpaper;
    TextView txtprice;
    TextView txtchoose;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        // Menu entry passed by the caller. When it is absent, the link, title, order type and
        // banners are not set.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            String href = indexMenu.href;
            setHref_basePage(href);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
        }
        // Fixed starting summary, replaced through setChoosed_basePage in InitPrice once a priced
        // choice exists.
        setChoosed_basePage("已选 3寸 光面 样式一");
        setPrice_basePage("¥ 0.35-3.3/张");
        List<String> banners = new ArrayList<String>();
        // The menu's banners, when it was given. A third banner is added only when it is
        // non-empty.
        if (indexMenu != null) {
            banners.add(indexMenu.banner1);
            banners.add(indexMenu.banner2);
            if (!TextUtils.isEmpty(indexMenu.banner3)) {
                banners.add(indexMenu.banner3);
            }
        }
        setBanners(banners);
    }

    @Override
    public void setTitleTop(TextView txtTopTitle) {
        txtTopTitle.setText("拍立得");
    }

    @Override
    public void setPostDesc(TextView txtPostDesc) {
        txtPostDesc.setText("满40元免邮");
    }

    @Override
    public void setBtnText(TextView btnText) {
        btnText.setText("开始冲印");
    }

    @Override
    public void showPopup() {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_photoprint_dialog_pailide, null);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //弹出时背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener sets alpha back
        // to 1.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored on the activity's btnok view, not the popup's button of the same id found
        // below.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

        imgpreview = contentView.findViewById(R.id.imgpreview);
        rgsize = contentView.findViewById(R.id.rgsize);
        rgcaizhi = contentView.findViewById(R.id.rgcaizhi);
        rgpaper = contentView.findViewById(R.id.rgpaper);
        txtprice = contentView.findViewById(R.id.txtprice);
        txtchoose = contentView.findViewById(R.id.txtchoose);
        // The first opening fetches asynchronously, and later openings reuse the cached list.
        // Since GetData answers later, the view fields above must already be bound when loadJson
        // runs.
        if (PhotoPropertys == null) {
            GetData();
        } else {
            loadJson(PhotoPropertys);
        }
        View btnok = contentView.findViewById(R.id.btnok);
        View imgclose = contentView.findViewById(R.id.imgclose);

        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow!=null) mPopupWindow.dismiss();
            }
        });

        /**
         * 登录后开始选择照片
         */
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is read again at click time, since the user may have signed in after
                // onCreate; an id of zero sends them to login.
                UserId = UserUtils.getLoginUserId(mcontext);
                if (UserId == 0) {
                    ActivityUtils.toLogin(mcontext, 1);
                } else {
                    // Both checks are needed. Prices must be loaded, and InitPrice must have built
                    // an order, because choosePhotos reads its single price.
                    if (priceDic.size()>0 && CurrentStatic.currentOrder!=null) {
                        choosePhotos();
                    }
                    else
                        Utils.showToast(mcontext, "请等待数据加载完成");
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    private void GetData() {
        // Requests the property list with order type 2; the callback runs later, after showPopup
        // has returned.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_printproperty_pld)
                .params("ordertype", 2)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            // Stored even when empty, so a later popup calls loadJson directly
                            // without fetching again.
                            PhotoPropertys = get_printproperty_pld_json.GetFromJson(body);
                            boolean value = loadJson(PhotoPropertys);
                            if (!value) {
                                // A null or empty list gives false and the same error toast as a
                                // network or parse failure.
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

    private boolean loadJson(List<PhotoProperty_Pld> PhotoPropertys) {
        // Returns false for a null or empty list before touching any view.
        if (PhotoPropertys == null || PhotoPropertys.isEmpty()) return false;

        List<String> size = new ArrayList<String>();
        List<String> caizhi = new ArrayList<String>();
        List<String> paper = new ArrayList<String>();

        //默认预览图
        PhotoProperty_Pld temp = PhotoPropertys.get(0);
        Glide.with(mcontext)
                .load(temp.picurl)
                .into(imgpreview);

        for (PhotoProperty_Pld item : PhotoPropertys) {
            String _size = item.size;
            String _caizhi = item.material;
            String _paper = item.paper;
            double _price = item.singleprice;
            // Only the first entry of each size goes into propertys. The three lists keep
            // first-seen order, which sets the order of the buttons.
            if (!propertys.containsKey(_size)) {
                propertys.put(_size, item);
            }
            if (!size.contains(_size)) size.add(_size);
            if (!caizhi.contains(_caizhi)) caizhi.add(_caizhi);
            if (!paper.contains(_paper)) paper.add(_paper);
            String key = _size + _caizhi + _paper;
            if (priceDic.get(key) == null) priceDic.put(key, _price);
        }
        // One layout params object is shared by every button, giving each a 6 dp left margin.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        //尺寸
        for (int i = 0; i < size.size(); i++) {
            InitPhotoSize(lp, size.get(i), i);
        }
        //材质
        for (int i = 0; i < caizhi.size(); i++) {
            InitPhotoCaiZhi(lp, caizhi.get(i), i);
        }
        //打印纸
        for (int i = 0; i < paper.size(); i++) {
            InitPhotoPaper(lp, paper.get(i), i);
        }
        // Runs after the three groups are built, because their index-0 buttons set
        // currentProperty. With sizes [A], materials [B] and papers [C], the key is "ABC".
        String key=currentProperty.size + currentProperty.material + currentProperty.style;
        InitPrice(key);
        return true;
    }

    //材质-事件
    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button's tag holds its text, read back here to update the choice and reprice.
            String tag = view.getTag().toString();
            currentProperty.material = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };
    //材质
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams lp, String text, int index) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        radioButton.setLayoutParams(lp);
        radioButton.setText(text);
        radioButton.setTag(text);
        radioButton.setTextColor(Color.parseColor("#555555"));
        radioButton.setOnClickListener(rbcaizhiClick);
        rgcaizhi.addView(radioButton);
        // The first button of each group starts checked and sets the default, so InitPrice gets
        // all three parts.
        if (index == 0) {
            rgcaizhi.check(radioButton.getId());
            currentProperty.material = text;
        }
    }

    //尺寸-事件
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            currentProperty.size = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };
    //尺寸
    private void InitPhotoSize(RadioGroup.LayoutParams lp, String text, int index) {
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        radioButton.setLayoutParams(lp);
        radioButton.setText(text);
        radioButton.setTextColor(Color.parseColor("#555555"));
        radioButton.setTag(text);
        radioButton.setOnClickListener(rbsizeClick);
        rgsize.addView(radioButton);
        if (index == 0) {
            rgsize.check(radioButton.getId());
            currentProperty.size = text;
        }
    }
    //打印纸-事件
    View.OnClickListener rbpaperClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = view.getTag().toString();
            currentProperty.style = tag;
            InitPrice(currentProperty.size + currentProperty.material + currentProperty.style);
        }
    };
    //打印纸
    private void InitPhotoPaper(RadioGroup.LayoutParams lp, String text, int index) {
        // Paper buttons reuse the size button layout.
        RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        radioButton.setLayoutParams(lp);
        radioButton.setText(text);
        radioButton.setTag(text);
        radioButton.setTextColor(Color.parseColor("#555555"));
        radioButton.setOnClickListener(rbpaperClick);
        rgpaper.addView(radioButton);
        if (index == 0) {
            rgpaper.check(radioButton.getId());
            currentProperty.style = text;
        }
    }

    //选中的属性
    void InitPrice(String _key) {
        // If a combination has no price, the shown price and the summary text keep their previous
        // values and the current order is withdrawn.
        Double price = priceDic.get(_key);
        if(price==null) {
            CurrentStatic.currentOrder = null;
            return;
        }
        // The summary shows the raw key, so the choice A, B, C reads as "已选 ABC".
        txtprice.setText("¥" + price);
        txtchoose.setText("已选 " + _key);
        setChoosed_basePage("已选 " + _key);

        //记录购选的属性
        CurrentStatic.currentOrder = new Order_Child();
        CurrentStatic.currentOrder.size = currentProperty.size;
        CurrentStatic.currentOrder.material = currentProperty.material;
        CurrentStatic.currentOrder.paper = currentProperty.style;
        CurrentStatic.currentOrder.singleprice = price;
        if (indexMenu != null)
            CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu;
        // Ratio and pixel size come from the first property seen for the chosen size; with none
        // found, those fields keep their defaults.
        PhotoProperty_Pld temp_currentProperty = propertys.get(currentProperty.size);
        if (temp_currentProperty != null) {
            CurrentStatic.currentOrder.ratio_X = temp_currentProperty.ratio_X;
            CurrentStatic.currentOrder.ratio_Y = temp_currentProperty.ratio_Y;
            CurrentStatic.currentOrder.width_ = temp_currentProperty.width_;
            CurrentStatic.currentOrder.height_ = temp_currentProperty.height_;
        }
    }

    //选择图片
    void  choosePhotos(){
        // Sets the shared selection limit to 500 before the picker reads it below.
        CurrentStatic.maxPhotoCount = 500;
        RxPermissions rxPermissions = new RxPermissions(Desc_PaiLiDe_Activity.this);
        // Storage permission is requested first. The picker opens only when it is granted;
        // otherwise a denial toast is shown.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean value) {
                if (value) {
                    SelectionCreator sc= Matisse.from(Desc_PaiLiDe_Activity.this)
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
                            .cropStyle(CropImageView.Style.RECTANGLE) //RECTANGLE 普通矩形
                            .isCropSaveRectangle(false)
                            .addFilter(new GifSizeFilter(300, 400, 1024 * 1024))
                            .gridExpectedSize(Desc_PaiLiDe_Activity.this.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .originalEnable(false)
                            .maxOriginalSize(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine());
                    // Passes the earlier selection from the shared collection, so the picker opens
                    // with those items already chosen.
                    sc.setSelCollection(CurrentStatic.selectedItemCollection);
                    sc.forResult(REQUEST_CODE_CHOOSE);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            ArrayList<Item> selected = Matisse.obtainResultToItems(data);
            // Kept globally for the next picker session, and also passed to the check screen under
            // "sel_items".
            CurrentStatic.selectedItemCollection = selected;
            Intent intent = new Intent(mcontext, PhotoCheck_PaiLiDeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sel_items", selected);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                // Closes the popup but still returns the super result, so the default back
                // handling also runs.
                if (mPopupWindow!=null) mPopupWindow.dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, so the popup window does not stay attached
        // to it.
        if (mPopupWindow!=null) mPopupWindow.dismiss();
        super.onDestroy();
    }
}
