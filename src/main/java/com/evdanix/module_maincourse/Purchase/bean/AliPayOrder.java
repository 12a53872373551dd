package com.evdanix.module_maincourse.Purchase.bean;

/**
 * An Alipay order the server made: the order id and the signed order string for the Alipay app.
 */
public class AliPayOrder {
    private String id;
    private String orderInfo;

    public String getId() {
        return id;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
