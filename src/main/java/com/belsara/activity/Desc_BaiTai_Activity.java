/*
 * Shows a product page for a photo stand and a popup where the user picks size, material and
 * paper. It then opens an image picker and hands the chosen photo to a checking screen. showPopup
 * loads the property list from the server once through GetData and caches it, then reuses it on
 * later openings. loadJson builds the option buttons and lookup tables from that list. The click
 * listeners chain size to material to paper to InitPrice, which writes the chosen order into
 * CurrentStatic.currentOrder. The upload button needs a logged-in user, a loaded price table and
 * that order before choosePhotos opens the picker, and onActivityResult forwards the result.
 */
package com.belsara.activity;

import android.Manifest;
import android.app.ActionBar;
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
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.GifSizeFilter;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.compress.StringUtil;
import com.zhihu.matisse.engine.impl.GlideEngine;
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

public class Desc_BaiTai_Activity extends baseActivity_PrintDesc {

    /**
     * Request code shared by choosePhotos and onActivityResult; only a picker result carrying this
     * code and RESULT_OK is forwarded to PhotoCheck_Activity.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;

    Context mcontext;
    IndexMenu indexMenu_child;
    /**
     * Zero means no logged-in user; the popup's upload button reads the id again on each click,
     * because the user may log in after onCreate.
     */
    Long UserId = 0L;
    /**
     * Maps the key size+material+paper to the price of the first property seen with that
     * combination. The upload button treats a non-empty table as proof that the data has loaded.
     */
    Dictionary<String, Double> priceDic = new Hashtable<>();
    /**
     * The current size, material and paper selection, filled in by the three click listeners. It
     * outlives the popup, so reopening restores the earlier choice.
     */
    PhotoProperty currentProperty = new PhotoProperty();
    /**
     * Keeps the first property seen for each size; InitPrice copies its ratio and pixel dimensions
     * into the order.
     */
    Hashtable<String, PhotoProperty> propertys = new Hashtable<String, PhotoProperty>();

    /**
     * Keys are size+material for each combination that exists; setMaterial enables a material
     * button only if its key is present.
     */
    Hashtable<String, String> size_material_list = new Hashtable<String, String>();
    /**
     * Keys are size+material+paper for each existing combination; setPaper uses them to enable or
     * disable paper buttons.
     */
    Hashtable<String, String> size_material_paper_list = new Hashtable<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserId = UserUtils.getLoginUserId(this);
        mcontext = this;
        // The extra may be absent; every use of indexMenu_child below checks for null.
        indexMenu_child = (IndexMenu) getIntent().getSerializableExtra("indexmenu");
        if (indexMenu_child != null) {
            String href = indexMenu_child.href;

            setHref_basePage(href);
            setTitle_basePage(indexMenu_child.title);
            setOrderType(indexMenu_child.ordertype);
        }

        setChoosed_basePage("请选择");
        setPrice_basePage("¥ 12元/个");

