package com.evdanix.module_maincourse.kidsPlay.bean;

import com.google.a.a.c_2;

/**
 * 配音列表项
 */
public class DubListItemBean {
    /**
     * id is a String here, unlike the int id of DubDetailBean and the int userVideoId below, so
     * compare ids as strings. Each annotation repeats its field name, so renaming a field leaves
     * the key unchanged.
     */
    @c_2(a = "id")
    private String id;
    @c_2(a = "recordVideo")
    private String recordVideo;
    @c_2(a = "title")
    private String title;
    @c_2(a = "videoCover")
    private String videoCover;
    @c_2(a = "userVideoId")
    private int userVideoId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecordVideo() {
        return recordVideo;
    }

    public void setRecordVideo(String recordVideo) {
        this.recordVideo = recordVideo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public int getUserVideoId() {
        return userVideoId;
    }

    public void setUserVideoId(int userVideoId) {
        this.userVideoId = userVideoId;
    }

}
