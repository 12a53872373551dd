/*
 * Callbacks that UserInfoPresenter uses for cancellation status and bind/unbind results; each
 * boolean is true only for message code 0.
 */
package com.evdanix.module_user.parentcenter.contract2;

import com.evdanix.module_user.parentcenter.Bean.WithCancellationBean;

public interface AccountBindView {
        void showCancellation(WithCancellationBean bean);
        void onWxBindResult(boolean bindSuccess);
        void onBindResult(boolean bindSuccess, String account);
        void onUnbindResult(boolean bindSuccess);
}
