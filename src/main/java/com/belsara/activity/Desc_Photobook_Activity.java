/*
 * Shows a photo-book product page and a bottom popup where the user picks size, material,
 * direction and page count in turn, with each choice narrowing the next. Product rows fetched over
 * HTTP are flattened by loadJson into lookup tables keyed by concatenated option strings, and one
 * radio button per distinct value is added to each of four groups. A size click sets currentSize
 * and cascades through setCaiZhiData, setDirecData and setPageDescData. Each step enables only the
 * buttons that exist together with the choices above it and clicks one, until the page click calls
 * InitPrice. InitPrice shows the price, description and image, and stores the order in
 * CurrentStatic.currentOrder, which the confirm button requires before it opens the template
 * screen.
 */
package com.belsara.activity;

import android.content.Context;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.IndexMenu;
import com.belsara.element.Order_Child;
import com.belsara.element.PhotoBookProperty;
import com.belsara.jsonpar.get_printproperty_photobook_json;
import com.zf.constant.CurrentStatic;
import com.zf.ctrl.RadioGroupEx;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.compress.StringUtil;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

/**
 * Extends the shared print-description screen and fills in its title, postage text, button text,
 * banners and option popup through the overridden methods.
 */
public class Desc_Photobook_Activity extends baseActivity_PrintDesc {
    Context mcontext;
    IndexMenu indexMenu;
    /**
     * Zero means no user is logged in, as the confirm button treats it. It is read again on each
     * confirm click because the user may log in after the screen opens.
     */
    Long UserId = 0L;
    PopupWindow mPopupWindow;

    /**
     * Product rows from the server, null until the first successful fetch. They are kept across
     * popup openings, so later openings skip the request. Row positions in this list are stored in
     * priceDic.
     */
    List<PhotoBookProperty> PhotoPropertys;

    TextView txtprice;
    TextView txtchoose;
    TextView txt_sizedesc;
    TextView txt_cover;
    TextView txt_page;
    ImageView imgsize;

    RadioGroup radio_size;
    RadioGroup radio_caizhi;
    RadioGroup radio_direction;
    RadioGroupEx radio_pageDesc;

    /**
     * Availability tables filled by loadJson. Keys are option strings joined without a separator
     * (size+material, then plus direction, then plus page count), and values are the last option.
     * Only the presence of a key is read, to decide which buttons are enabled.
     */
    Hashtable<String, String> size_material_list = new Hashtable<String, String>();
    Hashtable<String, String> material_direc_list = new Hashtable<String, String>();
    Hashtable<String, String> direc_pagedesc_list = new Hashtable<String, String>();

    /*记录用户选择尺寸*/
    String currentSize;
    /*记录用户选择材质*/
    String currentMaterial;
    /*记录用户选择方向*/
    String currentDirection;
    /*记录用户选择页码数*/
    String currentPageDesc;

    /*记录选择的具体照片书id*/
    String currentPhotoBook_Id ="";

    /**
     * Maps the full four-part key to "price_id_index", where index is the row's position in
     * PhotoPropertys, and the first row seen for a key wins. For example, price 24.9 and id 7 at
     * position 3 give "24.9_7_3".
     */
    Hashtable<String,String> priceDic = new Hashtable<String, String>();


    /**
     * Drawable resource ids passed to setBanners. updateBanner clears and refills this same list
     * object.
     */
    List<Integer> banners = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;

        // The launching menu entry. Its href, title and order type configure the base page, and
        // its id and order type are used later for the request and the order.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if(indexMenu != null){
            this.setHref_basePage(indexMenu.href);
            this.setTitle_basePage(indexMenu.title);
            this.setOrderType(indexMenu.ordertype);

