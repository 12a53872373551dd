/*
 * Exchanges a token for the user's profile: duiaLogin is followed by fetchUserInfo through the
 * token transformer. The view then gets either onLoginSuccess with the fetched UserInfo or
 * onLoginFailure, and nothing is saved locally here.
 */
package com.evdanix.module_user.login.presenter;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.view.contract.UserInfoView;

import io.reactivex.functions.Consumer;

/**
 * 获取个人信息的类
 */

public class UserInfoPresenter extends RetrofitModel<LoginApi> {

    public void loadUserInfo(String token, UserInfoView userInfoView) {
        // A failure in either the login call or the follow-up fetch goes to deliverError.
        requestFactory.add(service.duiaLogin(token).compose(UserInfoStore.tokenTransformer(service.fetchUserInfo())), (Consumer<Result<UserInfo>>) result -> deliverUserInfo(userInfoView, result)
        ).subscribe((Consumer<NetError>) error -> deliverError(userInfoView, error));
    }

    private static void deliverUserInfo(UserInfoView userInfoView, Result<UserInfo> result) {
        // Only the data of the Result reaches the view; its message code is not checked.
        userInfoView.onLoginSuccess(result.getData());
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }

    private static void deliverError(UserInfoView userInfoView, NetError error) {
        userInfoView.onLoginFailure();
    }
}
