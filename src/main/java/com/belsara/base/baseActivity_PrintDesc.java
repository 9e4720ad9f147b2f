/*
 * Shared product description screen with a title, postage text, price, selected options, a web
 * view for details and an auto-playing image banner. Subclasses fill the title, postage and button
 * texts through abstract hooks called during onCreate, then push price, title, options, URL and
 * banner images later through the set..._basePage methods. onClick sends the right header to the
 * comment view for orderType, the back icon to finish, and both the options row and the ok button
 * to showPopup. A close broadcast finishes the screen.
 */
package com.belsara.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belsara.adapter.BannerImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.zf.constant.Broadcast;
import com.zf.photoprint.R;
import com.zf.utils.ActivityUtils;

import java.util.List;
import java.util.Random;

public abstract  class baseActivity_PrintDesc extends Activity implements View.OnClickListener{
    public abstract void setTitleTop(TextView titlevew);
    public abstract void setPostDesc(TextView titlevew);
    public abstract void setBtnText(TextView btntxt);
    public abstract void showPopup();
    TextView btnok;
    /**
     * Passed to the comment view on click; 0 unless setOrderType was called first.
     */
    int orderType=0;
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photoprint_desc_photo);
        mcontext=this;
         title_top=findViewById(R.id.title_textView);
        // Hooks run inside super.onCreate, so subclass fields assigned after that call are not yet
        // set when they run.
        setTitleTop(title_top);
        txtpost_page=findViewById(R.id.txtpost_page);
        setPostDesc(txtpost_page);
        findViewById(R.id.linright).setOnClickListener(this);
        txtprice_page=findViewById(R.id.txtprice_page);
        txtchoosed_page=findViewById(R.id.txtchoosed_page);
        txttitle_page=findViewById(R.id.txttitle_page);
        webView=findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl( url);

                return true;
            }
        });
            btnok=findViewById(R.id.btnok);
        setBtnText(btnok);
            btnok.setOnClickListener(this);
            findViewById(R.id.imgback).setOnClickListener(this);
            findViewById(R.id.linchoosed).setOnClickListener(this);
            txtchoosed_page=findViewById(R.id.txtchoosed_page);
            // Fixed default text, shown until setChoosed_basePage replaces it.
            txtchoosed_page.setText("已选 3寸 乐面 金圣莱");
            // Registered here and unregistered in onDestroy.
            Broadcast.register_close_broadcast(broadcastReceiver, mcontext);

        banner = findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(2);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(7);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.linright:
                ActivityUtils.toCommentView(mcontext,orderType);
                break;
            case R.id.imgback:
                finish();
                break;
            case R.id.linchoosed:
            // Falls through, so both the options row and the ok button open the popup.
            case R.id.btnok:
                showPopup();
                break;
             default:
                 break;
        }

    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context,Intent intent){
            finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * These setters need the views found in onCreate, so they must be called after it.
     */
    public  void setPrice_basePage(String content)
    {
        txtprice_page.setText(content);
    }
    public  void setTitle_basePage(String content)
    {
        txttitle_page.setText(content);
    }
    public  void setChoosed_basePage(String content)
    {
        txtchoosed_page.setText(content);
    }
    public void setHref_basePage(String url){
        // Appends a random query value from 0 to 99, so "…/desc" becomes for example
        // "…/desc?random=42" and repeated loads use differing URLs.
        Random r=new Random();
        webView.loadUrl(url+"?random="+r.nextInt(100));
    }
    public void setBanners(List<?> bannerlist){
        // Replaces the banner images with the given list.
        banner.update(bannerlist);
    }
    Banner banner;
    WebView webView;
    TextView txttitle_page;
    Context mcontext;
    TextView title_top;
    TextView txtprice_page;
    TextView txtchoosed_page;
    TextView txtpost_page;
}
