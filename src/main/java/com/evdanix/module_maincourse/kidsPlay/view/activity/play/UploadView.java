/*
 * Two required callbacks: onUploadCredential takes a COSCredentialBean, onUploadStart takes no
 * arguments.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_library.bean.COSCredentialBean;

/**
 * 配音结果页的上传凭证
 */
public interface UploadView {
    void onUploadCredential(COSCredentialBean credentialBean);

    void onUploadStart();
}