        // Without the extra, the banner list stays empty and setBanners receives zero entries.
        List<String> banners = new ArrayList<>();
        if (indexMenu_child != null) {
            banners.add(indexMenu_child.banner1);
            banners.add(indexMenu_child.banner2);
            banners.add(indexMenu_child.banner3);
        }
        setBanners(banners);
    }

    @Override
    public void setTitleTop(TextView txt) {
        txt.setText("7寸摆台");
    }

    @Override
    public void setPostDesc(TextView txt) {
        txt.setText("购物车满40元免邮");
    }

    @Override
    public void setBtnText(TextView txt) {
        txt.setText("上传照片");
    }

    PopupWindow mPopupWindow;

    TextView txtdesc;
    ImageView imgsize;

    RadioGroup rgsize;
    RadioGroup rgcaizhi;
    RadioGroup rgpaper;
    TextView txtprice;
    TextView txtchoose;
    TextView txt_size_desc;
    TextView txt_material_desc;

    @Override
    public void showPopup() {
        // The layout is inflated anew on each call, so the radio groups start empty and loadJson
        // fills them again from the cached list.
        LayoutInflater mLayoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.activity_photoprint_dialog_baitai, null);

        mPopupWindow = new PopupWindow(popView, ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

        // Dims the activity window to 60% opacity while the popup is showing; the dismiss listener
        // below sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set together with outside-touchable and focusable so that
        // touches outside the popup and the back key can close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

        txtdesc = popView.findViewById(R.id.txtdesc);
        imgsize = popView.findViewById(R.id.imgsize);
        imgsize.setVisibility(View.GONE);

        rgsize = popView.findViewById(R.id.rgsize);
        rgcaizhi = popView.findViewById(R.id.rgcaizhi);
        rgpaper = popView.findViewById(R.id.rgpaper);
        txtprice = popView.findViewById(R.id.txtprice);
        txtchoose = popView.findViewById(R.id.txtchoose);

        txt_size_desc = popView.findViewById(R.id.txt_size_desc);
        txt_material_desc = popView.findViewById(R.id.txt_material_desc);

        popView.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });

        // The first opening fetches from the server; later openings reuse the cached list without
        // a request.
        if (PhotoPropertys == null)
            GetData();
        else
            loadJson(PhotoPropertys);

        popView.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserId = UserUtils.getLoginUserId(mcontext);
                // A zero id sends the user to the login screen instead of the picker.
                if (UserId == 0) {
                    ActivityUtils.toLogin(mcontext, 1);
                } else {
                    // currentOrder is null when the selected combination has no price, so the
                    // picker never opens without a valid single price to show.
                    if (priceDic.size() > 0 && CurrentStatic.currentOrder != null) {
                        choosePhotos();
                    } else
                        Utils.showToast(mcontext, "请等待数据加载完成");
                }
            }
        });

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;//0f完全透明，1不透明
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Cached result of the server request; null means no request has completed yet. It is stored
     * before loadJson checks it, so an empty list is also kept and reused.
     */
    List<PhotoProperty> PhotoPropertys = null;
    private void GetData() {
        // Requests the print properties for order type 12. A parse failure, a request error or an
        // empty result each show the same error toast.
        OkGo.<String>get(netType.http_url).tag(this)
                .params("type", netType.get_printproperty_other)
                .params("ordertype", 12)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String data = response.body();
                            PhotoPropertys = get_printproperty_json.GetFromJson(data);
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

    /**
     * Expects a non-empty list, because the first entry supplies the description text. Returns
     * false for null or an empty list. The lookup tables persist across calls and are only ever
     * added to.
     */
    private boolean loadJson(List<PhotoProperty> PhotoPropertys) {
        // Returns before touching txtdesc, so nothing in the popup changes on empty data.
        if (PhotoPropertys == null || PhotoPropertys.isEmpty())
            return false;

        txtdesc.setText(PhotoPropertys.get(0).desc);
        List<String> sizes = new ArrayList<>();
        List<String> materials = new ArrayList<>();
        List<String> papers = new ArrayList<>();

        // One pass builds the distinct sizes, materials and papers in first-seen order and fills
        // the lookup tables; if a key repeats, the first property keeps its entry.
        for (PhotoProperty property : PhotoPropertys) {
            String size = property.size;
            String material = property.material;
            String paper = property.paper;
            double singlePrice = property.singleprice;

            if (!propertys.containsKey(size)) {
                propertys.put(size, property);
            }

            if (!sizes.contains(size))
                sizes.add(size);

            if (!materials.contains(material))
                materials.add(material);

            if (!papers.contains(paper))
                papers.add(paper);

            if (!size_material_list.contains(size + material))
                size_material_list.put(size + material, material);

            if (!size_material_paper_list.contains(size + material + paper))
                size_material_paper_list.put(size + material + paper, paper);

            // For example, size "A", material "M" and paper "P" give the key "AMP", which is the
            // same string that InitPrice and the listeners build later.
            String key = size + material + paper;
            if (priceDic.get(key) == null) {
                priceDic.put(key, singlePrice);
            }
        }

        // One LayoutParams object is shared by every button created below; the dip values are
        // turned into pixels for the current screen density.
        RadioGroup.LayoutParams ps = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ps.setMargins(Utils.dip2px(this, 8), Utils.dip2px(this, 10), 0, 0);
        int j = 0;
        for (int i = 0; i < sizes.size(); i++) {
            String size = sizes.get(i);
            InitPhotoSize(ps, size, j++);
        }

        j = 0;
        for (int i = 0; i < materials.size(); i++) {
            String material = materials.get(i);
            InitPhotoCaiZhi(ps, material, j++);
        }

        j = 0;
        for (int i = 0; i < papers.size(); i++) {
            String paper = papers.get(i);
            InitPhotoPaper(ps, paper, j++);
        }

        // Clicking a size button starts the whole chain: rbsizeClick, setMaterial, a material
        // click, setPaper, a paper click, and finally InitPrice. The remembered size is restored
        // first, otherwise the first size is used.
        if (!StringUtil.isEmpty(currentProperty.size) && rgsize.getChildCount() > 0) {
            // 选中对应现实
            int index = sizes.indexOf(currentProperty.size);
            RadioButton rb = (RadioButton) rgsize.getChildAt(index);
            rb.performClick();
        } else if (rgsize.getChildCount() > 0) {
            RadioButton rb = (RadioButton) rgsize.getChildAt(0);
            rb.performClick();
        }

        // Runs InitPrice again with the selection left by the click chain, so the price line is
        // set even after a reopen.
        String key = currentProperty.size + currentProperty.material + currentProperty.paper;
        InitPrice(key);

        return true;
    }

    private void InitPhotoPaper(RadioGroup.LayoutParams ps, String text, int i) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(ps);
        rb.setText(text);
        // The tag holds the paper name that rbpaperClick reads, while setPaper compares the button
        // text; both are set to the same string.
        rb.setTag(text);
        rb.setTextColor(Color.parseColor("#555555"));

        rb.setOnClickListener(rbpaperClick);
        rgpaper.addView(rb);
    }

    /**
     * Storing the size and then calling setMaterial updates which materials are available for that
     * size, which in turn updates paper and price.
     */
    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String txt = view.getTag().toString();
            currentProperty.size = txt;
            setMaterial();
        }
    };

    /**
     * Storing the material and then calling setPaper updates which papers are available before a
     * price is chosen.
     */
    View.OnClickListener rbcaizhiClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String txt = view.getTag().toString();
            currentProperty.material = txt;
            setPaper();
        }
    };

    /**
     * Paper is the last step, so the full key is ready and the price and order are updated here.
     */
    View.OnClickListener rbpaperClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String txt = view.getTag().toString();
            currentProperty.paper = txt;
            String key = currentProperty.size + currentProperty.material + currentProperty.paper;
            InitPrice(key);
        }
    };

    private void InitPhotoSize(RadioGroup.LayoutParams ps, String size, int i) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(ps);
        rb.setText(size);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setTag(size);

        rb.setOnClickListener(rbsizeClick);
        rgsize.addView(rb);
    }

    /**
     * Enables only materials that exist for the current size and greys out the rest. If the
     * remembered material is still enabled it is clicked again; otherwise the first enabled
     * material becomes the choice. For example, if size A only has material M2 but M1 was
     * remembered, M1 is disabled and M2 is selected.
     */
    void setMaterial() {
        boolean checked = false;
        int firstEnable = -1;
        for (int i = 0; i < rgcaizhi.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgcaizhi.getChildAt(i);
            String material = rb.getText().toString();

            if (size_material_list.containsKey(currentProperty.size + material)) {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);
                // performClick here runs rbcaizhiClick, so setPaper runs from inside this loop.
                if (!StringUtil.isEmpty(currentProperty.material) && material.equals(currentProperty.material)) {
                    rb.performClick();
                    checked = true;
                }

                // 设置第一次默认
                if (firstEnable == -1)
                    firstEnable = i;
            } else {
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#e2e2e2"));
                rb.setEnabled(false);
            }
        }

        // The fallback sets the material before the click, so currentProperty is already correct
        // when the listener runs.
        if (!checked) {
            RadioButton rb = (RadioButton) rgcaizhi.getChildAt(firstEnable);
            currentProperty.material = rb.getText().toString();
            rb.performClick();
        }
    }

    private void InitPhotoCaiZhi(RadioGroup.LayoutParams ps, String text, int i) {
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_caizhi, null);
        rb.setLayoutParams(ps);
        rb.setText(text);
        rb.setTag(text);
        rb.setTextColor(Color.parseColor("#555555"));

        rb.setOnClickListener(rbcaizhiClick);
        rgcaizhi.addView(rb);
    }

    /**
     * Works like setMaterial one level down. The key is size+material+paper, and the remembered
     * paper is kept when it is still valid; otherwise the first enabled paper is chosen.
     */
    void setPaper() {
        boolean checked = false;
        int firstEnable = -1;
        for (int i = 0; i < rgpaper.getChildCount(); i++) {
            RadioButton rb = (RadioButton) rgpaper.getChildAt(i);
            String paper = rb.getText().toString();

            if (size_material_paper_list.containsKey(currentProperty.size +
                    currentProperty.material + paper)) {
                rb.setBackgroundResource(R.drawable.general_type);
                rb.setTextColor(Color.parseColor("#555555"));
                rb.setEnabled(true);

                // Clicking runs rbpaperClick, which calls InitPrice with the full key.
                if (!StringUtil.isEmpty(currentProperty.paper) && paper.equals(currentProperty.paper)) {
                    rb.performClick();
                    checked = true;
                }

                // 设置第一次默认
                if (firstEnable == -1)
                    firstEnable = i;
            } else {
                rb.setBackgroundColor(Color.parseColor("#f2f2f2"));
                rb.setTextColor(Color.parseColor("#e2e2e2"));
                rb.setEnabled(false);
            }
        }

        // The first enabled paper is written into currentProperty before the click, so the
        // listener builds the key from it.
        if (!checked) {
            RadioButton rb = (RadioButton) rgpaper.getChildAt(firstEnable);
            currentProperty.paper = rb.getText().toString();
            rb.performClick();
        }
    }

    /**
     * Withdraws the previous order when the combination has no price. Otherwise it replaces
     * CurrentStatic.currentOrder with a new order built from the current choice. The upload
     * button and the picker both read that order.
     */
    void InitPrice(String key) {
        Double price = priceDic.get(key);
        if (price == null) {
            CurrentStatic.currentOrder = null;
            return;
        }

        // A price of 12.0 is shown as "¥12.0", because the Double is turned into a string by
        // concatenation.
        txtprice.setText("¥" + price);
        // The displayed choice is the raw concatenated key, for example "已选 AMP".
        txtchoose.setText("已选 " + key);

        setChoosed_basePage("已选 " + key);

        CurrentStatic.currentOrder = new Order_Child();
        CurrentStatic.currentOrder.size = currentProperty.size;
        // isNeedBackCrop is set on every order created here.
        CurrentStatic.currentOrder.isNeedBackCrop = true;
        CurrentStatic.currentOrder.material = currentProperty.material;
        CurrentStatic.currentOrder.paper = currentProperty.paper;
        CurrentStatic.currentOrder.singleprice = price;
        if (indexMenu_child != null)
            CurrentStatic.currentOrder.ordertype = indexMenu_child.ordertype;
        CurrentStatic.currentOrder.indexMenu = indexMenu_child;

        // Ratio and dimensions come from the first property seen for the size, whatever material
        // or paper is selected.
        PhotoProperty property = propertys.get(currentProperty.size);
        if (property != null) {
            CurrentStatic.currentOrder.ratio_X = property.ratio_X;
            CurrentStatic.currentOrder.ratio_Y = property.ratio_Y;
            CurrentStatic.currentOrder.width_ = property.width_;
            CurrentStatic.currentOrder.height_ = property.height_;
        }
    }

    void choosePhotos() {
        // The global photo limit is raised before the picker opens, although the picker below
        // allows only one selection.
        CurrentStatic.maxPhotoCount = 1000;

        RxPermissions rxPermissions = new RxPermissions(Desc_BaiTai_Activity.this);
        // The picker opens only when write-storage permission is granted; a refusal shows a toast,
        // and the empty onError ignores stream errors.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    SelectionCreator creator = Matisse.from(Desc_BaiTai_Activity.this)
                            .choose(MimeType.ofImage(), false)
                            .showSingleMediaType(true)
                            .countable(true)
                            .capture(false)
                            .captureStrategy(
                                    new CaptureStrategy(true, "com.zhihu.matisse.sample.fileprovider"))
                            .maxSelectable(1)
                            .setOrderType(10)
                            .setLimiPhotoCount(false)
                            .setIsShowPrice(true)
                            .setSinglePrice(CurrentStatic.currentOrder.singleprice)
                            .setFreePrice(CurrentStatic.freePrice)
                            .isCrop(false)
                            .cropStyle(CropImageView.Style.RECTANGLE)
                            .isCropSaveRectangle(false)
                            .addFilter(new GifSizeFilter(600, 800, 1048576))
                            .gridExpectedSize(
                                    getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .originalEnable(false)
                            .maxOriginalSize(1)
                            .thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine());

                    // Passes in the earlier selection stored in CurrentStatic, so the picker can
                    // start from what was chosen last time.
                    creator.setSelCollection(CurrentStatic.selectedItemCollection);

                    creator.forResult(REQUEST_CODE_CHOOSE);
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
            // The selection is stored globally so that the next picker opening can reuse it, and
            // it is also sent to PhotoCheck_Activity under the key "sel_items".
            CurrentStatic.selectedItemCollection = Matisse.obtainResultToItems(data);

            Intent intent = new Intent(mcontext, PhotoCheck_Activity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("sel_items", CurrentStatic.selectedItemCollection);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup, but the key event still goes to super, so the activity's default
        // back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null)
                mPopupWindow.dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
}
