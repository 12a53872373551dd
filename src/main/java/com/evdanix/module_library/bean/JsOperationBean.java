package com.evdanix.module_library.bean;

/**
 * A message a web page posts through the androidCallback bridge: its operation code, and for a
 * share the image to share.
 */
public class JsOperationBean {
    private int code;
    private String type;
    private String imgUrl;

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
