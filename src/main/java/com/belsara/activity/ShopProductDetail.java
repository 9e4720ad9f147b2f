/*
 * Shows a shop product page through the base class and, in a bottom popup, lets the user pick one
 * of the product's options and a quantity and add it to the cart. onCreate fills the page from the
 * "product" extra and resets the shared CurrentStatic.currentOrder. showPopup builds the popup and
 * loads the options; the first option is clicked automatically to set currentCategory. Confirming
 * fills currentOrder and createOrder posts it; on success it sends the cart broadcast, resets
 * currentOrder and opens the cart.
 */
package com.belsara.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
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
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.belsara.base.baseActivity_PrintDesc;
import com.belsara.element.Order_Child;
import com.belsara.element.Shop_Product;
import com.belsara.element.Shop_Product_Category;
import com.belsara.jsonpar.create_order_json;
import com.belsara.jsonpar.shopProduct_category_json;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城商品详情
 */
public class ShopProductDetail extends baseActivity_PrintDesc implements View.OnClickListener {

    /**
     * A new popup is created on every showPopup call.
     */
    PopupWindow mPopupWindow;
    Long userId = 0L;
    Context mcontext;
    ImageView imgCategory;

    Shop_Product shop_product;
    List<Shop_Product_Category> shop_product_categoryList;
    /**
     * Stays null until an option is selected after the option list loads; the confirm handler
     * checks for this before building the order.
     */
    Shop_Product_Category currentCategory;
    RadioGroup rg_type;
    TextView txt_size, txt_type, txt_material;
    TextView txtchoose, txtcount, txtprice;

    List<String> banners = new ArrayList<String>();

    @Override
    public void setTitleTop(TextView textView) {
        textView.setText("");
    }

    @Override
    public void setPostDesc(TextView textView) {
        textView.setText("免邮");
    }

    @Override
    public void setBtnText(TextView textView) {
        textView.setText("加入购物车");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = this;
        // Starts a fresh shared order so fields left by another screen are not carried into this
        // one.
        CurrentStatic.currentOrder = new Order_Child();
        shop_product_categoryList = new ArrayList<Shop_Product_Category>();
        // The product extra is required, since the page, the option request and the order all read
        // from it.
        shop_product = (Shop_Product) getIntent().getSerializableExtra("product");

        setHref_basePage(shop_product.url);
        setTitle_basePage(shop_product.title);
        // Type 99 marks shop-product orders; the cart skips the photo detail view for this type
        // and the order request sends the same value.
        setOrderType(99);
        setPrice_basePage("¥ " + shop_product.price);
        setChoosed_basePage("请选择");

        // Exactly three banner entries are always passed, in banner1 to banner3 order.
        banners.add(shop_product.banner1);
        banners.add(shop_product.banner2);
        banners.add(shop_product.banner3);
        setBanners(banners);
    }

    @Override
    public void showPopup() {
        LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_shop_productdetail, null);
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to 60% while the popup is open; onDismiss restores full opacity.
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set together with setOutsideTouchable so that touches outside
        // the popup close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation((View) findViewById(R.id.btnok), Gravity.BOTTOM, 0, 0);

        txtchoose = layout.findViewById(R.id.txtchoose);
        txtcount = layout.findViewById(R.id.txtcount);
        txtprice = layout.findViewById(R.id.txtprice);

        txt_size = layout.findViewById(R.id.txt_size);
        txt_type = layout.findViewById(R.id.txt_type);
        txt_material = layout.findViewById(R.id.txt_material);

        imgCategory = layout.findViewById(R.id.imgsize);
        // This radio group comes from the freshly inflated layout, so the options added by
        // GetCategoryData do not pile up across openings.
        rg_type = layout.findViewById(R.id.radio_type);

