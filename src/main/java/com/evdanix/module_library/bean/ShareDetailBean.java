package com.evdanix.module_library.bean;

/**
 * The share content getAppShare answers for one share type.
 */
public class ShareDetailBean {
    private String imgUrl;
    private String title;
    private String content;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
