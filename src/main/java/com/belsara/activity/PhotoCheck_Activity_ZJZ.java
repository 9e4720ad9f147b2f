/*
 * Shows one chosen photo, lets the user save it or order a print, and turns the print choice into
 * a one-photo child order. Opening the popup loads the print options once; GetData and loadJson
 * fill the lookup tables and build the size, material and paper buttons. A click on a size runs
 * setMaterial, a click on a material runs setPaper, and a click on a paper runs InitPrice, so one
 * size click moves through all three groups and sets the price. The popup's OK runs
 * createChildOrder, which on success starts uploadPhoto, which on success opens the cart. The
 * lookup tables and currentProperty stay across popups.
 */
package com.belsara.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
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
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.MenuItem;
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.ImageItem;
import com.belsara.element.Order_Child;
import com.belsara.element.PhotoProperty;
import com.belsara.jsonpar.create_order_json;
import com.belsara.jsonpar.get_printproperty_json;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.compress.FileUtil;
import com.zhihu.matisse.compress.StringUtil;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PathUtils;

import http.net.http.netType;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one ID photo. The popup picks size, then material, then paper; each choice limits
 * the next, and the price is written back into the shared order. Its OK creates a child order of
 * one photo from the shared current order, uploads the first selected image and opens the cart.
 */
