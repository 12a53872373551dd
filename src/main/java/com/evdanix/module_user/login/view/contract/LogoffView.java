package com.evdanix.module_user.login.view.contract;

/**
 * Results of SmsCodePresenter: the code was sent or not, the phone check passed with its
 * cancellation code or failed, and the account was cancelled or not.
 */
public interface LogoffView {
    void showSendSuccess();

    void resetCountDown();

    void onVerifyPassed(String code);

    void onCancel();

    void showLogoffResult();

    void onStepFinished();
}
