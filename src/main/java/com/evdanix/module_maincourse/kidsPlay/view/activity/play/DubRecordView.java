/*
 * Callbacks a dub recording page implements. Every other method returns void, so isRecording is
 * the only way a caller reads the page's recording state back.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_maincourse.kidsPlay.bean.DubDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.SaveRecordSuccBean;

/**
 * 配音详情：视频下载、录制、上传与保存
 */
public interface DubRecordView {
    /**
     * The video path is passed beside the detail bean rather than inside it.
     */
    void showDubDetail(DubDetailBean detailBean, String videoPath);

    void showLoading();

    void hideLoading();

    void updateVolume(float percent);

    void onCredentialReceived(COSCredentialBean credentialBean);

    void startRecording();

    void stopRecording();

    boolean isRecording();

    void onRecordSaved(SaveRecordSuccBean result);
}
