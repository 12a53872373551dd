package com.evdanix.module_user.login.view.contract;

import com.evdanix.module_library.bean.UserInfo;

/**
 * Result of the login UserInfoPresenter: the user info after a Duia login, or its failure.
 */
public interface UserInfoView {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailure();
}
