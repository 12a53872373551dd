package com.evdanix.module_library.bean;

/**
 * A message a web page posts through the androidCallback bridge: its operation code, and for a
 * share the image to share; on the purchase page also the share page, the order to pay, the
 * keyboard scroll ratio and the course bought.
 */
public class JsOperationBean {
    private int code;
    private int type;
    private String imgUrl;
    private String url;
    private String title;
    private String desc;
    private int orderId;
    private float top;
    private PurchaseCourse purchaseCourse;

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getOrderId() {
        return orderId;
    }

    public float getTop() {
        return top;
    }

    public PurchaseCourse getPurchaseCourse() {
        return purchaseCourse;
    }

    /** The course the purchase page sells (code 57); isExperience 1 for the trial course. */
    public static class PurchaseCourse {
        private int isExperience;

        public int getIsExperience() {
            return isExperience;
        }
    }
}
