/*
 * Sends a password update through LoginManager.bindPhone, which returns service.updatePassword
 * unchanged, and tells the BindView when it succeeds.
 */
package com.evdanix.module_user.login.presenter;

import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.view.contract.BindView;

import io.reactivex.functions.Consumer;

public class BindPresenter extends RetrofitModel<LoginApi> {


    /**
     * catalog, password and remark are sent as given, with no encryption here.
     */
    public void submitBinding(String catalog, String password, String remark, BindView bindView) {
        requestFactory.add(LoginManager.getInstance().bindPhone(catalog, password, remark, service)
                , (Consumer<Result<Void>>) result -> deliverSuccess(bindView))
                .subscribe((Consumer<NetError>) BindPresenter::deliverError);
    }

    /**
     * Failures end here and do nothing, so the view gets no callback when the update fails.
     */
    private static void deliverError(NetError netError) {

    }

    private static void deliverSuccess(BindView bindView) {
        bindView.onPasswordSet();
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }
}
