package com.belsara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zf.constant.Broadcast;
import com.zf.constant.status;
import com.zf.photoprint.R;
import com.zf.utils.Utils;
import com.zf.utils.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class Pay_Activity_wxH5 extends Activity {
    Context mContext;
    WebView webview;
    /**
     * refer_url is replaced by each URL this page loads, so it holds the last page's address.
     */
    String url, refer_url;
    PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wx_h5);

        mContext = this;

        webview = findViewById(R.id.webview);

        url = getIntent().getStringExtra("url");
        refer_url = getIntent().getStringExtra("refer_url");

        initWebView();
    }

    private void initWebView() {
        WebViewUtil.webSettingsApply(webview.getSettings());
        //定义WebViewClient，以确保所有的点击都是在当前WebView上操作，而不触发系统的默认浏览器
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An ACTION_VIEW intent for this scheme opens WeChat. If no app handles it,
                // startActivity throws, and the catch steps the page back and suggests Alipay.
                if (url.startsWith("weixin://wap/pay")) {
                    //此Url是以weixin://wap/pay开始，说明要跳转到微信
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        view.goBack();
                        Utils.showToast(Pay_Activity_wxH5.this, "系统检测未安装微信，请先安装微信或者用支付宝支付");
                        return true;
                    }
                } else {
                    // Other URLs are loaded by hand so a Referer header can be attached; returning
                    // true stops the WebView from also loading them without it. For example,
                    // moving from page A to page B loads B with Referer A, and refer_url then
                    // becomes B.
                    Map<String, String> returnUrl = new HashMap<>();
                    returnUrl.put("Referer", refer_url);
                    view.loadUrl(url, returnUrl);
                    refer_url = url;
                    return true;
                }


            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load, so a page with a certificate problem is not
                // shown.
                sslErrorHandler.cancel();
            }
        });
        //设置WebChromeClient类
        webview.setWebChromeClient(new WebChromeClient());
        // The first load uses the refer_url extra from Pay_Activity as its Referer.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", refer_url);
        webview.loadUrl(url, extraHeaders);
    }

    /**
     * Dims the window to 0.6 alpha while the popup is shown, and its dismiss listener sets it back
     * to 1. The popup is outside-touchable and focusable, so a touch outside or back closes it
     * without an answer, and the next return from WeChat asks again.
     */
    public void showPopup() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_pay_alert, null);

        mPopupWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        mPopupWindow.showAtLocation((View) findViewById(R.id.relcontent), Gravity.CENTER, 0, 0);

        TextView txtcancel = layout.findViewById(R.id.txtcancel_alert);
        TextView txtok = layout.findViewById(R.id.txtok_alert);

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish leaves the result unset, so Pay_Activity stays open for another try.
                finish();
            }
        });
        txtok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                exit();
            }
        });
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
     * Result 1 is what Pay_Activity.onActivityResult checks before closing itself too.
     */
    void exit(){
        Intent intent = new Intent("Order_Update");
        intent.putExtra("orderstatus", status.waitsend_code);
        Broadcast.send_OrderUpdate_broadcast(mContext,intent);

        Broadcast.send_close_broadcast(mContext);
        setResult(1);
        finish();
    }

    /** Set when the page goes to the background, as when WeChat opens to pay. */
    boolean leftToPay;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Asks once on the first focus gain after the page was left, as on each return from
        // WeChat; neither the first focus after loading nor closing the popup asks again.
        if (hasFocus && leftToPay) {
            leftToPay = false;
            showPopup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, so each return to this page, including from WeChat, asks once.
        leftToPay = true;
    }

}
