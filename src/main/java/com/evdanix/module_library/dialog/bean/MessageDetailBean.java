package com.evdanix.module_library.dialog.bean;

/**
 * One message as the server answers it when it is opened (which also marks it read).
 */
public class MessageDetailBean {
    private int id;
    private int type;
    private String title;
    private String content;
    private String img;
    private String url;
    private String sendTime;
    private int isRead;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
