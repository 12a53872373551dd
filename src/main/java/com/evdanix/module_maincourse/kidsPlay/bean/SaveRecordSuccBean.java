/*
 * Carries one int video id, which stays 0 until it is set.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

/**
 * 配音视频保存接口的响应数据
 */
public class SaveRecordSuccBean {

    private int userVideoId;//userVideoId：视频id

    public int getUserVideoId() {
        return userVideoId;
    }

    public void setUserVideoId(int userVideoId) {
        this.userVideoId = userVideoId;
    }
}
