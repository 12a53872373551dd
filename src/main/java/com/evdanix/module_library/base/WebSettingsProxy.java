/*
 * Keeps WebView file access off through two static helpers: getWebSettings disables it on every
 * fetch before returning the settings, and forceDisableFileAccess disables it whatever value is
 * passed. BaseWebView uses both during setup.
 */
package com.evdanix.module_library.base;

import android.webkit.WebSettings;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * 强制关闭 WebView 的文件访问
 */
public class WebSettingsProxy {

    @TargetClass(value = "android.webkit.WebView", scope = Scope.ALL)
    @Proxy("getSettings")
    public static WebSettings getWebSettings(BaseWebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(false);
        return webSettings;
    }


    @TargetClass(value = "android.webkit.WebSettings", scope = Scope.SELF)
    @Proxy("setAllowFileAccess")
    static void forceDisableFileAccess(WebSettings webSettings, boolean value) {
        // 无论传入何值，始终禁止 file:// 访问
        webSettings.setAllowFileAccess(false);
    }
}