public class PhotoCheck_Activity_ZJZ extends baseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_CHOOSE = 23;
    Context mcontext;
    PopupWindow mPopupWindow;
    ImageView img_photo;
    TextView txtdesc, txtprice, txtchoose,txt_size_desc,txt_material_desc;

    RadioGroup rgsize, rgcaizhi, rgpaper;
    int screentW = 0;
    /**
     * UserId is read at onCreate and read again on every popup OK. orderId comes from the
     * create-order response and is used in the upload parameters and file name.
     */
    Long UserId = 0L,orderId = 0L;
    /**
     * Holds the first PhotoProperty seen for each size. InitPrice reads its ratio and width/height
     * for the chosen size.
     */
    Hashtable<String, PhotoProperty> propertys = new Hashtable<String, PhotoProperty>();
    /**
     * Keeps the last size, material and paper chosen, so reopening the popup selects the earlier
     * size again and, where still available, the same material and paper.
     */
    PhotoProperty currentProperty = new PhotoProperty();   //当前属性

    /**
     * Keys join size, material and paper with no separator, for example "S" + "M" + "P" gives
     * "SMP". When several rows share a key, the first price is kept.
     */
    Dictionary<String, Double> priceDic = new Hashtable<String, Double>();  //价格表

    /**
     * Stays null until the first successful fetch. showPopup uses this to decide whether to load
     * from the server or reuse the cached list.
     */
    List<PhotoProperty> PhotoPropertys = null;  //所有

    /**
     * Key is size+material and the value is the material. setMaterial enables a material only when
     * its size+material key is here.
     */
    Hashtable<String, String> size_material_list = new Hashtable<>();    //尺寸-材质关系
    /**
     * Key is size+material+paper and the value is the paper. setPaper enables a paper only when
     * its full key is here.
     */
    Hashtable<String, String> size_material_paper_list = new Hashtable<>();    //尺寸-材质--纸张关系
    /**
     * Built in onCreate from the first selected item. The null check in the title-bar icon and the
     * download, upload and cover code all read it.
     */
    ImageItem imgitem;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("证件照-换底色");
        // Adds the title-bar next-step icon.
        titleBar.addIcon(getString(R.string.nextstr), new MenuItem.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItem item) {
                // With a photo it opens the print popup, as 冲印 does.
                if(imgitem == null){
                    Utils.showToast(mcontext,getString(R.string.toast_photo_null));
                } else {
                    showPopup();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photocheck_zjz);
        mcontext = this;
        img_photo = findViewById(R.id.img_photo);
        findViewById(R.id.txt_download).setOnClickListener(this);
        findViewById(R.id.txt_print).setOnClickListener(this);
        screentW = Utils.getScreeWidth(this);
        UserId = UserUtils.getLoginUserId(mcontext);
        // The extras must hold a non-empty "sel_items" list. Only its first Item is used.
        Bundle b = getIntent().getExtras();
        List<Item> items = b.getParcelableArrayList("sel_items");

        Item item = items.get(0);
        imgitem = new ImageItem();
        // Stores both the path resolved from the content URI and the URI itself, plus the size the
        // item reports.
        imgitem.setImagePath(PathUtils.getPath(mcontext, item.getContentUri()));
        imgitem.setImageUri(item.getContentUri());
        imgitem.setWidth(item.width);    //图宽
        imgitem.setHeight(item.height);   //图高度

        // The preview is center-cropped into img_photo and loaded from the same path that is later
        // uploaded.
        RequestOptions options = new RequestOptions().centerCrop();
        Glide.with(mcontext)
                .load(imgitem.getReallyImgPath())
                .apply(options)
                .into(img_photo);
    }

    /**
     * Does nothing unless CurrentStatic.currentOrder exists. Size, material, paper and single
     * price must already be set by InitPrice, and photoCount and totalprice by the OK handler.
     */
    private void createChildOrder() {
//        生成一个订单
        if(CurrentStatic.currentOrder != null){
            Order_Child order = CurrentStatic.currentOrder;
            // Sets the shared maximum photo size to the value CurrentStatic keeps as the default
            // for this kind of order.
            CurrentStatic.maxPhotoSize = CurrentStatic.defalut_maxPhotoSize_jq;
            CurrentStatic.currentOrder.userId = UserId;
            // parId is cleared so that it matches the empty "parid" sent below.
            CurrentStatic.currentOrder.parId = "";
            // Multipart POST of the order fields. copycount is always 1, and since OK sets
            // photoCount to 1, totalprice equals singleprice.
            OkGo.<String>post(netType.http_url)
                    .tag(this)
                    .params("type", netType.post_create_order_child)
                    .params("userid", "" + UserId)
                    .params("size", order.size)
                    .params("material", order.material)
                    .params("paper", order.paper)
                    .params("photocount", "" + order.photoCount)
                    .params("copycount", "" + 1)
                    .params("singleprice", "" + order.singleprice)
                    .params("totalprice", "" + order.totalprice)
                    .params("parid", "")
                    .params("cover", "")
                    .params("ordertype", "" + order.ordertype)
                    .isMultipart(true)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // If the body does not parse as JSON, the exception is swallowed, so
                            // no upload starts and the popup stays open with no message.
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // An orderId of 0 counts as a failed creation. The screen shows an
                                // error and finishes.
                                orderId = create_order_json.GetFromJson(json);

                                if (orderId == 0) {
                                    Utils.showToast(mcontext, getResources().getString(R.string.error_createorder));
                                    finish();
                                    return;
                                }
                                // The new id is stored on the shared order before the upload
                                // starts, so the cart opened after upload sees it.
                                CurrentStatic.currentOrder.id = orderId;

//                                开始执行图片上传
                                Utils.showToast(mcontext,"请耐心等待，正在上传照片");
                                // Uploads the file at the same path shown in the preview.
                                File file = FileUtil.getFileByPath(imgitem.getReallyImgPath());
                                uploadPhoto(file);

                            } catch (JSONException e) {
                            }
                        }
                        // On a network error nothing happens. No toast is shown and the popup
                        // stays open.
                        @Override
                        public void onError(Response<String> response) {

                        }
                    });

        }
    }

    //上传图片
    void uploadPhoto(File file) {
        // orderId must already be set by createChildOrder. The server file name is "zjz_" plus the
        // id, so order 57 gives "zjz_57".
        OkGo.<String>post(netType.http_url)
                .tag(this)
                .params("type", netType.post_uploadphoto_zjz)
                .params("orderid", ""+orderId)
                .params("userid", "" +UserId)
                .params("filename", "zjz_" + orderId)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A successful upload clears the shared failed-upload list and sets
                            // this item's uploadStatus to 3.
                            CurrentStatic.ImagesUploadFailed.clear();
                            imgitem.uploadStatus = 3;
                            if (CurrentStatic.selectedItemCollection != null) {
                                CurrentStatic.selectedItemCollection.clear();
                            }
                            // The cover is the local path of the uploaded image, the one shown
                            // since the screen opened.
                            CurrentStatic.currentOrder.cover = imgitem.getReallyImgPath();
                            // The cart opens only here, after both the order and the upload have
                            // succeeded.
                            ActivityUtils.toShopCar(mcontext);
                        } catch (Exception e) {
                            Utils.showToast(mcontext, getResources().getString(R.string.error_operate));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the item is added to the shared failed list and the selection
                        // is cleared. The screen does not navigate.
                        CurrentStatic.ImagesUploadFailed.add(imgitem);
                        if (CurrentStatic.selectedItemCollection != null) {
                            CurrentStatic.selectedItemCollection.clear();
                        }

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_download:
                // Decodes the full-size file into a Bitmap and passes it to
                // BigphotoActivity.saveBitmap.
                BigphotoActivity.saveBitmap(this, BitmapFactory.decodeFile(imgitem.getReallyImgPath()));
                break;
            case R.id.txt_print:
                // The print link opens the same popup as the title-bar icon.
                showPopup();
                break;
        }
    }

    /**
     * Inflates a fresh layout each time, so the radio groups start empty and are rebuilt. The
     * lookup tables and currentProperty are fields and keep their contents.
     */
    public void showPopup() {
//        PopupWindow中显示的布局
        View contentView = ((LayoutInflater) mcontext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_photoprint_dialog_zjz, null);


        // 设置PopupWindow的View
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Dims the activity window to 0.6 alpha while the popup shows. The dismiss listener sets
        // it back to 1.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.6f;    //这句就是设置窗口里崆件的透明度的．０.０全透明．１.０不透明．
        getWindow().setAttributes(wl);

        mPopupWindow.setOutsideTouchable(true);

        // 设置PopupWindow弹出窗体可点击
        mPopupWindow.setFocusable(true);

        // 必须要给调用setOutsideTouchable达到效果
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());


        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Shown at the bottom of the screen, anchored on the activity view with id btnok.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok),
                Gravity.BOTTOM, 0, 0);


        txtdesc = contentView.findViewById(R.id.txtdesc); //描述文字
        // The size image in the popup layout is hidden on this screen.
        contentView.findViewById(R.id.imgsize).setVisibility(View.GONE);
        rgsize = contentView.findViewById(R.id.rgsize);
        rgcaizhi = contentView.findViewById(R.id.rgcaizhi);
        rgpaper = contentView.findViewById(R.id.rgpaper);
        txtprice = contentView.findViewById(R.id.txtprice);  //价格
        txtchoose = contentView.findViewById(R.id.txtchoose);
        txt_size_desc = contentView.findViewById(R.id.txt_size_desc);
        txt_material_desc = contentView.findViewById(R.id.txt_material_desc);

        // The close icon only dismisses the popup. The dismiss listener then restores the window
        // alpha.
        contentView.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // Runs after all views are found, because loadJson writes into txtdesc, the radio groups
        // and the price text. Later opens reuse the cached list without a network call.
        if (PhotoPropertys == null) {
            GetData();
        } else {
            loadJson(PhotoPropertys);
        }

        // The popup's OK button. It reads the login again because the user may have signed in
        // since onCreate.
        contentView.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                先登录
                UserId = UserUtils.getLoginUserId(mcontext);
                if (UserId == 0) {
                    // With no logged-in user, the login screen opens with request code 1 and no
                    // order is made.
                    ActivityUtils.toLogin(mcontext, 1);
                } else if (priceDic.size() > 0 && CurrentStatic.currentOrder != null) {
                    //开始加入购物车 --- 加入购物车
                    CurrentStatic.currentOrder.photoCount = 1;
                    CurrentStatic.currentOrder.totalprice = CurrentStatic.currentOrder.singleprice;
                    createChildOrder();
                } else {
                    Utils.showToast(mcontext, "请等待数据加载完成");
                }
            }
        });

