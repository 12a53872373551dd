/*
 * Wraps a WebView with fixed settings and a host rule: only addresses starting with
 * AppConfigs.getWebUrl() are loaded by checkAndLoadUrl or followed as in-page navigation.
 * checkAndLoadUrl is the entry point. It merges a token, client type, timestamp, app version and
 * any subclass extras into the query string, then calls loadUrl. The WebViewClient callbacks drive
 * the subclass hooks, sharing withError across one page load and recording pageUrl. Page scripts
 * reach the app through the androidCallback bridge.
 */
package com.evdanix.module_library.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;

import java.util.HashMap;

/**
 * 继承WebView，包含基本的webview配置
 */
public abstract class BaseWebView extends WebView {

    private static final String TAG = BaseWebView.class.getSimpleName();

    // URL参数相关字样
    protected static final String VERSION_ANDROID = "Android";
    /**
     * Each name is both the key in checkParameter's map and the prefix matched against URL query
     * sections.
     */
    protected static final String TOKEN = "token";
    protected static final String CLIENT_TYPE = "clientType";
    protected static final String APP_VERSION = "appVersion";
    protected static final String TIMESTAMP = "timestamp";
    protected static final String EQUAL = "=";
    protected static final String SEPARATOR = "?";
    protected static final String AND = "&";

    /**
     * Tracks whether the current load reported an error: onPageStarted clears it, onReceivedError
     * sets it, and onPageFinished hands it to onWebLoadingFinished.
     */
    private boolean withError = false;
    /** The page now loading or shown; the bridge runs on its own thread, so it is read from here. */
    private volatile String pageUrl;


    /**
     * All three constructors call init right after super, so settings, clients and the bridge are
     * in place before any caller can load a page.
     */
    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        {//基本设置
            //允许执行js脚本
            WebSettingsProxy.getWebSettings(this).setJavaScriptEnabled(true);
            //允许使用js打开window.open打开窗口
            WebSettingsProxy.getWebSettings(this).setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置缓存
            if (AppConfigs.isDebug()) {
                // Debug builds use any cached copy, even an expired one, and go to the network
                // only on a cache miss; release builds follow normal HTTP cache rules.
                WebSettingsProxy.getWebSettings(this).setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                WebSettingsProxy.getWebSettings(this).setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // 关闭本地文件读取
            WebSettingsProxy.forceDisableFileAccess(WebSettingsProxy.getWebSettings(this), false);
            // 设置编码格式
            WebSettingsProxy.getWebSettings(this).setDefaultTextEncodingName("UTF-8");
            // 混合内容兼容模式（禁止http脚本）
            WebSettingsProxy.getWebSettings(this).setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // 设置默认背景色，忽略html的background色值
            setBackgroundColor(Color.parseColor("#00FFFFFF"));
        }

        initSetting();
    }

