/*
 * Shows an agreement page in a TermServiceWebView, loading the URL from the intent extra "key_url"
 * when it is not empty. The web view reports back through the CallBack methods. Load start adds a
 * loading overlay to the window's content frame, and finish removes it. An error hides the web
 * view and shows a NoNetView whose retry reloads the same URL. Dialog views added through
 * showDialogView are counted, so the back key is ignored while any is attached; otherwise back
 * walks the web history before leaving. onDestroy tears the web view down and nulls the field.
 */
package com.evdanix.module_user.login.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.retrofit.net.ReRequestListener;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.widget.TermServiceWebView;

/**
 * 服务协议等页面
 *
 */
public class TermServiceWebActivity extends AppCompatActivity implements BaseDialogView.ActionListener, TermServiceWebView.CallBack {
    private TermServiceWebView webView;
    private FrameLayout contentLayout;
    private View loadingView;
    private String url;

    private NoNetView noNetView;

    /**
     * Number of dialog views currently attached through showDialogView; the indexOfChild checks
     * stop a repeated add or remove from being counted twice.
     */
    private int dialogCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_login_term_service);
        if (getIntent() != null) {
            this.url = getIntent().getStringExtra("key_url");
        }

        webView = findViewById(R.id.web_view);
        webView.setCallBackView(this);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        noNetView = new NoNetView(this, 1).setListener(new ReRequestListener() {
            @Override
            public void onRequest(NoNetView noNetView) {
                // Retry reloads only when a URL was given, and it dismisses the no-network view in
                // both cases.
                if (!TextUtils.isEmpty(url)) {
                    loadUrl(url);
                }
                TermServiceWebActivity.this.noNetView.dismiss();
            }

            @Override
            public void onCancelRequest(NoNetView noNetView) {
                TermServiceWebActivity.this.noNetView.dismiss();
            }
        });
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }

    }

    private void onBackClick(View view){
        onBackPressed();
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    private void releaseWebView() {
        if (this.webView != null) {
            webView.stopLoading();
            // Turns JavaScript off through WebSettingsProxy, which also turns off file access,
            // before the web view is cleared and destroyed; the field is then nulled so later null
            // checks skip it.
            WebSettingsProxy.getSafeSettings(webView).setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onLoadStart() {
        showLoading(true);
    }

    @Override
    public void onLoadFinished(boolean success) {
        showLoading(false);

        if (!success) {
            // A failed load makes the web view visible again, which undoes the hide from
            // onLoadError if that ran first.
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadError() {
        webView.setVisibility(View.GONE);
        noNetView.show();
    }


    public void showLoading(boolean show) {
        if (show) {
            // The content frame and the loading view are looked up and inflated once, then reused;
            // the indexOfChild check keeps the view from being added twice.
            if (contentLayout == null) {
                contentLayout = findViewById(android.R.id.content);
            }
            if (loadingView == null) {
                loadingView = LayoutInflater.from(this).inflate(R.layout.lib_net_load_portrait_toast, contentLayout, false);
            }
            if (contentLayout.indexOfChild(loadingView) < 0) {
                contentLayout.addView(loadingView);
            }
        } else {
            // Hiding before the loading view was ever inflated does nothing.
            if (loadingView == null) {
                return;
            }
            if (contentLayout == null) {
                contentLayout = findViewById(android.R.id.content);
            }
            contentLayout.removeView(loadingView);
        }
    }

    @Override
    public void showDialogView(BaseDialogView dialogView) {
        if (dialogView != null) {
            if (contentLayout == null) {
                contentLayout = findViewById(android.R.id.content);
            }
            if (contentLayout.indexOfChild(dialogView) < 0) {
                contentLayout.addView(dialogView);
                dialogCount++;
            }
        }
    }

    @Override
    public void hideDialogView(BaseDialogView dialogView) {
        if (dialogView != null) {
            if (contentLayout == null) {
                contentLayout = findViewById(android.R.id.content);
            }
            if (contentLayout.indexOfChild(dialogView) >= 0) {
                contentLayout.removeView(dialogView);
                dialogCount--;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While any dialog is attached, the back key is swallowed.
        if (dialogCount == 0) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }
}