//        PopupWindow关闭监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1f;    //这句就是设置窗口里崆件的透明度的．０.０全透明．１.０不透明．
                getWindow().setAttributes(wl);
            }
        });
    }

    //1获取信息
    private void GetData() {
        // GET of the print options with ordertype 11. The parsed list is cached in PhotoPropertys
        // even when it turns out empty.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_printproperty_zjz)
                .params("ordertype",11)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String json = response.body();
                            PhotoPropertys = get_printproperty_json.GetFromJson(json);
                            // loadJson returns false for an empty list, which shows the same error
                            // toast as a parse or network failure.
                            if (!loadJson(PhotoPropertys)) {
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

    //加载数据到控件
    private boolean loadJson(List<PhotoProperty> PhotoPropertys) {
        // Returns false for a null or empty list, which the caller reports as a load error.
        if (PhotoPropertys == null || PhotoPropertys.isEmpty()) return false;
        // The description shown is taken from the first row only.
        txtdesc.setText(PhotoPropertys.get(0).desc);
        //加载数据
        List<String> listsize = new ArrayList<>();
        // The three lists keep values in first-seen order without duplicates, and that order
        // becomes the button order.
        List<String> listpaper = new ArrayList<>();
        List<String> listcaizhi = new ArrayList<>();

        for (PhotoProperty photoProperty : PhotoPropertys) {
            String size = photoProperty.size;
            String caizhi = photoProperty.material;
            String paper = photoProperty.paper;
            Double price = photoProperty.singleprice;

            // Only the first row for each size is kept, so its ratio and dimensions are the ones
            // InitPrice copies.
            if (!propertys.containsKey(size)) {
                propertys.put(size, photoProperty);
            }

            if (listsize.contains(size) == false) {
                listsize.add(size);
            }
            if (listcaizhi.contains(caizhi) == false) {
                listcaizhi.add(caizhi);
            }
            if (listpaper.contains(paper) == false) {
                listpaper.add(paper);
            }
            //尺寸-材质
            if (!size_material_list.contains(size + caizhi)) {
                size_material_list.put(size + caizhi, caizhi);
            }
            //尺寸-材质--纸张
            if (!size_material_paper_list.contains(size + caizhi + paper)) {
                size_material_paper_list.put(size + caizhi + paper, paper);
            }
            //系统默认价格
            if (priceDic.get(size + caizhi + paper) == null) {
                priceDic.put(size + caizhi + paper, price);
            }
        }


        //初始化控件
        RadioGroup.LayoutParams rb_Params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each button gets an 8dp left margin and a 10dp top margin. The same params object is
        // shared by all three groups.
        rb_Params.setMargins(Utils.dip2px(this, 8), Utils.dip2px(this, 10), 0, 0);
        //尺寸
        for (int m = 0; m < listsize.size(); m++) {
            InitPhotoSize(rb_Params, listsize.get(m), m);
        }
        //材质
        for (int m = 0; m < listcaizhi.size(); m++) {
            InitPhotoCaiZhi(rb_Params, listcaizhi.get(m), m);
        }

        //纸张
        for (int m = 0; m < listpaper.size(); m++) {
            InitPhotoPaper(rb_Params, listpaper.get(m), m);
        }
        // Clicks the button of the earlier size, found by its index in listsize, or otherwise the
        // first size. That click sets material, paper and price in turn.
        if (!StringUtil.isEmpty(currentProperty.size) && rgsize.getChildCount() > 0) {
            int index = listsize.indexOf(currentProperty.size);
            ((RadioButton) rgsize.getChildAt(index)).performClick();
        } else if (rgsize.getChildCount() > 0) {
            ((RadioButton) rgsize.getChildAt(0)).performClick();
        }



        // Prices the final selection again. InitPrice returns without changes if the key has no
        // price.
        String key= currentProperty.size + currentProperty.material + currentProperty.paper;
        InitPrice(key);

        return true;

    }

    //尺寸 初始化
    private void InitPhotoSize(RadioGroup.LayoutParams rb_Params, String size, int index) {
        // The size text is also the tag that rbsizeClick reads back into currentProperty.
        final RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(rb_Params);
        rb.setText(size);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setTag(size);
        rb.setOnClickListener(rbsizeClick);
        rgsize.addView(rb);
    }

    //尺寸 点击
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = v.getTag().toString();
            // Only the size is set here. setMaterial then picks a valid material for it.
            currentProperty.size = value;
            setMaterial();
        }
    };

    //设置材质
    void setMaterial() {
        // Disables every material that has no row with the current size and enables the rest. If
        // the material chosen before is still enabled, it is clicked again; otherwise the first
        // enabled material is chosen. For example, if size S has rows with M1 and M2 and M3 was
        // chosen before, M1 is picked.
        boolean change = false;
        int firstIndex = -1;
        for (int i = 0; i < rgcaizhi.getChildCount(); i++) {
            RadioButton rbcaizhi = (RadioButton) rgcaizhi.getChildAt(i);
            String caizhi = rbcaizhi.getText().toString();
            if (!size_material_list.containsKey(currentProperty.size + caizhi)) {
                rbcaizhi.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rbcaizhi.setTextColor(Color.parseColor("#e2e2e2"));
                rbcaizhi.setEnabled(false);
            } else {
                rbcaizhi.setBackgroundResource(R.drawable.general_type);
                rbcaizhi.setTextColor(Color.parseColor("#555555"));
                rbcaizhi.setEnabled(true);
                //对当前材质有效
                if (!StringUtil.isEmpty(currentProperty.material) && caizhi.equals(currentProperty.material)) {
                    change = true;
                    rbcaizhi.performClick();
                }
                if (firstIndex == -1) {   //新尺寸 && 不包含尺寸时，设置第一个为有效值
                    firstIndex = i;
                }
            }
        }
        if (change == false) {
            RadioButton rbcaizhi = (RadioButton) rgcaizhi.getChildAt(firstIndex);
            // The fallback material is written to currentProperty before the click, and the click
            // writes the same value again through its tag.
            currentProperty.material = rbcaizhi.getText().toString();
            rbcaizhi.performClick();
        }

    }

    //材质 初始化
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams rb_Params, String caizhi, int i) {
        // Material buttons use their own layout, and their text and tag both hold the material
        // name.
        final RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rb.setLayoutParams(rb_Params);
        rb.setText(caizhi);
        rb.setTag(caizhi);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbcaizhiClick);
        rgcaizhi.addView(rb);
    }

    //材质 点击
    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = v.getTag().toString();
            // setPaper must run after the material is stored, because it builds its keys from
            // currentProperty.
            currentProperty.material = value;
