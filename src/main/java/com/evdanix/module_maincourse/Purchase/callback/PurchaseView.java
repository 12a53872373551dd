package com.evdanix.module_maincourse.Purchase.callback;

import com.evdanix.module_library.bean.JsOperationBean;

// 购课相关页面接口
public interface PurchaseView {
    // 点准备好了返回首页
    void goToMain();

    // 根据传过来的高度来设置滚动
    void setScrollRatio(float height);

    // 跳转登录
    void reloadOnLogin();

    // 关闭当前页面
    void closeWithAnimation();

    // 开始加载
    void showLoading();

    // 加载完成
    void onPageLoaded(boolean isError);

    // 加载失败显示
    void showNetError();

    // 分享
    void share(JsOperationBean bean);

    // 请求支付
    void onPayRequested(JsOperationBean bean);

    // 支付结果
    void handlePayResult(int payId, int payCode, boolean isSuccess, boolean isDuiaPay);

    // 支付失败
    void notifyPayFailed(int payCode);

    // 接收课程信息
    void setPurchaseCourse(JsOperationBean bean);
}
