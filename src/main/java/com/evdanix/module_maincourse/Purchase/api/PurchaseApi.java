/*
 * Declares Retrofit form-encoded POST endpoints for three jobs: creating WeChat or Alipay payment
 * orders, confirming a payment, and querying a star order. Orders are created for a course order
 * by orderId or for a star product by productId. Each call returns an RxJava Observable of the
 * module's Result wrapper, holding either the created order or a PaySuccessBean.
 */
package com.evdanix.module_maincourse.Purchase.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Purchase.bean.AliPayOrder;
import com.evdanix.module_maincourse.Purchase.bean.PaySuccessBean;
import com.evdanix.module_maincourse.Purchase.bean.WeChatPayOrder;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import io.reactivex.Observable;

/**
 * The String parameters named orderId are sent under the form field orderNo, while the int
 * parameters go out as orderId or productId.
 */
public interface PurchaseApi {
    // 获得微信付款订单
    @FormUrlEncoded
    @POST("/api/starkid/order/weixinPay")
    Observable<Result<WeChatPayOrder>> createWeChatPay(@Field("orderId") int orderId);

    // 查询星币单支付结果
    @FormUrlEncoded
    @POST("/api/starkid/star/starOrderQuery")
    Observable<Result<PaySuccessBean>> queryStarOrder(@Field("orderNo") String orderId);

    // 微信支付成功
    @FormUrlEncoded
    @POST("/api/starkid/order/weixinPaySuccess")
    Observable<Result<PaySuccessBean>> confirmWeChatPay(@Field("orderId") int orderId);

    // 支付宝支付成功
    @FormUrlEncoded
    @POST("/api/starkid/star/zhifubaoStarPaySuccess")
    Observable<Result<PaySuccessBean>> confirmStarAliPay(@Field("orderNo") String orderId);

    // 获取微信星币单订单
    @FormUrlEncoded
    @POST("/api/starkid/star/starAndWechatPay")
    Observable<Result<WeChatPayOrder>> createStarWeChatPay(@Field("productId") int productId);

    // 获得支付宝订单
    @FormUrlEncoded
    @POST("/api/starkid/order/zhifubaoPay")
    Observable<Result<AliPayOrder>> createAliPay(@Field("orderId") int orderId);

    // 支付宝支付成功
    @FormUrlEncoded
    @POST("/api/starkid/order/zhifubaoPaySuccess")
    Observable<Result<PaySuccessBean>> confirmAliPay(@Field("orderId") int orderId);

    // 获取支付宝星币单订单
    @FormUrlEncoded
    @POST("/api/starkid/star/zhifubaoStarPay")
    Observable<Result<AliPayOrder>> createStarAliPay(@Field("productId") int productId);
}
