/*
 * A WebView whose client reports the progress of page loads to an optional CallBack. failed is
 * cleared when a page starts, set when the main frame gets an error, and read when the page
 * finishes. So an error on the page itself between start and finish makes onLoadFinished get
 * false. JavaScript is turned on and file access is turned off.
 */
package com.evdanix.module_user.login.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the terms pages. Each load reports its start, its end (false when it failed) and a failed
 * main page to the CallBack.
 */
public class TermServiceWebView extends WebView {

    /**
     * This may be null, and each of the client's callbacks checks it before calling.
     */
    private CallBack callBack;
    /**
     * True once the current load's main frame failed. onPageStarted resets it.
     */
    private boolean failed;

    public TermServiceWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public TermServiceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                if (callBack != null) {
                    callBack.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callBack != null) {
                    callBack.onLoadFinished(!failed);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of subresources such as images or scripts are ignored, so only a failure
                // of the page itself counts.
                if (request.isForMainFrame()) {
                    failed = true;
                    if (callBack != null) {
                        callBack.onLoadError();
                    }
                }
            }
        });
    }

    /**
     * It can be set at any time. Loads that happen before it is set report nothing.
     */
    public void setCallBackView(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void onLoadStart();

        void onLoadFinished(boolean success);

        void onLoadError();
    }
}
