/*
 * Shows a photo-print product page and a bottom popup where the user picks a size, material and
 * paper from radio groups built out of properties fetched from the server. Each pick joins the
 * three values into a key, looks up a unit price in priceDic and rebuilds the shared
 * CurrentStatic.currentOrder from it. Confirming needs a logged-in user and a priced combination.
 * It then asks for storage permission, opens the Matisse picker with that price and hands the
 * chosen items to PhotoCheck_Activity. The parsed property list is cached after the first fetch so
 * later popups rebuild from it without another request.
 */
package com.belsara.activity;

import android.Manifest;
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
import com.zf.constant.OrderType;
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

public class PhotoPrintDesc_Special_Activity extends baseActivity_PrintDesc {
    PopupWindow mPopupWindow;
    /**
     * Zero stands for no logged-in user, which is the value the popup's confirm button tests for.
     */
    Long UserId=0L;
    RadioGroup rgsize,rgcaizhi,rgpaper;
    ImageView imgsize;
    TextView txtprice,txtchoose,txt_size_desc,txt_material_desc;
    Context mcontext;
    IndexMenu indexMenu;
    /**
     * Keyed by size, material and paper joined with no separator; for each key the first price
     * seen wins, so a duplicate row in the server data is ignored.
     */
    Dictionary<String,Double> priceDic=new Hashtable<>();
    PhotoProperty currentProperty=new PhotoProperty();
    /**
     * Holds the first property seen for each size, the source of the ratio and pixel dimensions
     * copied into the order.
     */
    Hashtable<String,PhotoProperty> propertys=new Hashtable<>();
    /**
     * Null until the first response is parsed; showPopup uses this to choose between fetching and
     * rebuilding from the cache.
     */
    List<PhotoProperty> PhotoPropertys=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId= UserUtils.getLoginUserId(PhotoPrintDesc_Special_Activity.this);
        mcontext=this;
        Intent i = getIntent();
        // The menu entry may be absent, so every later use of indexMenu is guarded or tolerates
        // null.
        indexMenu = (IndexMenu)i.getSerializableExtra("indexmenu");
        if(indexMenu!=null){
            String original_url=indexMenu.href;
            setHref_basePage(original_url);
            setTitle_basePage(indexMenu.title);
            setOrderType(indexMenu.ordertype);
        }
        // Placeholder choice and price-range texts stay on the page until InitPrice finds a priced
        // combination and replaces the choice text.
        setChoosed_basePage("请选择");
        setPrice_basePage("¥ 0.7-5/张");
        // Without a menu entry the banner list is passed on empty rather than null.
        List<String> banners=new ArrayList<>();
        if(indexMenu!=null){
            banners.add(indexMenu.banner1);
            banners.add(indexMenu.banner2);
            banners.add(indexMenu.banner3);
        }
        setBanners(banners);
    }
    @Override
    public void setTitleTop(TextView textView) {
        textView.setText("极清冲印");
    }

    @Override
    public void setPostDesc(TextView textView) {
        textView.setText("满40元免邮");
    }
    @Override
    public void setBtnText(TextView textView) {
        textView.setText("开始冲印");
    }
    @Override
    public void showPopup() {
        // A new popup view is inflated on every call, and the view fields below are rebound to it,
        // so loadJson always fills the groups of the popup currently showing.
        View popView = ((LayoutInflater)mcontext.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_photoprint_dialog_special, null);
        mPopupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dims the activity to 0.6 while the popup is open; the dismiss listener restores it to
        // 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the activity's own btnok view, not the popup's button of the same id found
        // later from popView.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM,0,0);

        // These lookups must come before GetData or loadJson, because both write into the radio
        // groups and price texts.
        imgsize=popView.findViewById(R.id.imgsize);
        rgsize = popView.findViewById(R.id.rgsize);
        rgcaizhi=popView.findViewById(R.id.rgcaizhi);
        rgpaper=popView.findViewById(R.id.rgpaper);
        txtprice=popView.findViewById(R.id.txtprice);
        txtchoose=popView.findViewById(R.id.txtchoose);
        txt_size_desc=popView.findViewById(R.id.txt_size_desc);
        txt_material_desc=popView.findViewById(R.id.txt_material_desc);
        View imgclose=popView.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mPopupWindow!=null)
                    mPopupWindow.dismiss();
            }
        });
        // First opening fetches; a later opening reuses the parsed list and only rebuilds the
        // buttons and the default price.
        if(PhotoPropertys==null){
            GetData();
        }
        else {
            loadJson(PhotoPropertys);
        }
        View btnok=popView.findViewById(R.id.btnok);
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read again on each tap, because the user may have logged in since onCreate.
                UserId= UserUtils.getLoginUserId(mcontext);
                if(UserId==0){
                    ActivityUtils.toLogin(mcontext,1);
                }
                else {
                    // A non-empty priceDic shows the data has loaded, and a non-null order shows
                    // the current combination has a price; choosePhotos reads that order's unit
                    // price.
                    if(priceDic.size()>0 && CurrentStatic.currentOrder!=null)
                        choosePhotos();
                    else
                        Utils.showToast(mcontext,"请等待数据加载完成");
                }
            }
        });
        //popupwindow关闭事件处理
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }
    private void GetData(){
        // Requests the property list for the special order type; success, parse failure and
        // network error all end in either loadJson or the same error toast.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_specialproperty)
                .params("ordertype", OrderType.OrderType_Special)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String result = response.body();
                            // Cached before loading, so a later popup can rebuild even if this one
                            // was closed first.
                            PhotoPropertys= get_printproperty_json.GetFromJson(result);
                            boolean isok = loadJson(PhotoPropertys);
                            if (!isok) {
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                            }
                        }
                        catch (JSONException e) {
                            Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                        }
                    }
                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                    }
                });
    }
    /**
     * Collects the distinct sizes, materials and papers in first-seen order, adds one button per
     * value, checks the first button of each group and prices that default combination. Returns
     * false only for a null list; an empty list adds no buttons and leaves the price unset.
     */
    private boolean loadJson(List<PhotoProperty> infos){
        if(infos==null)return false;
        List<String> sizes=new ArrayList<>();
        List<String> caizhis=new ArrayList<>();
        List<String> papers=new ArrayList<>();
        for(PhotoProperty info:infos){
            String size=info.size;
            String caizhi=info.material;
            String paper=info.paper;
            double singleprice=info.singleprice;
            if(!propertys.containsKey(size))
                propertys.put(size,info);
            if(!sizes.contains(size))
                sizes.add(size);
            if(!caizhis.contains(caizhi))
                caizhis.add(caizhi);
            if(!papers.contains(paper))
                papers.add(paper);
            // For size "6寸", material "A" and paper "B" the key is "6寸AB", the same form the click
            // listeners and InitPrice build.
            String key=size+caizhi+paper;
            if(priceDic.get(key)==null){
                priceDic.put(key,singleprice);
            }

        }
        // One params object with a 6 dp left margin is shared by every button added to the three
        // groups.
        RadioGroup.LayoutParams  lp= new RadioGroup.LayoutParams  (RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);//定义要添加的rb单位的布局规格
        lp.setMargins(Utils.dip2px(this, 6),0,0,0);

        for(int i=0;i<sizes.size();i++){
            InitPhotoSize(lp,sizes.get(i),i);
        }

        for(int i=0;i<caizhis.size();i++){
            InitPhotoCaiZhi(lp,caizhis.get(i),i);
        }

        for(int i=0;i<papers.size();i++){
            InitPhotoPaper(lp,papers.get(i),i);
        }

        // By now currentProperty holds the first size, material and paper; if that exact
        // combination has no price, InitPrice clears the order and the price text is left
        // unchanged.
        String pricekey=currentProperty.size+currentProperty.material+currentProperty.paper;
        InitPrice(pricekey);
        return true;
    }
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams  lp, String caizhi,int sort){
        // Each button's tag carries the raw value, which the click listener reads back instead of
        // the displayed text.
        RadioButton rb  = (RadioButton)getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rb.setLayoutParams(lp);
        rb.setText(caizhi);
        rb.setTag(caizhi);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbcaizhiClick);
        rgcaizhi.addView(rb);
        // Only the first value becomes the checked default and is written into the current
        // selection.
        if(sort==0){
            rgcaizhi.check(rb.getId());
            currentProperty.material=caizhi;
        }
    }
    private void InitPhotoSize(RadioGroup.LayoutParams  lp,String size,int sort){
        RadioButton rb  = (RadioButton)getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(size);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setTag(size);
        rb.setOnClickListener(rbsizeClick);
        rgsize.addView(rb);
        if(sort==0){
            rgsize.check(rb.getId());
            currentProperty.size=size;
        }
    }
    private void InitPhotoPaper(RadioGroup.LayoutParams  lp,String paper,int sort){
        // Paper buttons are inflated from the same layout as size buttons.
        RadioButton rb  = (RadioButton)getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(paper);
        rb.setTag(paper);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbpaperClick);
        rgpaper.addView(rb);
        if(sort==0){
            rgpaper.check(rb.getId());
            currentProperty.paper=paper;
        }
    }
    /**
     * Records the clicked material, sets its description text and reprices with the new key.
     */
    RadioGroup.OnClickListener rbcaizhiClick = new RadioGroup.OnClickListener() {
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            String caizhi=rb.getTag().toString();
            currentProperty.material=caizhi;
            //设置材质说明
            if(currentProperty.material.contains("光面"))
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_80));
            else   if(currentProperty.material.contains("绒面"))
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_70));
            else
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_60));
            String key=currentProperty.size+currentProperty.material+currentProperty.paper;
            InitPrice(key);
        }
    };
    RadioGroup.OnClickListener rbsizeClick = new RadioGroup.OnClickListener() {
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            String size=rb.getTag().toString();
            //设置照片大小说明
            if(size.equals("5寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
                imgsize.setImageResource(R.mipmap.size_five);
            }
            else   if(size.equals("6寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_80));
                imgsize.setImageResource(R.mipmap.size_six);
            }
            else   if(size.equals("大6寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_60));
                imgsize.setImageResource(R.mipmap.size_bigsix);
            }
            else   if(size.equals("7寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_30));
                imgsize.setImageResource(R.mipmap.size_seven);
            }
            else   if(size.equals("8寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
                imgsize.setImageResource(R.mipmap.size_eight);
            }
            else   if(size.equals("10寸"))
            {
                txt_size_desc.setText(getResources().getString(R.string.choose_desc_10));
                imgsize.setImageResource(R.mipmap.size_ten);
            }
            // Stored after the description is updated and before the key is built, so the price
            // follows the new size.
            currentProperty.size=size;
            String key=currentProperty.size+currentProperty.material+currentProperty.paper;
            InitPrice(key);
        }
    };
    RadioGroup.OnClickListener rbpaperClick = new RadioGroup.OnClickListener() {
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            String paper=rb.getTag().toString();
            currentProperty.paper=paper;
            String key=currentProperty.size+currentProperty.material+currentProperty.paper;
            InitPrice(key);
        }
    };
    /**
     * When a combination has no price, the previous order is withdrawn, so neither the picker nor
     * the checkout goes on with a choice the radio buttons no longer show.
     */
    void InitPrice(String key){
        Double priceobj=priceDic.get(key);
        if(priceobj==null){
            CurrentStatic.currentOrder=null;
            return;
        }
        // Unboxed only after the null check, since a missing key would otherwise throw.
        double price=priceobj;
        // A price of 0.7 shows as "¥0.7", and the key itself is shown as the chosen combination.
        txtprice.setText("¥"+price);
        txtchoose.setText("已选 "+key);
        setChoosed_basePage("已选 "+key);
        // A fresh order replaces the previous one on every priced selection, carrying the three
        // chosen values and the unit price.
        CurrentStatic.currentOrder=new Order_Child();
        CurrentStatic.currentOrder.size=currentProperty.size;
        CurrentStatic.currentOrder.material=currentProperty.material;
        CurrentStatic.currentOrder.paper=currentProperty.paper;
        CurrentStatic.currentOrder.singleprice=price;
        // The order type is copied only when a menu entry exists; the menu itself is stored either
        // way, possibly null.
        if(indexMenu!=null)
            CurrentStatic.currentOrder.ordertype=indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu=indexMenu;
        // Dimensions depend on size alone, taken from the first property row that had this size.
        PhotoProperty info=propertys.get(currentProperty.size);
        if(info!=null){
            CurrentStatic.currentOrder.ratio_X=info.ratio_X;
            CurrentStatic.currentOrder.ratio_Y=info.ratio_Y;
            CurrentStatic.currentOrder.width_=info.width_;
            CurrentStatic.currentOrder.height_=info.height_;
        }
    }
    /**
     * Request code passed to the picker and matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    void choosePhotos(){
        // Raises the shared limit to 1000 before it is handed to the picker as maxSelectable.
        CurrentStatic.maxPhotoCount=1000;
        RxPermissions rxPermissions = new RxPermissions(PhotoPrintDesc_Special_Activity.this);
        // The picker opens only after storage permission is granted; a refusal just shows a toast,
        // and errors are ignored.
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            SelectionCreator sele= Matisse.from(PhotoPrintDesc_Special_Activity.this)
                                    .choose(MimeType.ofImage(), false)
                                    .showSingleMediaType(true)
                                    .countable(true)
                                    .capture(false)
                                    .captureStrategy(new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                                    .maxSelectable(CurrentStatic.maxPhotoCount)
                                    .setOrderType(OrderType.OrderType_Special)
                                    .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                                    .setIsShowPrice(true)
                                    .setFreePrice(CurrentStatic.freePrice)
                                    .setLimiPhotoCount(false)   //是否限制一次只能选择一种尺寸的照片
                                    .isCrop(false)
                                    //设置裁剪相关属性 start
                                    .cropStyle(CropImageView.Style.RECTANGLE)
                                    .isCropSaveRectangle(false)
                                    //end
                                    .addFilter(new GifSizeFilter(600, 800, 1024 * 1024))
                                    .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                                    .originalEnable(false)
                                    .maxOriginalSize(1)
                                    .thumbnailScale(1f)
                                    .imageEngine(new GlideEngine());

                            // The earlier selection is handed back so the picker reopens with
                            // those photos already picked.
                            sele.setSelCollection(CurrentStatic.selectedItemCollection);
                            sele.forResult(REQUEST_CODE_CHOOSE);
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
        // Only a successful return from the picker counts; a cancel leaves the stored selection
        // unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            //保存之前选择的照片
            ArrayList<Item> selColl=Matisse.obtainResultToItems(data);
            // Saved before moving on, so the next picker session starts from this selection.
            CurrentStatic.selectedItemCollection = selColl;
            //去检查窗口
            Intent i=new Intent(mcontext, PhotoCheck_Activity.class);
            Bundle bd=new Bundle();
            // The items go to the check screen as a parcelable list under "sel_items".
            bd.putParcelableArrayList("sel_items", selColl);
            i.putExtras(bd);
            startActivity(i);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup when one has been created, and the key event is still passed on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mPopupWindow!=null) {
            if(mPopupWindow!=null)
                mPopupWindow.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        /**
         *  "PhotoPrintDesc_Activity"为页面名称，可自定义
         */
        MobclickAgent.onPageStart("PhotoPrintDesc_Activity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        /**
         * "PhotoPrintDesc_Activity"为页面名称，可自定义
         */
        MobclickAgent.onPageEnd("PhotoPrintDesc_Activity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        // Dismissed before the superclass teardown so the popup window does not outlive the
        // activity it is attached to.
        if(mPopupWindow!=null)
            mPopupWindow.dismiss();
        super.onDestroy();
    }
}
