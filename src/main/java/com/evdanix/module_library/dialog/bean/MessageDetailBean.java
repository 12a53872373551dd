package com.evdanix.module_library.dialog.bean;

/**
 * One message as the server's getMessage answers it (the server marks it read): type is its kind
 * (0 activity, 1/2/3/5 notices), url the page an activity opens, sendTime "yyyy-MM-dd HH:mm:ss".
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

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getIsRead() {
        return isRead;
    }
}
