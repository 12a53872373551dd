package com.evdanix.starkid.view;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings for the app's plain WebViews. As WebSettingsProxy does for BaseWebView, file://
 * access always stays off.
 */
public class WebViewUtils {

    public static WebSettings prepareSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        return webSettings;
    }

    /**
     * Whatever value is asked for, file:// access stays off.
     */
    public static void configureSettings(WebSettings webSettings, boolean allowFileAccess) {
        webSettings.setAllowFileAccess(false);
    }
}
