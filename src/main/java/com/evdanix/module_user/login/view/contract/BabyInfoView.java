package com.evdanix.module_user.login.view.contract;

import com.evdanix.module_library.bean.ImageUpLoadResult;

/**
 * Results of BabyInfoPresenter: the avatar upload and the saved baby profile.
 */
public interface BabyInfoView {
    void onAvatarUploaded(String path, ImageUpLoadResult result);

    void onAvatarUploadFailed();

    void onBabyInfoSaved(String name, String birthday, String sex, Integer sexValue, String mate);
}