//            根据材质切换纸张
            setPaper();
            // The material note follows the material name: a name containing "光面" gets one text,
            // one containing "绒面" another, and any other name a third.
            if(currentProperty.material.contains("光面")){
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_80));
            }else  if(currentProperty.material.contains("绒面")){
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_70));
            }else {
                txt_material_desc.setText(getResources().getString(R.string.choose_desc_60));
            }
        }
    };

    //纸张 初始化
    private void InitPhotoPaper(RadioGroup.LayoutParams rb_Params, String paper, int i) {
        // Paper buttons are built from the same layout as size buttons.
        final RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(rb_Params);
        rb.setText(paper);
        rb.setTag(paper);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbpaperClick);
        rgpaper.addView(rb);
    }

    //纸张 点击
    View.OnClickListener rbpaperClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = v.getTag().toString();
            currentProperty.paper = value;
            // Builds the priceDic key in the same size+material+paper order that loadJson uses.
            String key = currentProperty.size + currentProperty.material + currentProperty.paper;
            InitPrice(key);

        }
    };

    //设置纸张
    void setPaper() {
        // Works like setMaterial, but checks full size+material+paper keys. The earlier paper is
        // kept when still valid; otherwise the first valid paper is clicked, which prices the
        // result.
        boolean change = false;
        int firstIndex = -1;
        for (int i = 0; i < rgpaper.getChildCount(); i++) {
            RadioButton rbpaper = (RadioButton) rgpaper.getChildAt(i);
            String paper = rbpaper.getText().toString();
            if (!size_material_paper_list.containsKey(currentProperty.size + currentProperty.material + paper)) {
                rbpaper.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rbpaper.setTextColor(Color.parseColor("#e2e2e2"));
                rbpaper.setEnabled(false);
            } else {
                rbpaper.setBackgroundResource(R.drawable.general_type);
                rbpaper.setTextColor(Color.parseColor("#555555"));
                rbpaper.setEnabled(true);
                //对当前纸张有效
                if (!StringUtil.isEmpty(currentProperty.paper) && paper.equals(currentProperty.paper)) {
                    change = true;
                    rbpaper.performClick();
                }
                if (firstIndex == -1) {   //新尺寸 && 不包含尺寸时，设置第一个为有效值
                    firstIndex = i;
                }
            }
        }
        if (change == false) {
            RadioButton rbpaper = (RadioButton) rgpaper.getChildAt(firstIndex);
            // Setting the paper and then clicking leads to InitPrice through rbpaperClick.
            currentProperty.paper = rbpaper.getText().toString();
            rbpaper.performClick();
        }

    }


    //根据选定属性设置价格
    void InitPrice(String select) {

        // If the key has no price, nothing is shown and the shared order keeps its earlier size,
        // material, paper and price.
        Double price = priceDic.get(select);
        if (price == null) return;
        txtprice.setText("¥" + price);
        txtchoose.setText("已选 " + select);

        // Copies the selection and price into the shared order. The OK handler and
        // createChildOrder read these values.
        CurrentStatic.currentOrder.size = currentProperty.size;
        CurrentStatic.currentOrder.material = currentProperty.material;
        CurrentStatic.currentOrder.paper = currentProperty.paper;
        CurrentStatic.currentOrder.singleprice = price;


        // Ratio and pixel size come from the first row loaded for the chosen size. If that size
        // has no row, these fields keep their earlier values.
        PhotoProperty property = propertys.get(currentProperty.size);
        if(property != null){
            CurrentStatic.currentOrder.ratio_X = property.ratio_X;
            CurrentStatic.currentOrder.ratio_Y = property.ratio_Y;

            CurrentStatic.currentOrder.width_ = property.width_;
            CurrentStatic.currentOrder.height_ = property.height_;
        }

    }



    @Override
    public boolean isShowTitleBar() {
        // Keeps the title bar, which holds the next-step icon, visible.
        return true;
    }
}
