/*
 * Shows the page named by the "url" extra in a WebView, with JavaScript on, under the title given
 * by the "title" extra.
 */
package com.belsara.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsara.base.TitleBar;
import com.belsara.base.baseActivity;
import com.zf.photoprint.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Common_Web_Activity extends baseActivity {
    WebView webView;
    @Override
    public void initTitleBar(TitleBar titleBar) {
        titleBar.setTitle("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        String title=getIntent().getStringExtra("title");
        String url=getIntent().getStringExtra("url");
        getTitleBar().setTitle(title);
        webView=findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links open inside this WebView rather than in another app; these later loads go
                // without the extra headers.
                view.loadUrl(url);
                return true;

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // The three headers are sent only with the first load below.
        final Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "http://www.google.com");
        extraHeaders.put("device", "GoogleChrome");
        extraHeaders.put("version", "1.0");
        Random random=new Random();
        // A random number from 0 to 99 is appended as a query parameter, so repeat visits usually
        // request a different URL.
        webView.loadUrl(url+"?random="+random.nextInt(100),extraHeaders);
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }
}
