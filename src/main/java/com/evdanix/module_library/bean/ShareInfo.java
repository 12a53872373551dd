package com.evdanix.module_library.bean;

/**
 * One share configuration from getCommonParameter: background image (and the two-card variant),
 * title and subtitle.
 */
public class ShareInfo {
    private String img;
    private String doubleImg;
    private String title;
    private String subtitle;

    public String getImg() {
        return img;
    }

    public String getDoubleImg() {
        return doubleImg;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
