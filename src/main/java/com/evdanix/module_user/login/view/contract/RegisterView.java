package com.evdanix.module_user.login.view.contract;

/**
 * Results of CountdownPresenter: logged in with the code, code sent, code request failed.
 */
public interface RegisterView {
    void goToSettingPassword();

    void showCodeSentToast();

    void resetCountdown();
}
