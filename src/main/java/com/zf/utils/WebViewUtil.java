package com.zf.utils;

import android.webkit.WebSettings;

public class WebViewUtil {

    /**
     * What the pay page needs: JavaScript, DOM storage and a page fitted to the screen.
     */
    public static void webSettingsApply(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
