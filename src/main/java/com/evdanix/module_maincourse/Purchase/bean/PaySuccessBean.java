/*
 * Holds the level and order ids returned for a confirmed payment.
 */
package com.evdanix.module_maincourse.Purchase.bean;

public class PaySuccessBean {
    private Integer levelId;
    private int orderId;

    public Integer getLevelId() {
        // A missing levelId reads as 0, so callers never receive null.
        return levelId == null ? 0 : levelId;
    }

    public void setLevelId(Integer levelId) {
        this.levelId = levelId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}
