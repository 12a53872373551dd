/*
 * Runs the account cancellation steps for a LogoffView. The verification steps use the mobile
 * number from UserInfoStore, RSA-encrypted. Each method sends one LoginApi request and maps
 * success and failure to a view callback each.
 */
package com.evdanix.module_user.login.presenter;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.view.contract.LogoffView;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

import io.reactivex.functions.Consumer;

public class SmsCodePresenter extends RetrofitModel<LoginApi> {

    public void checkBinding(LogoffView logoffView) {
        // No loading indicator; a failure resets the view's countdown so another code can be
        // requested.
        requestFactory.add(service.fetchValidateCode(ParentUtils.encryptWithRsa(UserInfoStore.getMobile(), ApiCredentials.rsaPublicKey), 1), (Consumer<Result<Void>>) result -> deliverSmsSent(logoffView))
                .setShowLoading(false).subscribe((Consumer<NetError>) error -> deliverCheckError(logoffView));
    }

    private static void deliverSmsSent(LogoffView logoffView) {
        logoffView.showSendSuccess();
    }

    private static void deliverCheckError(LogoffView logoffView) {
        logoffView.resetCountDown();
    }

    public void sendVoiceCode(String catalog, LogoffView logoffView) {
        // Shows loading; the string data of a successful reply goes to onVerifyPassed, and any
        // failure calls onCancel.
        requestFactory.add(service.verifyMobileForCancellation(ParentUtils.encryptWithRsa(UserInfoStore.getMobile(), ApiCredentials.rsaPublicKey)
                , catalog
                , 1)
                , (Consumer<Result<String>>) result -> deliverVoice(logoffView, result))
                .setShowLoading(true).subscribe((Consumer<NetError>) error -> deliverVoiceError(logoffView));
    }

    private static void deliverVoice(LogoffView logoffView, Result<String> result) {
        logoffView.onVerifyPassed(result.getData());
    }

    private static void deliverVoiceError(LogoffView logoffView) {
        logoffView.onCancel();
    }

    public void requestSmsCode(String catalog, LogoffView logoffView) {
        // String.valueOf turns a null catalog into the text "null" instead of passing null;
        // success shows the logoff result and a failure calls onStepFinished.
        requestFactory.add(service.cancelAccount(String.valueOf(catalog)), (Consumer<Result<Void>>) result -> deliverSms(logoffView))
                .setShowLoading(true).subscribe((Consumer<NetError>) error -> deliverSmsError(logoffView));
    }

    private static void deliverSms(LogoffView logoffView) {
        logoffView.showLogoffResult();
    }

    private static void deliverSmsError(LogoffView logoffView) {
        logoffView.onStepFinished();
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }
}