            // Order type 3 starts with the same banner set that updateBanner picks in its first
            // case, plus a fixed price range that stays until an option is priced.
            if(indexMenu.ordertype ==3){
                banners.add(R.mipmap.photobook_12v_yk_1);
                banners.add(R.mipmap.photobook_12v_yk_2);
                banners.add(R.mipmap.photobook_12v_yk_3);

                this.setPrice_basePage("¥ 24.9-109");
            }
        }

        // Shown until InitPrice replaces it with the chosen key.
        this.setChoosed_basePage("请选择");
        this.setBanners(banners);
    }

    @Override
    public void setTitleTop(TextView txttitle) {
        txttitle.setText("");
    }

    @Override
    public void setPostDesc(TextView txtspost) {
        txtspost.setText("免邮");
    }

    @Override
    public void setBtnText(TextView btntext) {
        btntext.setText("开始冲印");
    }

    @Override
    public void showPopup() {
        // Every call inflates a new view, popup and set of radio groups, so the fields below point
        // at the latest popup and its groups start empty.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.activity_photoprint_dialog_photobook, null);
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener below sets alpha
        // back to 1.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        // An empty background drawable, together with the outside-touchable and focusable
        // settings, lets a touch outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the activity's btnok view. The popup has its own btnok, which is looked up
        // from popupView further down.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

        imgsize = popupView.findViewById(R.id.imgsize);
        radio_size = popupView.findViewById(R.id.radio_size);
        radio_caizhi = popupView.findViewById(R.id.radio_caizhi);
        radio_direction = popupView.findViewById(R.id.radio_direction);
        radio_pageDesc = popupView.findViewById(R.id.radio_pagedesc);
        txtprice = popupView.findViewById(R.id.txtprice);
        txtchoose = popupView.findViewById(R.id.txtchoose);


        txt_sizedesc = popupView.findViewById(R.id.txt_sizedesc);
        txt_cover = popupView.findViewById(R.id.txt_cover);
        txt_page = popupView.findViewById(R.id.txt_page);


        popupView.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // The first opening fetches data, and its callback runs loadJson. Later openings rebuild
        // the new, empty groups from the cached rows at once.
        if (this.PhotoPropertys == null) {
            // Book type 1 is the only type this screen requests.
            GetData(1 + "");
        } else {
            loadJson();
        }

        popupView.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared selection collection so the next screen starts with no items
                // selected earlier.
                if(CurrentStatic.selectedItemCollection != null){
                    CurrentStatic.selectedItemCollection.clear();
                }

                UserId = UserUtils.getLoginUserId(mcontext);

                // When no user is logged in, the login screen opens instead of the template
                // screen.
                if (UserId == 0) {
                    ActivityUtils.toLogin(mcontext, 1);
                } else {
                   // Both values are set only by InitPrice, so this blocks the jump until a full
                   // option chain has been priced.
                   if(currentPhotoBook_Id == "" || CurrentStatic.currentOrder == null){
                       Utils.showToast(mcontext,"请等待数据加载完成");
                   }else {
                       Intent intent = new Intent(mcontext, PhotoBook_Template_Activity.class);
                       intent.putExtra("pbid", currentPhotoBook_Id);
                       intent.putExtra("direction", currentDirection);
                       mcontext.startActivity(intent);
                   }
                }

            }
        });
        // Restores full window brightness however the popup closes, whether by the close image, an
        // outside touch, the back key or onDestroy.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * 获取数据
     *
     * @param bookType 照片书类型
     */
    private void GetData(String bookType) {
        // Tagged with this activity so onDestroy can cancel it by tag. The parsed rows replace
        // PhotoPropertys and loadJson builds the buttons. A parse error and a false result from
        // loadJson both show the same error toast.
        OkGo.<String>get(netType.http_url)
                .tag(this)
                .params("type", netType.get_photobookproperty)
                .params("booktype", bookType)
                .params("menuid", indexMenu.id + "")
                .execute(new StringCallback() {
                             @Override
                             public void onSuccess(Response<String> response) {
                                 try {
                                     String json = response.body();
                                     PhotoPropertys = get_printproperty_photobook_json.GetFromJson(json);
                                     if (!loadJson()) {
                                         Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                                     }
                                 } catch (JSONException e) {
                                     Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                                 }
                             }

                             @Override
                             public void onError(Response<String> response) {
                             }
                         }
                );

    }

    //region 加载数据
    private boolean loadJson() {
        // Returns false only when no rows are loaded; otherwise it fills the tables and buttons
        // and returns true.
        if (this.PhotoPropertys == null) return false;
        // Distinct values for each option in first-seen order, which becomes the button order.
        List<String> Sizes = new ArrayList<>();
        List<String> Materials = new ArrayList<>();
        List<String> Directions = new ArrayList<>();
        List<String> PageDescs = new ArrayList<>();
        for (int i = 0; i < PhotoPropertys.size(); i++) {
            PhotoBookProperty obj = PhotoPropertys.get(i);

            int id = obj.id;
            double price = obj.price;
            String size = obj.size;
            String material = obj.material;
            String direction = obj.direction;
            String pagedesc = obj.pagedesc;

            if (!Sizes.contains(size)) {
                Sizes.add(size);
            }
            if (!Materials.contains(material)) {
                Materials.add(material);
            }
            if (!Directions.contains(direction)) {
                Directions.add(direction);
            }
            if (!PageDescs.contains(pagedesc)) {
                PageDescs.add(pagedesc);
            }
            if(!size_material_list.contains(size+material)){
                size_material_list.put(size+material,material);
            }
            if(!material_direc_list.contains(size+material+direction)){
                material_direc_list.put(size+material+direction,direction);
            }
            if(!direc_pagedesc_list.contains(size+material+direction+pagedesc)){
                direc_pagedesc_list.put(size+material+direction+pagedesc,pagedesc);
            }
            // For example, size "S", material "M", direction "D" and pages "P" give the key
            // "SMDP". With no separator, different splits of the same text produce the same key.
            String key = size + material + direction+pagedesc;
            if(!priceDic.containsKey(key)){
                priceDic.put(key,price+"_"+id+"_"+i);
            }
        }

        // One params object with a 6dp left margin, shared by all size, material and direction
        // buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Utils.dip2px(this, 6), 0, 0, 0);

        for (int i = 0; i < Sizes.size(); i++) {
            InitPhotoSize(params, Sizes.get(i), i);
        }
        for (int i = 0; i < Materials.size(); i++) {
            InitPhotoCaiZhi(params, Materials.get(i), i);
        }
        for (int i = 0; i < Directions.size(); i++) {
            InitPhotoDirection(params, Directions.get(i), i);
        }
        for (int i = 0; i < PageDescs.size(); i++) {
            InitPhotoPageDesc(params, PageDescs.get(i), i);
        }

        //默认选择
        if (!StringUtil.isEmpty(currentSize) && radio_size.getChildCount() > 0) {
            int i = Sizes.indexOf(currentSize);
            RadioButton rb = (RadioButton) radio_size.getChildAt(i);
            rb.performClick();
        } else if (radio_size.getChildCount() > 0) {
            RadioButton rb = (RadioButton) radio_size.getChildAt(0);
            rb.performClick();
        }

        return true;
    }

    //region 尺寸

    private void InitPhotoSize(RadioGroup.LayoutParams params, String txt, int index) {
        // The button text is also its tag. The click listeners read the tag while the set*Data
        // methods compare the text, so the two must stay equal.
        final RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(params);
        rb.setText(txt);
        rb.setTag(txt);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbsizeClick);
        radio_size.addView(rb);
    }

    /**
     * A size click records the size and re-evaluates the materials; that step clicks a material,
     * and the chain continues downward.
     */
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String size = v.getTag().toString();
            currentSize = size;
            setCaiZhiData();
        }
    };

    //endregion

    //region 材质
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams params, String txt, int index) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rb.setLayoutParams(params);
        rb.setText(txt);
        rb.setTag(txt);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbcaizhiClick);
        radio_caizhi.addView(rb);
    }


    /***
     * 尺寸切换时，材质状态改变
     */
    private void setCaiZhiData(){
        boolean isMaterialSelect = false;
        int selectFirstIndex=-1;
        // A material is enabled only if size+material appeared in the data. The previous material
        // is clicked again if it is still available; otherwise the first enabled one becomes
        // current and is clicked.
        for(int i=0;i<radio_caizhi.getChildCount();i++){
            RadioButton rb = (RadioButton) radio_caizhi.getChildAt(i);
            String txt = rb.getText().toString();
            if(!size_material_list.containsKey(currentSize+txt)){
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#e2e2e2"));
                rb.setEnabled(false);
            }else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);

                // performClick runs rbcaizhiClick synchronously, so the direction and page groups
                // are already updated before this loop moves on.
                if(!StringUtil.isEmpty(currentMaterial) && txt.equals(currentMaterial)){
                   rb.performClick();
                    isMaterialSelect = true;
                }
                if(selectFirstIndex==-1){selectFirstIndex =i;}
            }
        }
        // For example, with materials A, B and C, where only B and C exist for the new size and
        // the old choice was A: A is disabled, index 1 is remembered, and B becomes current and is
        // clicked.
        if(!isMaterialSelect) {
            RadioButton first = (RadioButton) radio_caizhi.getChildAt(selectFirstIndex);
            currentMaterial = first.getText().toString();
            first.performClick();
        }
    }

    /**
     * A material click records the material and re-evaluates the directions, continuing the chain.
     */
    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String obj = v.getTag().toString();
            currentMaterial = obj;
            setDirecData();
        }
    };

    //endregion

    //region 方向
    private void InitPhotoDirection(RadioGroup.LayoutParams params, String txt, int index) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(params);
        rb.setText(txt);
        rb.setTag(txt);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbdirectionClick);
        radio_direction.addView(rb);
    }


    /***
     * 材质切换时，方向状态改变
     */
    private void setDirecData(){
        boolean isSelect = false;
        int selectFirst=-1;
        for(int i=0;i<radio_direction.getChildCount();i++){
            RadioButton rb = (RadioButton) radio_direction.getChildAt(i);
            String txt = rb.getText().toString();
            // Same rule one level down: the key adds the direction text to the current size and
            // material.
            if(!material_direc_list.containsKey(currentSize+currentMaterial+txt)){
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#E2E2E2"));
                rb.setEnabled(false);
            }else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                if(!StringUtil.isEmpty(currentDirection) && txt.equals(currentDirection)){
                    rb.performClick();
                    isSelect = true;
                }
                if(selectFirst==-1){selectFirst =i;}
            }
        }
        if(!isSelect) {
            RadioButton first = (RadioButton) radio_direction.getChildAt(selectFirst);
            currentDirection = first.getText().toString();
            first.performClick();
        }
    }


    /**
     * A direction click records the direction and re-evaluates the page counts.
     */
    View.OnClickListener rbdirectionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String obj = v.getTag().toString();
            currentDirection = obj;
            setPageDescData();
        }
    };

    //endregion

    //region 页数

    private void InitPhotoPageDesc(RadioGroup.LayoutParams params, String txt, int index) {
        // A copy of the params shared in loadJson, so only the page buttons get the bottom margin
        // of 20 raw pixels, not dip.
        params = new RadioGroup.LayoutParams(params);
        params.setMargins(Utils.dip2px(this, 6), 0, 0, 20);
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(params);
        rb.setText(txt);
        rb.setTag(txt);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbPagedescClick);
        radio_pageDesc.addView(rb);
    }

    /***
     * 方向切换时，页数状态改变
     */
    private void setPageDescData(){
        boolean isSelect = false;
        int selectfirst = -1;
        for(int i = 0;i<radio_pageDesc.getChildCount();i++){
            RadioButton rb = (RadioButton) radio_pageDesc.getChildAt(i);
            String txt = rb.getText().toString();
            // This uses the full four-part key. Both tables get this key from the same row in
            // loadJson, so a click on an enabled page button finds a priceDic entry.
            if(!direc_pagedesc_list.containsKey(currentSize+currentMaterial+currentDirection+txt)){
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#E2E2E2"));
                rb.setEnabled(false);
            }else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                if(!StringUtil.isEmpty(currentPageDesc) && txt.equals(currentPageDesc)){
                    rb.performClick();
                    isSelect = true;
                }
                if(selectfirst==-1){selectfirst =i;}
            }
        }
        if(!isSelect) {
            RadioButton first = (RadioButton) radio_pageDesc.getChildAt(selectfirst);
            currentPageDesc = first.getText().toString();
            first.performClick();
        }

    }

    /**
     * Last link of the chain: the page click prices the full combination.
     */
    View.OnClickListener rbPagedescClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String obj = v.getTag().toString();
            currentPageDesc = obj;
            InitPrice(currentSize + currentMaterial + currentDirection + currentPageDesc);
        }
    };

    //endregion

    //选择完成后，设置底部价格
    void InitPrice(String key) {
        // An unknown combination leaves the price, description and order untouched.
        if(!priceDic.containsKey(key)) return;

        // Splits "price_id_index". For "24.9_7_3", the price is 24.9, the product id "7" is kept
        // for the template screen, and 3 selects the row whose descriptions are shown.
        String [] props = priceDic.get(key).split("_");
        Double price  = Double.parseDouble(props[0]);
        currentPhotoBook_Id = props[1];
        int curindex =Integer.parseInt(props[2]);

        if (price == null) return;

        txtprice.setText("¥ " + price);
        // The summary shows the raw joined key, such as "SMDP" for the example key in loadJson.
        txtchoose.setText("已选 " + key);

        this.setChoosed_basePage("已选 " + key);

        //加载描述
        if (this.PhotoPropertys != null && this.PhotoPropertys.size() > 0) {
            // Uses the row index saved in priceDic, which is the first row that had this key.
            PhotoBookProperty obj = this.PhotoPropertys.get(curindex);
            txt_sizedesc.setText("尺寸：" + obj.size_desc);
            txt_cover.setText("封面封底：" + obj.material_cover);
            txt_page.setText("内页：" + obj.material_page);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.default_photo)
                    .error(R.mipmap.default_photo)
                    .priority(Priority.HIGH);
            // Loads the row's picture into the popup preview, showing a default image while
            // loading and on failure.
            Glide.with(mcontext).load(obj.picurl).apply(options).into(imgsize);

            this.setHref_basePage(obj.href);
            this.setTitle_basePage(obj.size+obj.material+"照片书");
        }


        //保存订单信息
        CurrentStatic.currentOrder = new Order_Child();
        // Each pricing replaces the shared order with a new object. Its size holds size, material
        // and direction joined together, while material and paper both hold the page count.
        CurrentStatic.currentOrder.size = this.currentSize + currentMaterial + currentDirection;
        CurrentStatic.currentOrder.material = this.currentPageDesc;
        CurrentStatic.currentOrder.paper = this.currentPageDesc;
        CurrentStatic.currentOrder.totalprice = price;
        CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu;

        // Runs after every pricing so the banners follow the chosen options.
        updateBanner();
    }

    void updateBanner(){
        // Only order type 3 switches banners. The options are tested by substring in the order
        // below and the first match wins; if none matches, the current banners stay as they are.
        if(indexMenu.ordertype == 3){
            if(this.currentSize.contains("12")&& currentMaterial.contains("硬壳") && currentDirection .contains("竖")){
                banners.clear();
                banners.add(R.mipmap.photobook_12v_yk_1);
                banners.add(R.mipmap.photobook_12v_yk_2);
                banners.add(R.mipmap.photobook_12v_yk_3);
                this.setBanners(banners);
            }else if(this.currentSize.contains("12") && currentMaterial.contains("软壳") && currentDirection .contains("竖")){
                banners.clear();
                banners.add(R.mipmap.photobook_12v_rk_1);
                banners.add(R.mipmap.photobook_12v_rk_2);
                banners.add(R.mipmap.photobook_12v_rk_3);
                this.setBanners(banners);
            }else if(this.currentSize.contains("12") && currentMaterial.contains("软壳") && currentDirection.contains("横")){
                banners.clear();
                banners.add(R.mipmap.photobook_12h_rk_1);
                banners.add(R.mipmap.photobook_12h_rk_2);
                banners.add(R.mipmap.photobook_12h_rk_3);
                this.setBanners(banners);
            }else if(this.currentSize.contains("8") && currentDirection.contains("方")){
                banners.clear();
                banners.add(R.mipmap.photobook_8f_yk_1);
                banners.add(R.mipmap.photobook_8f_yk_2);
                banners.add(R.mipmap.photobook_8f_yk_3);
                this.setBanners(banners);
            }else if(this.currentSize.contains("7") && currentMaterial.contains("皮面") && currentDirection.contains("竖")){
                banners.clear();
                banners.add(R.mipmap.photobook_7v_pm_1);
                banners.add(R.mipmap.photobook_7v_pm_2);
                banners.add(R.mipmap.photobook_7v_pm_3);
                this.setBanners(banners);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Closes the popup without consuming the event, so the back key still reaches the base
            // class handling.
            case KeyEvent.KEYCODE_BACK:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    //region lifeCycle
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Dismisses the popup before the window goes away, so it does not outlive the activity, and
     * cancels the requests still running for it.
     */
    @Override
    protected void onDestroy() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
    //endregion


}
