/*
 * Web view that passes loading events and page messages to a PartnerShareView set through
 * setCallBackView. Until that view is set, every event is dropped. Messages from the page arrive
 * as JSON, are parsed into a JsOperationBean and routed by their code to one view method.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.evdanix.module_library.base.BaseWebView;
import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.starkid.view.callback.PartnerShareView;
import com.google.gson.Gson;

public class PartnerPlanWebView extends BaseWebView {
    private static final String TAG = "PartnerPlanWebView";
    /* 视图回调 */
    private PartnerShareView mView;

    public PartnerPlanWebView(Context context) {
        super(context);
    }

    public PartnerPlanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartnerPlanWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWebLoadingStarted() {
        if (mView != null) mView.onLoadingStarted();
    }

    @Override
    protected void onWebLoadingFinished(Boolean success) {
        if (mView != null) mView.onLoadingFinished(success.booleanValue());
    }

    @Override
    protected void onWebLoadingError() {
        if (mView != null) mView.onLoadingError();
    }


    @Override
    protected void onPostMessage(String msg) {
        // Returning before parsing means no log and no Gson work when no view listens.
        if (mView == null) return;
        Log.i(TAG, "postMessage: " + msg);
        JsOperationBean bean = new Gson().fromJson(msg, JsOperationBean.class);
        if (bean == null) return;
        // 按页面传来的操作码分发
        if (bean.getCode() == 90) {
            // Codes 90, 20, 30, 91 and 92 each map to one method, and only 20 passes the parsed
            // bean along. Any other code is ignored.
            mView.onJsCode90();
        } else if (bean.getCode() == 20) {
            mView.onJsCode20(bean);
        } else if (bean.getCode() == 30) {
            mView.onJsCode30();
        } else if (bean.getCode() == 91) {
            mView.onJsCode91();
        } else if (bean.getCode() == 92) {
            mView.onJsCode92();
        }
    }

    public void setCallBackView(PartnerShareView view) {
        mView = view;
    }

}