    private void initSetting() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i(TAG, "Url: " + request.getUrl());
                String url = request.getUrl().toString();
                // Returning true cancels the navigation, so a link outside the configured web URL
                // prefix is dropped, leaving only the log line above.
                if (!url.startsWith(AppConfigs.getWebUrl())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Stored before the hook runs, so the bridge judges signature requests against the
                // new page from the moment it starts.
                pageUrl = url;

                // Clearing here keeps an error from the previous page from being reported for this
                // one.
                withError = false;
                onWebLoadingStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                onWebLoadingFinished(withError);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // On API 23 and up, errors with code -1 are logged and then ignored: withError
                // stays unchanged and onWebLoadingError is skipped. Below 23, every error counts.
                if (Build.VERSION.SDK_INT >= 23) {
                    LogUtil.logWarn(TAG, "webViewError:code:" + error.getErrorCode() + "  desc:" + error.getDescription());
                    // 忽略错误码 -1
                    if (error.getErrorCode() == -1) {
                        return;
                    }
                }
                // The request is not inspected, so a failed subresource marks the page as failed
                // just as a failed main document would.
                withError = true;
                onWebLoadingError();
            }
        });

        setWebChromeClient(new WebChromeClient());

        // js调用
        addJavascriptInterface(new JavascriptBridge(), "androidCallback");

    }

    /**
     * 检查规则并加载
     *
     * @param url url
     * @return 返回是否加载URL
     */
    public boolean checkAndLoadUrl(String url) {
        // A null or off-prefix address shows a long toast and loads nothing; the caller learns
        // this only from the false result.
        if (url == null || !url.startsWith(AppConfigs.getWebUrl())) {
            ToastUtils.showLong(getContext(), "请求地址无效");
            return false;
        } else {
            //检查,填充参数
            String parametersUrl = checkParameter(url);
            //加载URL
            loadUrl(parametersUrl);
            Log.i(TAG, "Loading URL: " + parametersUrl);

            return true;
        }
    }

    /**
     * 检查url，把token等参数添加/替换至url
     *
     * @param url 需要检查的url
     * @return 修改后的url
     */
    private String checkParameter(String url) {
        //最终添加/修改的参数
        HashMap<String, String> parametersMap = new HashMap<>();
        // Each map value is a whole name=value section, ready to splice into the URL;
        // StringBuilder appends a null token as the text null.
        String token = new StringBuilder(TOKEN).append(EQUAL).append(UserInfoStore.getToken()).toString();
        String clientType = new StringBuilder(CLIENT_TYPE).append(EQUAL).append(VERSION_ANDROID).toString();
        String timestamp = new StringBuilder(TIMESTAMP).append(EQUAL).append(System.currentTimeMillis()).toString();
        String appVersion = new StringBuilder(APP_VERSION).append(EQUAL).append(51).toString();
        parametersMap.put(TOKEN, token);
        parametersMap.put(CLIENT_TYPE, clientType);
        parametersMap.put(TIMESTAMP, timestamp);
        parametersMap.put(APP_VERSION, appVersion);

        // putAll lets a subclass extra replace a built-in with the same key; extra values are
        // spliced in as they are, so they too must be whole name=value sections.
        HashMap<String, String> parameters = getAutoFillParameters();
        if (parameters != null) {
            parametersMap.putAll(parameters);
        }

        // 已有参数时替换同名参数，再追加其余参数
        if (url.contains(SEPARATOR)) {
            // Splitting on ? and & gives the path and each section; for /p?token=old&a=1 with
            // token abc, the section token=old becomes token=abc and a=1 is kept.
            String[] splitUrl = url.split("[?&]");
            for (String section : splitUrl) {
                if (section.startsWith(TOKEN)) {
                    url = url.replace(section, parametersMap.get(TOKEN));
                    parametersMap.remove(TOKEN);
                } else if (section.startsWith(CLIENT_TYPE)) {
                    url = url.replace(section, parametersMap.get(CLIENT_TYPE));
                    parametersMap.remove(CLIENT_TYPE);
                } else if (section.startsWith(APP_VERSION)) {
                    // Once the first appVersion section is replaced the key is gone, so any later
                    // appVersion section stays as written.
                    if (parametersMap.containsKey(APP_VERSION)) {
                        url = url.replace(section, parametersMap.get(APP_VERSION));
                        parametersMap.remove(APP_VERSION);
                    }
                } else if (section.startsWith(TIMESTAMP)) {
                    url = url.replace(section, parametersMap.get(TIMESTAMP));
                    parametersMap.remove(TIMESTAMP);
                }

                // A section that begins with an extra's key takes that extra's value, and the key
                // is removed so it is not appended again at the end.
                if (parameters != null) {
                    // 替换补充参数
                    for (String key : parameters.keySet()) {
                        if (section.startsWith(key)) {
                            url = url.replace(section, parameters.get(key));
                            parametersMap.remove(key);
                        }
                    }
                }
            }
            // Whatever the loops did not replace is appended with &; HashMap iteration order is
            // unspecified, so the order of these added sections can vary.
            for (String other : parametersMap.values()) {
                url = url.concat(AND).concat(other);
            }
            return url;
        }
        // 没有参数时直接追加
        else {
            // With no query yet, the token goes right after ? and the rest follow with &, e.g. /p
            // becomes /p?token=abc&clientType=Android&… with the other three in map order.
            url = url.concat(SEPARATOR).concat(parametersMap.get(TOKEN));
            parametersMap.remove(TOKEN);
            for (String other : parametersMap.values()) {
                url = url.concat(AND).concat(other);
            }

            return url;
        }
    }

    /**
     * 自动添加的参数
     *
     * @return 不是所有webview都需要填充一样的数据，子类应该重写
     */
    public HashMap<String, String> getAutoFillParameters() {
        // Returning null means only the four built-in parameters are added.
        return null;
    }

    protected abstract void onWebLoadingStarted();

    /**
     * @param withError 页面是否存在error
     */
    protected abstract void onWebLoadingFinished(Boolean withError);

    /**
     * Called once for each error that onReceivedError does not ignore, so it can fire several
     * times in one load, before onWebLoadingFinished.
     */
    protected abstract void onWebLoadingError();

    /**
     * Registered as androidCallback, so page scripts call window.androidCallback.postMessage or
     * generateSignature; WebView invokes these methods on its own background thread, not the UI
     * thread.
     */
    private class JavascriptBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            Log.i(TAG, "postMessage: " + msg);
            // onPostMessage therefore runs off the UI thread, and a subclass must post to the main
            // thread before touching views.
            onPostMessage(msg);
        }

        /**
         * 供 js 获取签名密钥: only a page of the app's own web address gets it, other pages get null.
         */
        @JavascriptInterface
        public String generateSignature() {
            // The volatile field is read once, so the prefix check and the returned result rest on
            // the same value even if a new page starts meanwhile.
            String url = pageUrl;
            return url != null && url.startsWith(AppConfigs.getWebUrl()) ? ApiCredentials.signingSecret : null;
        }
    }

    protected abstract void onPostMessage(String msg);

}
