/*
 * Screen that loads the URL from the launching intent's "url" extra into a WebView. It shows a
 * progress bar while pages load and lets page script close the screen. doCreate sets up the
 * settings, a JavaScript bridge and both clients before it loads the page. The back key steps back
 * through web history before it leaves the screen. onDestroy detaches and destroys the WebView and
 * clears a window-manager reference that it reaches by reflection. The nested model holds no state
 * and only supplies the layout.
 */
package com.evdanix.starkid.view;

import android.content.Context;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.starkid.R;
import com.google.gson.Gson;

import java.lang.reflect.Field;

public class ActiveWebActivity extends APresenter<ActiveWebActivity.ActiveWebModel> {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void doCreate() {

        webView = (WebView) get(R.id.webView);
        progressBar = (ProgressBar) get(R.id.bar);

        // The setters below run after prepareSettings, and configureSettings runs after them, so
        // whichever call sets a value last wins.
        WebSettings settings = WebViewUtils.prepareSettings(webView);
        settings.setUseWideViewPort(true);//设置是支持 ViewPort
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setSupportZoom(false);//关闭缩放
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        settings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE sends every load to the network instead of reusing cached responses.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebViewUtils.configureSettings(settings, true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹窗
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true); //自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // Page script calls this as window.androidCallback.postMessage(json), which is handled by
        // JsBridge.
        webView.addJavascriptInterface(new JsBridge(), "androidCallback");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                progressBar.setVisibility(View.INVISIBLE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Never load a page whose certificate failed validation
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // For example, 40 shows the bar at 40, while 100 or more removes it with GONE.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    /**
     * This closes the screen straight away, unlike the back key, which first walks web history.
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears the window manager held by the static config callback, if that
        // callback exists.
        setConfigWindowManager(null);
        // The WebView is taken out of its parent, its children are removed, and then it is
        // destroyed. The field is nulled so JsBridge's null check stops any later script calls.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Follows private fields by reflection: WebView's mWebViewCore, then mBrowserFrame, then the
     * static sConfigCallback, whose mWindowManager it sets. Any missing field or access failure
     * throws before the set and is swallowed, so on such WebView builds the call changes nothing.
     * It also returns without change when the callback is null.
     */
    public void setConfigWindowManager(WindowManager value) {
        try {
            Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
            Class<?> webViewCoreClass = webViewCoreField.getType();
            Field browserFrameField = webViewCoreClass.getDeclaredField("mBrowserFrame");
            Class<?> browserFrameClass = browserFrameField.getType();
            Field mCallbackProxyField = browserFrameClass.getDeclaredField("sConfigCallback");
            mCallbackProxyField.setAccessible(true);
            Object configCallback = mCallbackProxyField.get(null);
            if (null == configCallback) {
                return;
            }
            Field wmField = mCallbackProxyField.getType().getDeclaredField("mWindowManager");
            wmField.setAccessible(true);
            wmField.set(configCallback, value);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected ModelProvider<ActiveWebModel> setModel() {
        return new ActiveWebModel();
    }


    /**
     * Stateless model: init does nothing, and the model only reports its own class and the web
     * layout id.
     */
    public static class ActiveWebModel implements ModelLifecycle, ModelProvider<ActiveWebModel> {

        @Override
        public void init(Context context) {

        }

        @Override
        public Class<? extends ActiveWebModel> getModelClass() {
            return ActiveWebModel.class;
        }

        @Override
        public int getRootLayoutId() {
            return R.layout.app_activity_web;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the page has history. Otherwise the screen handles it as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exposed to page script under the name androidCallback. WebView calls its annotated methods
     * on a background thread, not the UI thread.
     */
    public class JsBridge {

        @JavascriptInterface //注意这个注解
        public void postMessage(String param) {
            if (webView == null) return;
            Gson gson = new Gson();
            // Gson throws on malformed JSON and returns null for null input, and the next check
            // covers the null case.
            JsOperationBean jsOperationBean = gson.fromJson(param, JsOperationBean.class);
            if (jsOperationBean == null) return;
            // Only code 30 has an effect, which is to finish the activity. Any other code is
            // ignored.
            if (jsOperationBean.getCode() == 30) {
                ActiveWebActivity.this.finish();
            }
        }
    }

}
