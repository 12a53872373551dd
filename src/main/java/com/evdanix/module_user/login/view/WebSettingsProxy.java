/*
 * Fetches a TermServiceWebView's settings and turns off file access before returning them; its
 * Lancet Proxy annotations target calls to WebView.getSettings.
 */
package com.evdanix.module_user.login.view;

import android.webkit.WebSettings;

import com.evdanix.module_user.login.widget.TermServiceWebView;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class WebSettingsProxy {

    @Proxy("getSettings")
    @TargetClass(value = "android.webkit.WebView", scope = Scope.ALL)
    static WebSettings getSafeSettings(TermServiceWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        return settings;
    }

}
