/*
 * Runs user-account requests over ParentApi: it refreshes the user profile onto UserInfoBus and
 * sends bind, unbind and cancellation requests whose outcomes go to an AccountBindView or a
 * DataLoader. Success is judged by a message code of 0. Where an error consumer reports anything,
 * a network error reaches the caller as false. refreshUserInfo posts to the bus on every outcome,
 * falling back to the stored user info when the server gives nothing.
 */
package com.evdanix.module_user.parentcenter.contract;

import android.util.Log;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.parentcenter.Bean.WithCancellationBean;
import com.evdanix.module_user.parentcenter.contract2.AccountBindView;
import com.evdanix.module_user.parentcenter.eyeprotect.ParentApi;

import io.reactivex.functions.Consumer;

public class UserInfoPresenter extends RetrofitModel<ParentApi> {
    @Override
    protected Class<ParentApi> createServiceClass() {
        return ParentApi.class;
    }

    public void refreshUserInfo() {
        requestFactory.add(service.getUserInfo(), new Consumer<Result<UserInfo>>() {
            @Override
            public void accept(Result<UserInfo> res) {
                UserInfo userInfo = res.getData();
                if (userInfo != null) {
                    Log.i("refresh user data", "model--->" + userInfo.getHasPassword());
                    // The locally stored token is copied onto the fresh profile before posting, so
                    // subscribers keep the current session token rather than whatever the response
                    // carried.
                    userInfo.setToken(UserInfoStore.getToken());
                    UserInfoBus.getInstance().post(userInfo);
                } else {
                    // With no data in the response, the cached UserInfoStore copy is posted
                    // instead, so bus subscribers still receive a value.
                    UserInfoBus.getInstance().post(UserInfoStore.getUserInfo());
                }
            }
        }).setShowLoading(false).setShowNoNetDialog(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
                UserInfoBus.getInstance().post(UserInfoStore.getUserInfo());
            }
        });
    }

    public void checkBindStatus(final DataLoader<Boolean> loader) {
        requestFactory.add(service.exit(), new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> res) {
                // Sends service.exit() and reports true only when msgCode equals 0; a network
                // error produces no loader call at all.
                loader.loadData(res.getMsgCode() == 0);
            }
        }).setShowLoading(true).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
            }
        });
    }

    // 注销
    public void loadCancellation(final AccountBindView view) {
        requestFactory.add(service.isCancellation(), new Consumer<Result<WithCancellationBean>>() {
            @Override
            public void accept(Result<WithCancellationBean> res) {
                // The data is passed through even when null, and errors give the view no callback.
                view.showCancellation(res.getData());
            }
        }).setShowLoading(true).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
            }
        });
    }

    // 绑定/解绑 微信
    public void bindWechat(final AccountBindView view) {
        // Uses the same endpoint as account binding, with an empty account, second argument 0 and
        // the "wx" type. The result is true only for message code 0, and a network error reports
        // false.
        requestFactory.add(service.bindOrUnbindAccount("", 0, "wx"), new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> res) {
                view.onWxBindResult(res.getMsgCode() == 0);

            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
                    view.onWxBindResult(false);
            }
        });
    }

    // 绑定账号
    public void bindAccount(final String account, final AccountBindView view) {
        requestFactory.add(service.bindOrUnbindAccount(account, 1, "duia"), new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> res) {
                // The account is echoed back with the result, on success and on error alike, so
                // the view knows which account the outcome refers to.
                view.onBindResult(res.getMsgCode() == 0, account);
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
                    view.onBindResult(false, account);
            }
        });
    }

    //解绑账号
    public void unbindAccount(final AccountBindView view) {
        // Same call as bindAccount but with an empty account and second argument 0; as with
        // binding, msgCode 0 means success.
        requestFactory.add(service.bindOrUnbindAccount("", 0, "duia"), new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> res) {
                view.onUnbindResult(res.getMsgCode() == 0);
            }
        }).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
                    view.onUnbindResult(false);
            }
        });
    }
}
