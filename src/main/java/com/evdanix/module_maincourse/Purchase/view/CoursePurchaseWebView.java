/*
 * Forwards page loading events and JSON messages from the web page to a PurchaseView given through
 * setCallBackView; while none is set, each callback is skipped. Messages are parsed into
 * JsOperationBean and routed by their code. setTarget adds a starExchange entry to the auto-fill
 * parameters that BaseWebView asks for.
 */
package com.evdanix.module_maincourse.Purchase.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evdanix.module_library.base.BaseWebView;
import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.module_maincourse.Purchase.callback.PurchaseView;
import com.google.gson.Gson;

import java.util.HashMap;

public class CoursePurchaseWebView extends BaseWebView {
    private final static String TAG = "CoursePurchaseWebView";
    private final static String STAR_EXCHANGE = "starExchange";
    private PurchaseView mView;
    /**
     * 0 means no extra parameter; the activity sets it from the intent's target.
     */
    private int mTarget = 0;

    public CoursePurchaseWebView(Context context) {
        super(context);
    }

    public CoursePurchaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursePurchaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTarget(int target) {
        mTarget = target;
    }

    @Override
    public HashMap<String, String> getAutoFillParameters() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (mTarget != 0) {
            // Example: target 1 gives the entry starExchange mapped to "starExchange=1".
            params.put(STAR_EXCHANGE, STAR_EXCHANGE + "=" + mTarget);
        }
        return params;
    }

    @Override
    protected void onWebLoadingStarted() {
        if (mView != null) {
            mView.showLoading();
        }
    }

    @Override
    protected void onWebLoadingFinished(Boolean isError) {
        if (mView != null) {
            mView.onPageLoaded(isError);
        }
    }

    @Override
    protected void onWebLoadingError() {
        if (mView != null) {
            mView.showNetError();
        }
    }

    @Override
    protected void onPostMessage(String msg) {
        if (mView == null) return;

        JsOperationBean jsOperationBean = new Gson().fromJson(msg, JsOperationBean.class);

        // Nothing happens when parsing yields null, and codes not listed below are ignored.
        if (jsOperationBean == null) {
            return;
        }
        if (jsOperationBean.getCode() == 20) {
            mView.share(jsOperationBean);
        } else if (jsOperationBean.getCode() == 10 || jsOperationBean.getCode() == 15) {
            mView.onPayRequested(jsOperationBean);
        } else if (jsOperationBean.getCode() == 30) {
            mView.goToMain();
        } else if (jsOperationBean.getCode() == 31) {
            mView.reloadOnLogin();
        } else if (jsOperationBean.getCode() == 32) {
            // The page's top value is passed on as the scroll ratio, which the view clamps to
            // 0..1.
            mView.setScrollRatio(jsOperationBean.getTop());
        } else if (jsOperationBean.getCode() == 56) {
            mView.closeWithAnimation();
        } else if (jsOperationBean.getCode() == 57) {
            mView.setPurchaseCourse(jsOperationBean);
        }
    }

    public void setCallBackView(PurchaseView view) {
        mView = view;
    }
}
