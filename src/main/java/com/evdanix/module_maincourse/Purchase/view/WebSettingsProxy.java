/*
 * Uses Lancet's Proxy hook to replace getSettings calls on android.webkit.WebView across all
 * scopes, so each caller receives the usual settings with file access turned off.
 */
package com.evdanix.module_maincourse.Purchase.view;

import android.webkit.WebSettings;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class WebSettingsProxy {
    @Proxy(value = "getSettings")
    @TargetClass(value = "android.webkit.WebView", scope = Scope.ALL)
    static WebSettings getSettingsWithoutFileAccess(CoursePurchaseWebView webView) {
        WebSettings ret = webView.getSettings();
        ret.setAllowFileAccess(false);
        return ret;
    }
}
