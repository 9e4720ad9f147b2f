/*
 * Shows a photo-book product page and a bottom popup in which the user picks size, material,
 * direction and page description before starting an order. onCreate reads the IndexMenu extra and
 * sets the base page's title, link, order type, banners and price range. showPopup builds the
 * dialog and either fetches the property rows over HTTP or reuses the cached ones. loadJson
 * indexes the rows into lookup tables and creates one radio button per distinct value; a simulated
 * click on a size then cascades through material, direction and page description, and each step
 * disables options that no row offers. The last step, InitPrice, writes the chosen row into the
 * shared CurrentStatic.currentOrder, which the confirm button requires before it opens the
 * template screen.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.umeng.analytics.MobclickAgent;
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

public class PhotoPrintDesc_Photobook_Activity extends baseActivity_PrintDesc {
    /**
     * 0 means no logged-in user. It is read at creation and read again on each confirm click.
     */
    Long UserId = 0L;
    Context mcontext;
    PopupWindow mPopupWindow;
    /**
     * Rows parsed from the server reply. This stays null until the first successful fetch; later
     * popups reuse it instead of requesting again. priceDic stores indices into this list.
     */
    List<PhotoBookProperty> PhotoPropertys;

    IndexMenu indexMenu;

    ImageView imgsize;
    RadioGroup radio_size, radio_caizhi, radio_direction;
    RadioGroupEx radio_pageDesc;
    TextView txtprice, txtchoose, txt_sizedesc, txt_cover, txt_page;

    Hashtable<String, String> size_material_list = new Hashtable<String, String>();//key：尺寸+材质        value=材质
    /**
     * Key is size+material+direction and value is direction; setDirecData enables a direction only
     * if its key is present.
     */
    Hashtable<String, String> material_direc_list = new Hashtable<String, String>();
    /**
     * Key is all four options concatenated and value is the page description; it decides which
     * page buttons setPageDescData enables.
     */
    Hashtable<String, String> direc_pagedesc_list = new Hashtable<String, String>();
    /**
     * Maps the same four-part key to "price_id_rowIndex", storing only the first row seen for a
     * key. For example, price 24.9 with id 7 at row 0 gives "24.9_7_0".
     */
    Hashtable<String, String> priceDic = new Hashtable<String, String>();
    /**
     * Set by InitPrice; until then the confirm button only shows a wait toast.
     */
    String currentPhotoBook_Id = "";
    /**
     * The current choice at each level. These are kept across popups, so a reopened dialog selects
     * the earlier options again where they are still offered.
     */
    String currentSize, currentMaterial, currentDirection, currentPageDesc;
    /**
     * Banner image resource ids handed to the base page; updateBanner clears and refills this
     * list.
     */
    List<Integer> banners = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        // This extra drives the title, link, order type and the booktype/menuid query, and later
        // methods read indexMenu directly, so the screen relies on it being supplied.
        indexMenu = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu != null) {
            this.setHref_basePage(indexMenu.href);
            this.setTitle_basePage(indexMenu.title);
            this.setOrderType(indexMenu.ordertype);
            // Order types 3 and 4 each get their own initial banner set and price range; any other
            // type leaves the banners empty.
            if (indexMenu.ordertype == 3) {
                banners.add(R.mipmap.photobook_12v_yk_1);
                banners.add(R.mipmap.photobook_12v_yk_2);
                banners.add(R.mipmap.photobook_12v_yk_3);
                this.setPrice_basePage("\u00a5 24.9-109");
            } else if (indexMenu.ordertype == 4) {
                banners.add(R.mipmap.photobook_hudie_12vyk_1);
                banners.add(R.mipmap.photobook_hudie_12vyk_2);
                banners.add(R.mipmap.photobook_hudie_12vyk_3);
                this.setPrice_basePage("\u00a5 25-60");
            }
        }
        // Placeholder selection text until InitPrice replaces it with the chosen combination.
        this.setChoosed_basePage("请选择");
        this.setBanners(banners);
    }

    /**
     * Base-page hook; the top title is left blank here.
     */
    public void setTitleTop(TextView txttitle) {
        txttitle.setText("");
    }

    public void setPostDesc(TextView txtpostdesc) {
        txtpostdesc.setText("免邮");
    }

    public void setBtnText(TextView txtbtntext) {
        txtbtntext.setText("开始冲印");
    }

    /**
     * Opens the option dialog. Each call inflates a fresh layout, so the radio groups start empty
     * and loadJson fills them again.
     */
    public void showPopup() {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // 加载弹出框的布局
        View contentView = inflater.inflate(R.layout.activity_photoprint_dialog_photobook, null);

        // 实例化弹出框
        mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 设置背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window behind the popup; the dismiss listener sets alpha back to 1.
        params.alpha = 0.6f;
        getWindow().setAttributes(params);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        //必要，否则点击外侧空白部分不消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 显示PopupWindow
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Anchored to btnok found in the activity layout, not to the popup's button with the same
        // id.
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

        // These view fields are reassigned on every popup, so the selection methods always act on
        // the latest dialog.
        imgsize = contentView.findViewById(R.id.imgsize);
        radio_size = contentView.findViewById(R.id.radio_size);
        radio_caizhi = contentView.findViewById(R.id.radio_caizhi);
        radio_direction = contentView.findViewById(R.id.radio_direction);
        radio_pageDesc = contentView.findViewById(R.id.radio_pagedesc);
        txtprice = contentView.findViewById(R.id.txtprice);
        txtchoose = contentView.findViewById(R.id.txtchoose);
        txt_sizedesc = contentView.findViewById(R.id.txt_sizedesc);
        txt_cover = contentView.findViewById(R.id.txt_cover);
        txt_page = contentView.findViewById(R.id.txt_page);

        contentView.findViewById(R.id.imgclose).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // Server book type is 3 when the order type is 4 and 1 otherwise.
        int bookType = 1;
        if (indexMenu.ordertype != 3 && indexMenu.ordertype == 4) {
            bookType = 3;
        }

        // The first open fetches the rows. Later opens rebuild the buttons from the cached list,
        // which also replays the stored choices.
        if (PhotoPropertys == null) {
            GetData(bookType + "");
        } else {
            loadJson();
        }

        contentView.findViewById(R.id.btnok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties any previously picked photo collection before a new book is started.
                if (CurrentStatic.selectedItemCollection != null)
                    CurrentStatic.selectedItemCollection.clear();

                // Login is checked again at click time, since the user may have logged in after
                // the page opened.
                UserId = UserUtils.getLoginUserId(mcontext);
                if (UserId == 0) {//未登录
                    ActivityUtils.toLogin(mcontext, 1);
                } else {
                    // InitPrice writes both of these values, so this branch runs only after a full
                    // combination has been priced. The template screen receives the book id and
                    // the chosen direction.
                    if (currentPhotoBook_Id != "" && CurrentStatic.currentOrder != null) {
                        Intent intent = new Intent(mcontext, PhotoBook_Template_Activity.class);
                        intent.putExtra("pbid", currentPhotoBook_Id);
                        intent.putExtra("direction", currentDirection);
                        mcontext.startActivity(intent);
                    } else {
                        Utils.showToast(mcontext, "请等待数据加载完成");
                    }
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /** Http请求方式 */
    private void GetData(String booktype) {
        // GET to the shared endpoint with request type, book type and menu id; the tag ties the
        // request to this activity.
        OkGo.<String>get(netType.http_url)//
                .tag(this)
                .params("type", netType.get_photobookproperty)
                .params("booktype", booktype)
                .params("menuid", indexMenu.id + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String results = response.body();
                            // A parse error lands in the catch. A valid reply with no rows still
                            // reaches loadJson, which returns true for any non-null list.
                            PhotoPropertys = get_printproperty_photobook_json.GetFromJson(results);
                            boolean success = loadJson();
                            if (!success)
                                Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                        } catch (JSONException e) {
                            Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network failure PhotoPropertys stays null, so the next popup sends
                        // the request again.
                        Utils.showToast(mcontext, mcontext.getResources().getString(R.string.error_getdata));
                    }
                });
    }

    /**
     * Returns false only when no rows are loaded. Otherwise it builds the lookup tables, adds one
     * button per distinct value and starts the selection cascade.
     */
    private boolean loadJson() {
        if (PhotoPropertys == null) {
            return false;
        }

        List<String> sizes = new ArrayList<String>();
        List<String> caizhis = new ArrayList<String>();
        List<String> directions = new ArrayList<String>();
        List<String> pageDescs = new ArrayList<String>();
        // The distinct-value lists keep first-seen order, which becomes the button order and
        // decides the default choices.
        for (int i = 0; i < PhotoPropertys.size(); i++) {
            PhotoBookProperty pb = PhotoPropertys.get(i);
            int id = pb.id;
            double price = pb.price;
            String size = pb.size;
            String material = pb.material;
            String direction = pb.direction;
            String pagedesc = pb.pagedesc;

            if (!sizes.contains(size))
                sizes.add(size);
            if (!caizhis.contains(material))
                caizhis.add(material);
            if (!directions.contains(direction))
                directions.add(direction);
            if (!pageDescs.contains(pagedesc))
                pageDescs.add(pagedesc);

            if (!size_material_list.contains(size + material))
                size_material_list.put(size + material, material);
            if (!material_direc_list.contains(size + material + direction))
                material_direc_list.put(size + material + direction, direction);
            if (!direc_pagedesc_list.contains(size + material + direction + pagedesc))
                direc_pagedesc_list.put(size + material + direction + pagedesc, pagedesc);

            // The row index i saved here lets InitPrice fetch the full row for its descriptions,
            // picture and link.
            String key = size + material + direction + pagedesc;
            if (!priceDic.containsKey(key)) {
                priceDic.put(key, price + "_" + id + "_" + i);
            }
        }

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // A single LayoutParams object is shared by every button built below.
        lp.setMargins(Utils.dip2px(this, 6), 0, 0, 0);
        for (int j = 0; j < sizes.size(); j++) {
            InitPhotoSize(lp, sizes.get(j), j);
        }
        for (int j = 0; j < caizhis.size(); j++) {
            InitPhotoCaiZhi(lp, caizhis.get(j), j);
        }
        for (int j = 0; j < directions.size(); j++) {
            InitPhotoDirection(lp, directions.get(j), j);
        }
        for (int j = 0; j < pageDescs.size(); j++) {
            InitPhotoPageDesc(lp, pageDescs.get(j), j);
        }

        //默认选中当前尺寸，没有则选中第一个
        if (!StringUtil.isEmpty(currentSize) && radio_size.getChildCount() > 0) {
            // currentSize can survive from an earlier popup; its position in the rebuilt size list
            // selects the button to click.
            int checkindex = sizes.indexOf(currentSize);
            RadioButton rb = (RadioButton) radio_size.getChildAt(checkindex);
            rb.performClick();
        } else {
            if (radio_size.getChildCount() > 0) {
                RadioButton rb = (RadioButton) radio_size.getChildAt(0);
                rb.performClick();
            }

        }
        return true;
    }

    /** region初始化尺寸 */
    private void InitPhotoSize(RadioGroup.LayoutParams lp, String size, int j) {
        // Text and tag both hold the size; the click listener reads the tag.
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(
                R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(size);
        rb.setTag(size);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbsizeClick);
        radio_size.addView(rb);
    }

    View.OnClickListener rbsizeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Records the size, then filters the materials again for it.
            String size = v.getTag().toString();
            currentSize = size;
            setCaiZhiData();
        }
    };

    /** region初始化材质信息 */
    private void InitPhotoCaiZhi(RadioGroup.LayoutParams lp, String caizhi, int j) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(
                R.layout.radiobutton_caizhi, null);
        rb.setLayoutParams(lp);
        rb.setText(caizhi);
        rb.setTag(caizhi);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbcaizhiClick);
        radio_caizhi.addView(rb);
    }

    /**
     * Greys out and disables each material that has no row for the current size. If the remembered
     * material is still offered, it is clicked again; otherwise the first offered material becomes
     * current and is clicked. Either way the click continues the cascade to directions.
     */
    private void setCaiZhiData() {
        boolean isSetCheck = false;
        int firstEnable = -1;
        for (int k = 0; k < radio_caizhi.getChildCount(); k++) {//校验材质是否有效（存在）
            RadioButton rb = (RadioButton) radio_caizhi.getChildAt(k);
            String caizhi = rb.getText().toString();
            // The lookup key is size followed directly by material, e.g. size "A" with material
            // "B" checks "AB".
            if (!size_material_list.containsKey(currentSize + caizhi)) {
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#e2e2e2"));
                rb.setEnabled(false);
            } else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                if (!StringUtil.isEmpty(currentMaterial) && caizhi.equals(currentMaterial)) {
                    isSetCheck = true;
                    // Clicking inside the loop runs the rest of the cascade at once, before the
                    // later buttons are restyled.
                    rb.performClick();
                }

                if (firstEnable == -1)//默认设置第一个可用材质
                    firstEnable = k;
            }
        }

        // Reached when there is no current material or it is not offered for this size.
        if (!isSetCheck) {
            RadioButton rb = (RadioButton) radio_caizhi.getChildAt(firstEnable);
            currentMaterial = rb.getText().toString();
            rb.performClick();
        }
    }

    View.OnClickListener rbcaizhiClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores the material and filters the directions again for size plus material.
            String caizhi = v.getTag().toString();
            currentMaterial = caizhi;
            setDirecData();
        }
    };

    /** region初始化方向信息 */
    private void InitPhotoDirection(RadioGroup.LayoutParams lp, String direction, int j) {
        // Direction buttons reuse the size button layout.
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(
                R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(direction);
        rb.setTag(direction);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbdirectionClick);
        radio_direction.addView(rb);
    }

    /**
     * Same pattern as setCaiZhiData, one level down. A direction is enabled only if
     * size+material+direction is a key in material_direc_list. The remembered direction is kept
     * when it is enabled; otherwise the first enabled direction is picked and clicked.
     */
    private void setDirecData() {
        boolean isSetCheck = false;
        int firstEnable = -1;
        for (int k = 0; k < radio_direction.getChildCount(); k++) {//校验方向是否有效
            RadioButton rb = (RadioButton) radio_direction.getChildAt(k);
            String direction = rb.getText().toString();
            if (!material_direc_list
                    .containsKey(currentSize + currentMaterial
                            + direction)) {
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#E2E2E2"));
                rb.setEnabled(false);
            } else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                if (!StringUtil.isEmpty(currentDirection) && direction.equals(currentDirection)) {
                    isSetCheck = true;
                    rb.performClick();
                }

                if (firstEnable == -1)//默认设置第一个可用方向
                    firstEnable = k;
            }
        }

        if (!isSetCheck) {
            RadioButton rb = (RadioButton) radio_direction.getChildAt(firstEnable);
            currentDirection = rb.getText().toString();
            rb.performClick();
        }
    }

    View.OnClickListener rbdirectionClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores the direction and filters the page descriptions again.
            String direction = v.getTag().toString();
            currentDirection = direction;
            setPageDescData();
        }
    };

    private void InitPhotoPageDesc(RadioGroup.LayoutParams lp, String pagedesc, int j) {
        // Adds a raw 20-pixel bottom margin, unlike the left margin, which is converted from dip.
        lp.setMargins(Utils.dip2px(this, 6), 0, 0, 20);
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(
                R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(pagedesc);
        rb.setTag(pagedesc);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbPagedescClick);
        radio_pageDesc.addView(rb);
    }

    OnClickListener rbPagedescClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String pagedesc = v.getTag().toString();
            currentPageDesc = pagedesc;
            // At the last level, the full four-part key prices the combination.
            InitPrice(currentSize + currentMaterial + currentDirection + pagedesc);
        }
    };

    /**
     * Final filtering level, keyed on all four options in direc_pagedesc_list; the chosen page
     * button's click reaches InitPrice.
     */
    private void setPageDescData() {
        boolean isSetCheck = false;
        int firstEnable = -1;
        for (int k = 0; k < radio_pageDesc.getChildCount(); k++) {//校验页数是否有效
            RadioButton rb = (RadioButton) radio_pageDesc.getChildAt(k);
            String pagedesc = rb.getText().toString();
            if (!direc_pagedesc_list
                    .containsKey(currentSize + currentMaterial
                            + currentDirection + pagedesc)) {
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#E2E2E2"));
                rb.setEnabled(false);
            } else {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                if (!StringUtil.isEmpty(currentPageDesc) && pagedesc.equals(currentPageDesc)) {
                    isSetCheck = true;
                    rb.performClick();
                }

                if (firstEnable == -1)//默认设置第一个可用页数
                    firstEnable = k;
            }
        }

        if (!isSetCheck) {
            RadioButton rb = (RadioButton) radio_pageDesc.getChildAt(firstEnable);
            currentPageDesc = rb.getText().toString();
            rb.performClick();
        }
    }

    /**
     * Looks up the four-part key and does nothing for a combination that no row offers. Otherwise
     * it shows the price and choice, fills in details from the matching row and replaces
     * CurrentStatic.currentOrder.
     */
    void InitPrice(String key) {
        if (!priceDic.containsKey(key)) {
            return;
        }
        String pricetemp = priceDic.get(key);
        // Splits "price_id_rowIndex"; e.g. "24.9_7_0" gives price 24.9, book id "7" and row 0.
        String[] temp = pricetemp.split("_");
        Double price = Double.parseDouble(temp[0]);
        currentPhotoBook_Id = temp[1];
        int rowIndex = Integer.parseInt(temp[2]);

        if (price == null) {
            return;
        }

        txtprice.setText("\u00a5 " + price);
        txtchoose.setText("已选 " + key);
        setChoosed_basePage("已选 " + key);

        // Row details use the index saved in loadJson, so this list must be the same one the
        // tables were built from.
        if (PhotoPropertys != null && PhotoPropertys.size() > 0) {
            PhotoBookProperty currentpbp = PhotoPropertys.get(rowIndex);
            txt_sizedesc.setText("尺寸：" + currentpbp.size_desc);
            txt_cover.setText("封面封底：" + currentpbp.material_cover);
            txt_page.setText("内页：" + currentpbp.material_page);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.default_photo)
                    .error(R.mipmap.default_photo)
                    .priority(Priority.HIGH);
            // The product picture fills the popup image, with the default image shown while
            // loading or on error.
            Glide.with(mcontext).load(currentpbp.picurl).apply(options).into(imgsize);

            this.setHref_basePage(currentpbp.href);
            // The base-page title becomes size and material followed by a fixed photo-book suffix.
            this.setTitle_basePage(currentpbp.size + currentpbp.material + "照片书");
        }

        // Every priced selection replaces the earlier order object; the confirm button checks that
        // it exists.
        CurrentStatic.currentOrder = new Order_Child();
        // size holds size, material and direction joined together, while material and paper both
        // hold the page description.
        CurrentStatic.currentOrder.size = currentSize + currentMaterial + currentDirection;
        CurrentStatic.currentOrder.material = currentPageDesc;
        CurrentStatic.currentOrder.paper = currentPageDesc;
        CurrentStatic.currentOrder.totalprice = price;
        CurrentStatic.currentOrder.ordertype = indexMenu.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu;

        updateBanner();
    }

    /**
     * Picks banner images by substring tests on the current options. The first matching rule wins,
     * and when no rule matches the earlier banners stay. The size "8" rule checks only size and
     * direction, not material.
     */
    void updateBanner() {
        if (indexMenu.ordertype == 3) {
            if (currentSize.contains("12") && currentMaterial.contains("硬壳") && currentDirection.contains("竖")) {
                banners.clear();
                banners.add(R.mipmap.photobook_12v_yk_1);
                banners.add(R.mipmap.photobook_12v_yk_2);
                banners.add(R.mipmap.photobook_12v_yk_3);
                this.setBanners(banners);
            } else if (currentSize.contains("12") && currentMaterial.contains("软壳") && currentDirection.contains("竖")) {
                banners.clear();
                banners.add(R.mipmap.photobook_12v_rk_1);
                banners.add(R.mipmap.photobook_12v_rk_2);
                banners.add(R.mipmap.photobook_12v_rk_3);
                this.setBanners(banners);
            } else if (currentSize.contains("12") && currentMaterial.contains("软壳") && currentDirection.contains("横")) {
                banners.clear();
                banners.add(R.mipmap.photobook_12h_rk_1);
                banners.add(R.mipmap.photobook_12h_rk_2);
                banners.add(R.mipmap.photobook_12h_rk_3);
                this.setBanners(banners);
            } else if (currentSize.contains("8") && currentDirection.contains("方")) {
                banners.clear();
                banners.add(R.mipmap.photobook_8f_yk_1);
                banners.add(R.mipmap.photobook_8f_yk_2);
                banners.add(R.mipmap.photobook_8f_yk_3);
                this.setBanners(banners);
            } else if (currentSize.contains("7") && currentMaterial.contains("皮面") && currentDirection.contains("竖")) {
                banners.clear();
                banners.add(R.mipmap.photobook_7v_pm_1);
                banners.add(R.mipmap.photobook_7v_pm_2);
                banners.add(R.mipmap.photobook_7v_pm_3);
                this.setBanners(banners);
            }
        } else if (indexMenu.ordertype == 4) {
            if (currentSize.contains("12") && currentMaterial.contains("蝴蝶") && currentDirection.contains("竖")) {
                banners.clear();
                banners.add(R.mipmap.photobook_hudie_12vyk_1);
                banners.add(R.mipmap.photobook_hudie_12vyk_2);
                banners.add(R.mipmap.photobook_hudie_12vyk_3);
                this.setBanners(banners);
            } else if (currentSize.contains("10") && currentMaterial.contains("蝴蝶") && currentDirection.contains("竖")) {
                banners.clear();
                banners.add(R.mipmap.photobook_hudie_10vyk_1);
                banners.add(R.mipmap.photobook_hudie_10vyk_2);
                banners.add(R.mipmap.photobook_hudie_10vyk_3);
                this.setBanners(banners);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup first; the key is still passed on to the base class.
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
        // Page-level analytics; the start call here pairs with the end call in onPause.
        MobclickAgent.onPageStart("PhotoPrintDesc_Photobook_Activity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhotoPrintDesc_Photobook_Activity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup before the activity is destroyed, so its window is not left attached
        // to a dead activity.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        super.onDestroy();
    }
}
