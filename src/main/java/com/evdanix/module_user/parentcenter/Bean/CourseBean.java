/*
 * Holds one course entry as plain mutable fields, each with a getter and a setter; nothing is
 * validated or defaulted, so unset strings read as null and unset numbers read as 0.
 */
package com.evdanix.module_user.parentcenter.Bean;

public class CourseBean {

    private String img;
    private String name;
    /**
     * videoUrl and videoBakUrl are independent strings; nothing here links them or falls back from
     * one to the other.
     */
    private String videoUrl;
    private String videoBakUrl;
    private int videoTime;
    private int unitId;
    /**
     * isCollection is an int, not a boolean, and its values are not interpreted here.
     */
    private int isCollection;
    private int playTime;
    private int objectId;

    /**
     * CourseAdapter passes this value to GlideUtil as the source of the preview image, with a
     * placeholder drawable.
     */
    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoBakUrl() {
        return videoBakUrl;
    }

    public void setVideoBakUrl(String videoBakUrl) {
        this.videoBakUrl = videoBakUrl;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }
}
