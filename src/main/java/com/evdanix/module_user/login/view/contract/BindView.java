package com.evdanix.module_user.login.view.contract;

/**
 * Result of BindPresenter: the password was set.
 */
public interface BindView {
    void onPasswordSet();
}
