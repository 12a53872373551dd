package com.evdanix.module_user.login.presenter;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.view.callback.LogoffView;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

import io.reactivex.functions.Consumer;

public class SmsCodePresenter extends RetrofitModel<LoginApi> {

    public void checkBinding(LogoffView logoffView) {
        requestFactory.add(service.fetchValidateCode(ParentUtils.encryptWithRsa(UserInfoStore.getMobile2(), ""), 1), (Consumer<Result<Void>>) result -> deliverSmsSent(logoffView))
                .setShowLoading(false).subscribe((Consumer<NetError>) error -> deliverCheckError(logoffView));
    }

    private static void deliverSmsSent(LogoffView logoffView) {
        logoffView.onChecked();
    }

    private static void deliverCheckError(LogoffView logoffView) {
        logoffView.onCheckError();
    }

    public void sendVoiceCode(String catalog, LogoffView logoffView) {
        requestFactory.add(service.verifyMobileForCancellation(ParentUtils.encryptWithRsa(UserInfoStore.getMobile2(), "")
                , catalog
                , 1)
                , (Consumer<Result<String>>) result -> deliverVoice(logoffView, result))
                .setShowLoading(true).subscribe((Consumer<NetError>) error -> deliverVoiceError(logoffView));
    }

    private static void deliverVoice(LogoffView logoffView, Result<String> result) {
        logoffView.onVoiceCode(result.getData());
    }

    private static void deliverVoiceError(LogoffView logoffView) {
        logoffView.onVoiceError();
    }

    public void requestSmsCode(String catalog, LogoffView logoffView) {
        requestFactory.add(service.cancelAccount(String.valueOf(catalog)), (Consumer<Result<Void>>) result -> deliverSms(logoffView))
                .setShowLoading(true).subscribe((Consumer<NetError>) error -> deliverSmsError(logoffView));
    }

    private static void deliverSms(LogoffView logoffView) {
        logoffView.onSmsSent();
    }

    private static void deliverSmsError(LogoffView logoffView) {
        logoffView.onSmsError();
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }
}
