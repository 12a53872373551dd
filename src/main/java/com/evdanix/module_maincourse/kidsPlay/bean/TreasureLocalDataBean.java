/*
 * Groups the audio-upload details of one unit with the user they belong to; all three values are
 * set once in the constructor and only read after that.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import com.evdanix.module_library.bean.UploadAudioDetail;

import java.util.ArrayList;

/**
 * 宝箱答题结果本地缓存（上传失败时保存，下次进入时补传）
 */
public class TreasureLocalDataBean {
    private int unitId;
    private int userId;
    /**
     * The constructor keeps the list reference it is handed, and the getter returns that same
     * list.
     */
    private ArrayList<UploadAudioDetail> uploadAudioDetails;

    public TreasureLocalDataBean(int unitId, int userId, ArrayList<UploadAudioDetail> uploadAudioDetails) {
        this.unitId = unitId;
        this.userId = userId;
        this.uploadAudioDetails = uploadAudioDetails;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getUserId() {
        return userId;
    }

    public ArrayList<UploadAudioDetail> getUploadAudioDetails() {
        return uploadAudioDetails;
    }
}
