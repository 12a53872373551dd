/*
 * Holds a play's progress for local caching: the play id, the wrong and star counts, a user id and
 * a list of upload audio details. The constructor fills every field, and the list getter creates
 * an empty list on demand.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import com.evdanix.module_library.bean.UploadAudioDetail;

import java.util.ArrayList;

/**
 * 玩法开始接口本地缓存数据bean
 */
public class PracticeLocalDataBean  {
    private int unitPlayId;//玩法开始接口的ID
    private int wrongCount;//答错次数
    private int starCount;//获得的星星数
    private int userId;//用户是否登录，0：未登录
    private ArrayList<UploadAudioDetail> uploadAudioDetails = null;

    /**
     * Keeps the list passed in by reference, so later changes the caller makes to it show in this
     * bean; null is accepted and handled by the getter.
     */
    public PracticeLocalDataBean(int unitPlayId, int wrongCount, int starCount, int userId, ArrayList<UploadAudioDetail> uploadAudioDetails) {
        this.unitPlayId = unitPlayId;
        this.wrongCount = wrongCount;
        this.starCount = starCount;
        this.userId = userId;
        this.uploadAudioDetails = uploadAudioDetails;
    }

    public int getUnitPlayId() {
        return unitPlayId;
    }

    public void setUnitPlayId(int unitPlayId) {
        this.unitPlayId = unitPlayId;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public ArrayList<UploadAudioDetail> getUploadAudioDetails() {
        // A null list is replaced by a new empty one that is stored, so anything callers add to
        // the returned list stays in the bean.
        if (uploadAudioDetails == null) {
            uploadAudioDetails = new ArrayList<>();
        }
        return uploadAudioDetails;
    }

    public void setUploadAudioDetails(ArrayList<UploadAudioDetail> uploadAudioDetails) {
        this.uploadAudioDetails = uploadAudioDetails;
    }

}
