/*
 * Shows one painting passed in by intent and lets the user pick a frame and quantity in a bottom
 * popup before adding it to the cart. onCreate reads the painting, resets the shared order in
 * CurrentStatic.currentOrder and fills the page. Tapping txtaddcar opens the popup, which loads
 * the painting's frame options as radio buttons and auto-selects the first. Selecting a frame sets
 * currentCategory and the shown price; confirming copies painting, frame and count into the shared
 * order and posts it, and success clears that order and moves to the cart screen.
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
import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.belsara.element.MingHua;
import com.belsara.element.MingHua_Category;
import com.belsara.element.Order_Child;
import com.belsara.jsonpar.create_order_json;
import com.belsara.jsonpar.get_minghuas_json;
import com.zf.constant.Broadcast;
import com.zf.constant.CurrentStatic;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;
import com.zf.utils.UserUtils;
import com.zf.utils.Utils;

import http.net.http.netType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 功能：点击图片缩略图列表后，点击小图直接进入的界面
//      需要支持点击后，可查看名画的数据
public class MingHua_DetailActivity extends baseActivity implements View.OnClickListener {
    Context mcontext;
    TextView txtTitle,txtCountryAuthor,txtNowCountry,txtchoose,txtcount,txtprice,txtDesc;
    TextView txt_size,txt_color,txt_material;
    PopupWindow mPopupWindow;
    ImageView imgphoto,imgCategory;
    RadioGroup rg_type;
    /**
     * Painting received through the "MingHua" extra; initView and the order code read its fields
     * directly, so the launching intent must carry it.
     */
    MingHua mingHua;
    /**
     * Frame currently selected in the popup; null until a frame button is clicked, which the
     * confirm button checks before building an order.
     */
    MingHua_Category currentCategory;
    List<MingHua_Category> minghua_categoryList;
    /**
     * Logged-in user id; read again when the popup opens and on confirm, and 0 means no user is
     * logged in.
     */
    Long userId=0l;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minghua__detail);
        mcontext=this;
        mingHua= (MingHua) getIntent().getSerializableExtra("MingHua");
        txtTitle=findViewById(R.id.txtTitle);
        txtCountryAuthor=findViewById(R.id.txtCountryAuthor);
        txtNowCountry=findViewById(R.id.txtCountry_Now);
        txtDesc=findViewById(R.id.txtDesc);
        imgphoto=findViewById(R.id.imgphoto);
        findViewById(R.id.txtaddcar).setOnClickListener(this);
        // Starts each detail screen with a fresh shared order, so fields left by an earlier screen
        // do not carry into this one.
        CurrentStatic.currentOrder = new Order_Child();
        initView();
    }
    void initView(){
        getTitleBar().setTitle(mingHua.title);
        txtTitle.setText(mingHua.title);
        txtDesc.setText(mingHua.desc);
        txtCountryAuthor.setText(mingHua.country+" "+mingHua.author+" "+mingHua.years);
        txtNowCountry.setText(mingHua.country_now);
        RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.mipmap.default_photo)
                .error(R.mipmap.default_photo)
                .priority(Priority.HIGH);
        Glide.with(mcontext).load(mingHua.url).apply(options).into(imgphoto);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // img_jian and img_add live in the popup layout and get this listener only in
            // showPopup.
            case R.id.img_jian:
                updatePrice(false);
                break;
            case R.id.img_add:
                updatePrice(true);
                break;
            case R.id.txtaddcar:
                showPopup();
                userId= UserUtils.getLoginUserId(mcontext);
                break;
        }
    }
    /**
     * Changes only the quantity text, never below 1: from "1" a decrease stays 1, from "3" an
     * increase gives 4. The total is worked out on confirm as frame price times this count.
     */
    void updatePrice(boolean isAdd) {
       int count= Integer.parseInt(txtcount.getText().toString());
       if(isAdd){
           count++;
       }else if(count>1){
           count--;
       }
       txtcount.setText(""+count);
    }

    public void showPopup() {
        // A new view is inflated on each call, so the frame radio group starts empty and
        // GetCategoryData fills it anew every time the popup opens.
        View view = ((LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_minghua_detail, null);
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //使背景变暗
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity window behind the popup; the dismiss listener below sets alpha back to
        // 1.0.
        params.alpha = 0.6f;
        getWindow().setAttributes(params);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable, together with setOutsideTouchable, lets touches outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation((View) findViewById(R.id.txtaddcar), Gravity.BOTTOM, 0, 0);
        // These fields are bound only here, after the popup is shown; updatePrice and rbsizeClick
        // use them, so they work only once a popup exists.
        txtchoose= view.findViewById(R.id.txtchoose);
        txtcount= view.findViewById(R.id.txtcount);
        txtprice=view.findViewById(R.id.txtprice);
        //尺寸，颜色，材质
        txt_size=view.findViewById(R.id.txt_size);
        txt_color=view.findViewById(R.id.txt_color);
        txt_material=view.findViewById(R.id.txt_material);
        imgCategory=view.findViewById(R.id.imgsize);
        rg_type= view.findViewById(R.id.radio_type);
        view.findViewById(R.id.img_add).setOnClickListener(this);
        view.findViewById(R.id.img_jian).setOnClickListener(this);
        view.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow!=null){mPopupWindow.dismiss();}
            }
        });
        // Called after the popup's views are bound, since the response handler adds buttons to
        // rg_type and clicks the first one.
        GetCategoryData();
        view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the id at confirm time, so the current login state decides the branch
                // below.
                userId= UserUtils.getLoginUserId(mcontext);
                if(userId==0){
                    // 0 means no logged-in user; the login screen opens with request code 1 and no
                    // order is built.
                    ActivityUtils.toLogin(mcontext,1);
                }else if(currentCategory==null){
                    // No frame is chosen before the frame list has loaded.
                    Utils.showToast(mcontext,"请等待数据加载完成");
                }else{
                    // The painting id is narrowed to int for productId; size and paper carry
                    // painting and frame names as text rather than measurements.
                    CurrentStatic.currentOrder.productId = (int) mingHua.id;
                    CurrentStatic.currentOrder.userId = userId;
                    CurrentStatic.currentOrder.parId = "";
                    CurrentStatic.currentOrder.size = mingHua.title+"-"+mingHua.author;
                    CurrentStatic.currentOrder.paper = "相框:"+currentCategory.title;
                    CurrentStatic.currentOrder.material = mingHua.typeName;
                    CurrentStatic.currentOrder.cover = "";
                    CurrentStatic.currentOrder.ordertype = 9;
                    CurrentStatic.currentOrder.indexMenu = null;
                    CurrentStatic.currentOrder.copyCount = Integer.parseInt(txtcount.getText().toString());
                    // Total is frame price times copies, e.g. price 50 with count 3 gives 150.
                    CurrentStatic.currentOrder.totalprice = currentCategory.price * CurrentStatic.currentOrder.copyCount;
                    //创建订单
                    createOrder();
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity whichever way the popup closes: close button, outside
                // touch or a successful order.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }
    void GetCategoryData(){
        OkGo.<String>get(netType.httpUrlMingHua)
                .tag(this)
                .params("type",netType.get_minghua_size)
                .params("id",mingHua.id)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject j = new JSONObject(string);
                            minghua_categoryList=get_minghuas_json.GetDialogSizeFromJson(j);
                            // One radio button per frame in response order; an empty list adds
                            // none, so no frame is selected by this load.
                            for (int i = 0; i < minghua_categoryList.size(); i++) {
                                MingHua_Category category = minghua_categoryList.get(i);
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
    // 动态增加名画的类目对象
    private void InitPhotoCategory(MingHua_Category category, int i) {
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(6,6,6,6);
        RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton_size, null);
        rb.setLayoutParams(lp);
        rb.setText(category.title);
        rb.setTextSize(14);
        // The tag carries the frame object so rbsizeClick can read it back from the clicked view.
        rb.setTag(category);
        rb.setTextColor(Color.parseColor("#555555"));
        rb.setOnClickListener(rbsizeClick);
        rg_type.addView(rb);
        // Clicking the first button both checks it and runs rbsizeClick, so currentCategory and
        // the price text are set as soon as frames load.
        if (i == 0)//第一个默认选中
            rb.performClick();
    }
    // 点击相框的事件监听，改变内容
    View.OnClickListener rbsizeClick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switching frames resets the quantity to 1 so the shown price and the stored total
            // both match one copy.
            txtcount.setText("1");
            currentCategory= (MingHua_Category) view.getTag();
            txtchoose.setText("已选 "+currentCategory.title);
            txtprice.setText("¥ "+currentCategory.price);
            // Keeps the shared order's total at the single price until confirm recomputes it with
            // the count.
            CurrentStatic.currentOrder.totalprice = currentCategory.price;
            txt_size.setText("尺寸："+currentCategory.size);
            txt_color.setText("颜色："+currentCategory.color);
            txt_material.setText("材质："+currentCategory.material);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.default_photo2)
                    .error(R.mipmap.default_photo2)
                    .priority(Priority.HIGH);
            Glide.with(mcontext).load(currentCategory.imgurl).apply(options).into(imgCategory);
        }
    };
    void createOrder() {
        // Multipart POST of the cart order; singleprice comes from the selected frame, copycount
        // and totalprice from the shared order, and cover is the painting image URL rather than
        // the order's cover field.
        OkGo.<String>post(netType.http_url)
                .tag(this)
                .params("type", netType.post_create_order_child)
                .params("userid", "" + userId)
                .params("size", CurrentStatic.currentOrder.size)
                .params("material", CurrentStatic.currentOrder.material)
                .params("paper", CurrentStatic.currentOrder.paper)
                .params("photocount", "0")
                .params("copycount", CurrentStatic.currentOrder.copyCount)
                .params("singleprice", "" + currentCategory.price)
                .params("totalprice", "" + CurrentStatic.currentOrder.totalprice)
                .params("parid", "")
                .params("cover",mingHua.url)
                .params("ordertype", "9")
                .isMultipart(true)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String string = response.body();
                            JSONObject j = new JSONObject(string);
                            Long OrderId = create_order_json.GetFromJson(j);
                            // An order id of 0 counts as failure: an error toast shows and this
                            // screen closes.
                            if (OrderId == 0) {
                                Utils.showToast(mcontext, getResources().getString(R.string.error_createorder));
                                finish();
                            } else {
                                Utils.showToast(mcontext, "购物车添加成功");
                                Broadcast.send_ShopCar_broadcast(mcontext);
                                // The shared order is cleared only on success, before the popup
                                // closes and the cart screen opens.
                                CurrentStatic.currentOrder = new Order_Child();
                                mPopupWindow.dismiss();
                                ActivityUtils.toShopCar(mcontext);
                            }
                        } catch (JSONException ex) {
                            // A malformed response is only logged; the popup stays open and
                            // nothing else changes.
                            Log.i("tag", ">>>>>>>>>>>>>" + ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {

                    }
                });
    }
}
