/*
 * Describes one entry of a dubbing list with two ids, a recorded video string, a title and a
 * cover, and Gson annotations map each field to a JSON key of the same name.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 配音列表项
 */
public class DubListItemBean {
    /**
     * The id is a String here while userVideoId is an int, so the two ids cannot be swapped
     * without conversion.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("recordVideo")
    private String recordVideo;
    @SerializedName("title")
    private String title;
    @SerializedName("videoCover")
    private String videoCover;
    @SerializedName("userVideoId")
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
