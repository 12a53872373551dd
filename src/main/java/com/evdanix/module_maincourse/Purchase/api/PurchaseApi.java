package com.evdanix.module_maincourse.Purchase.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Purchase.bean.AliPayOrder;
import com.evdanix.module_maincourse.Purchase.bean.PaySuccessBean;
import com.evdanix.module_maincourse.Purchase.bean.WeChatPayOrder;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

/**
 * Regular orders go by int orderId and star orders by String orderNo. Star orders are created from
 * a productId. Each create call has a matching success call that confirms payment with the server.
 */
public interface PurchaseApi {
    // 获得微信付款订单
    @e
    @o(a = "/api/starkid/order/weixinPay")
    m<Result<WeChatPayOrder>> createWeChatPay(@c_2(a = "orderId") int orderId);

    // 查询星币单支付结果
    @e
    @o(a = "/api/starkid/star/starOrderQuery")
    m<Result<PaySuccessBean>> queryStarOrder(@c_2(a = "orderNo") String orderId);

    // 微信支付成功
    @e
    @o(a = "/api/starkid/order/weixinPaySuccess")
    m<Result<PaySuccessBean>> confirmWeChatPay(@c_2(a = "orderId") int orderId);

    // 支付宝支付成功
    @e
    @o(a = "/api/starkid/star/zhifubaoStarPaySuccess")
    m<Result<PaySuccessBean>> confirmStarAliPay(@c_2(a = "orderNo") String orderId);

    // 获取微信星币单订单
    @e
    @o(a = "/api/starkid/star/starAndWechatPay")
    m<Result<WeChatPayOrder>> createStarWeChatPay(@c_2(a = "productId") int productId);

    // 获得支付宝订单
    @e
    @o(a = "/api/starkid/order/zhifubaoPay")
    m<Result<AliPayOrder>> createAliPay(@c_2(a = "orderId") int orderId);

    // 支付宝支付成功
    @e
    @o(a = "/api/starkid/order/zhifubaoPaySuccess")
    m<Result<PaySuccessBean>> confirmAliPay(@c_2(a = "orderId") int orderId);

    // 获取支付宝星币单订单
    @e
    @o(a = "/api/starkid/star/zhifubaoStarPay")
    m<Result<AliPayOrder>> createStarAliPay(@c_2(a = "productId") int productId);
}