        layout.findViewById(R.id.img_add).setOnClickListener(this);
        layout.findViewById(R.id.img_jian).setOnClickListener(this);
        layout.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });

        // Options are fetched again on every opening, and the first one is auto-selected when they
        // arrive.
        GetCategoryData();


        layout.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at confirm time; without a user the login screen opens with
                // argument 1.
                userId = UserUtils.getLoginUserId(mcontext);
                if (userId == 0) {
                    ActivityUtils.toLogin(mcontext, 1);
                } else if (currentCategory == null) {
                    // No option is chosen before the option list has loaded.
                    Utils.showToast(mcontext, "请等待数据加载完成");
                } else {
                    CurrentStatic.currentOrder.productId = shop_product.id;
                    CurrentStatic.currentOrder.userId = userId;
                    CurrentStatic.currentOrder.parId = "";
                    // For shop orders the product title goes in size, the option title in paper
                    // and the product id as text in material; createOrder sends them under those
                    // names.
                    CurrentStatic.currentOrder.size = shop_product.title;
                    CurrentStatic.currentOrder.paper = currentCategory.title;
                    CurrentStatic.currentOrder.material = "" + shop_product.id;
                    CurrentStatic.currentOrder.ordertype = 99;
                    CurrentStatic.currentOrder.indexMenu = null;
                    // The total is the option price times the quantity shown, e.g. 25.5 × 3 =
                    // 76.5.
                    CurrentStatic.currentOrder.copyCount = Integer.parseInt(txtcount.getText().toString());
                    CurrentStatic.currentOrder.totalprice = currentCategory.price * CurrentStatic.currentOrder.copyCount;
                    createOrder();
                }
            }
        });

        //消失监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Only the quantity changes here, with a floor of 1, so minus on "1" stays at 1; the price
     * label is not recalculated, and the total is computed on confirm.
     */
    void updatePrice(boolean isAdd) {
        int count = Integer.parseInt(txtcount.getText().toString());
        if (isAdd) {
            count++;
        } else {
            if (count > 1)
                count--;
        }
        txtcount.setText("" + count);
    }

    void createOrder() {
        // Sent as a multipart POST with photocount 0 and an empty parid, and the option image as
        // the cover.
        OkGo.<String>post(netType.http_url).
                tag(this).
                params("type", netType.post_create_order_child).
                params("userid", "" + userId).
                params("size", CurrentStatic.currentOrder.size).
                params("material", CurrentStatic.currentOrder.material).
                params("paper", CurrentStatic.currentOrder.paper).
                params("photocount", "0").
                params("copycount", CurrentStatic.currentOrder.copyCount).
                params("singleprice", "" + currentCategory.price).
                params("totalprice", "" + CurrentStatic.currentOrder.totalprice).
                params("parid", "").
                params("cover", currentCategory.imgurl).
                params("ordertype", "99").
                isMultipart(true).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String str_json = response.body();
                            JSONObject obj_json = new JSONObject(str_json);
                            Long id = create_order_json.GetFromJson(obj_json);
                            // An id of 0 means the server did not create the order: a toast is
                            // shown and this detail screen closes.
                            if (id == 0) {
                                Utils.showToast(mcontext, getResources().getString(R.string.error_createorder));
                                finish();
                            } else {
                                Utils.showToast(mcontext, "购物车添加成功");
                                // The broadcast makes an already open cart screen reload before
                                // the cart is opened again below.
                                Broadcast.send_ShopCar_broadcast(mcontext);
                                CurrentStatic.currentOrder = new Order_Child();
                                mPopupWindow.dismiss();
                                ActivityUtils.toShopCar(mcontext);
                            }
                        } catch (JSONException ex) {
                            Log.i("tag", ">>>>>>>>>>>>>" + ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }

    void GetCategoryData() {
        // Uses the shop endpoint with produceId; each parsed option becomes a radio button in list
        // order.
        OkGo.<String>get(netType.http_url_shop).
                tag(this).
                params("type", netType.get_shop_product_category).
                params("produceId", shop_product.id).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String jsonString = response.body();
                            JSONObject jsonObj = new JSONObject(jsonString);
                            shop_product_categoryList = shopProduct_category_json.GetFromJson(jsonObj);
                            for (int i = 0; i < shop_product_categoryList.size(); i++) {
                                Shop_Product_Category category = shop_product_categoryList.get(i);
                                InitPhotoCategory(category, i);
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                    }
                });
    }

    private void InitPhotoCategory(Shop_Product_Category category, int i) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, as RadioGroup.LayoutParams takes them.
        params.setMargins(6, 6, 6, 6);
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(params);
        rb.setText(category.title);
        rb.setTextSize(14f);
        // The option object is kept as the tag so rbsizeClick can read it back from the clicked
        // view.
        rb.setTag(category);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbsizeClick);
        rg_type.addView(rb);
        // Clicking the first option checks it and runs rbsizeClick, which sets the default
        // currentCategory.
        if (i == 0)
            rb.performClick();
    }

    View.OnClickListener rbsizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Picking an option resets the quantity to 1 before showing that option's price and
            // details.
            txtcount.setText("1");
            currentCategory = (Shop_Product_Category) view.getTag();
            txtchoose.setText("已选 " + currentCategory.title);
            txtprice.setText("¥ " + currentCategory.price);
            // This unit price is overwritten with price × quantity when the order is confirmed.
            CurrentStatic.currentOrder.totalprice = currentCategory.price;
            txt_size.setText(currentCategory.size);
            txt_type.setText(currentCategory.type);
            txt_material.setText(currentCategory.material);

            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.default_photo2).error(R.mipmap.default_photo2).priority(Priority.HIGH);
            Glide.with(mcontext).load(currentCategory.imgurl).apply(options).into(imgCategory);
        }
    };

    @Override
    public void onClick(View view) {
        // One listener serves both the base page's views and the popup's plus and minus buttons.
        switch (view.getId()) {
            case R.id.imgback:
                finish();
                break;
            case R.id.linchoosed:
            case R.id.btnok:
                //底部
                showPopup();
                break;
            case R.id.img_add:
            case R.id.img_jian:
                //弹出框中
                boolean isAdd = view.getId() == R.id.img_add;
                updatePrice(isAdd);
                break;
            case R.id.linright:
                //评论
                ActivityUtils.toCommentView(mcontext, 99);
                break;
        }
    }
}
