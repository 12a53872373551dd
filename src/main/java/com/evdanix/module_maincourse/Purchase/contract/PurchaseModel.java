package com.evdanix.module_maincourse.Purchase.contract;

import android.content.Context;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Purchase.api.PurchaseApi;
import com.evdanix.module_maincourse.Purchase.bean.PaySuccessBean;
import com.evdanix.module_maincourse.Purchase.bean.WeChatPayOrder;
import com.evdanix.module_maincourse.Purchase.callback.PurchaseView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.Observable;

/**
 * Payments the purchase page asks for. Code 10 buys a course (orderId is the course), code 15 stars
 * (orderId is the product). WeChat Pay sends the server's order to WeChat, which answers through
 * WeChatPayResult; Alipay asks the server whether the order was paid. Every outcome goes to the
 * page through PurchaseView.handlePayResult.
 */
public class PurchaseModel extends RetrofitModel<PurchaseApi> {
    private static final int STAR_CODE = 15;
    private PurchaseView view;
    private int orderId;
    private int code;

    @Override
    public void init(Context context) {
        super.init(context);
        if (context instanceof PurchaseView) {
            view = (PurchaseView) context;
        }
    }

    @Override
    protected Class<PurchaseApi> createServiceClass() {
        return PurchaseApi.class;
    }

    public void startPayment(int orderId, int code) {
        this.orderId = orderId;
        this.code = code;
        Observable<Result<WeChatPayOrder>> order = code == STAR_CODE ? service.createStarWeChatPay(orderId) : service.createWeChatPay(orderId);
        requestFactory.add(order, result -> {
            WeChatPayOrder payOrder = result.getData();
            payOrder.setPayCode(code);
            PayReq req = new PayReq();
            req.appId = payOrder.getAppId();
            req.partnerId = payOrder.getPartnerId();
            req.prepayId = payOrder.getPrepayId();
            req.packageValue = payOrder.getPackageValue();
            req.nonceStr = payOrder.getNonceStr();
            req.timeStamp = payOrder.getTimeStamp();
            req.sign = payOrder.getSign();
            req.extData = new Gson().toJson(payOrder);
            // Without WeChat the request is not taken and no answer will come.
            if (!ApplicationProxy.getInstance().getIWXAPI().sendReq(req)) {
                view.handlePayResult(orderId, code, false, false);
            }
        }).subscribe(error -> view.handlePayResult(orderId, code, false, false));
    }

    public void startOtherPayment(int orderId, int code) {
        this.orderId = orderId;
        this.code = code;
        if (code == STAR_CODE) {
            requestFactory.add(service.createStarAliPay(orderId), result -> confirm(service.confirmStarAliPay(result.getData().getId())))
                    .subscribe(error -> view.handlePayResult(orderId, code, false, false));
        } else {
            requestFactory.add(service.createAliPay(orderId), result -> confirm(service.confirmAliPay(orderId)))
                    .subscribe(error -> view.handlePayResult(orderId, code, false, false));
        }
    }

    public void checkWeChatPayResult(WeChatPayOrder payOrder) {
        confirm(payOrder.getPayCode() == STAR_CODE ? service.queryStarOrder(payOrder.getId()) : service.confirmWeChatPay(orderId));
    }

    /** The server says whether the order was paid; a refusal means it was not. */
    private void confirm(Observable<Result<PaySuccessBean>> query) {
        requestFactory.add(query, result -> view.handlePayResult(orderId, code, true, false))
                .subscribe(error -> view.handlePayResult(orderId, code, false, false));
    }
}
