package com.evdanix.module_user.login.view.contract;

import com.evdanix.module_library.bean.UserInfo;

/**
 * Results of CodePresenter: code sent or failed, phone verified (with the user id), phone bound,
 * and the login after a third-party account bound its phone.
 */
public interface BindPhoneView {
    void onCodeSent();

    void resetCountdown();

    void onVerifyResult(Integer starkidId);

    void onBindResult(boolean result);

    void onLoginSuccess(UserInfo userInfo);
}
