/*
 * Sends phone verification and binding requests for a BindPhoneView and shows the shared resend
 * countdown. Each request RSA-encrypts its phone number or code with ApiCredentials.rsaPublicKey
 * before calling LoginApi, then forwards the outcome to a view callback. The countdown itself
 * lives in LoginManager and is broadcast through CountdownHolder. startCountdown only renders it
 * on a TextView and stopCountdown starts the timer, so a screen can leave and return without
 * losing the remaining seconds.
 */
package com.evdanix.module_user.login.presenter;

import android.content.Context;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.view.contract.BindPhoneView;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;
import static com.uber.autodispose.AutoDispose.autoDisposable;
import static com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from;

public class CodePresenter extends RetrofitModel<LoginApi> {

    public void loadStatus(String mobile, String channel, BindPhoneView bindPhoneView) {
        // The mobile number is encrypted, the loading indicator is off, and the raw integer data
        // of the reply goes to onVerifyResult.
        requestFactory.add(service.verifyMobile(ParentUtils.encryptWithRsa(mobile, ApiCredentials.rsaPublicKey), channel, 1), new Consumer<Result<Integer>>() {
            @Override
            public void accept(Result<Integer> integerResult) {
                bindPhoneView.onVerifyResult(integerResult.getData());
            }
        }).setShowLoading(false).subscribe();
    }

    public void verifyCode(String validateCode, String channel, BindPhoneView bindPhoneView) {
        requestFactory.add(service.bindMobile(ParentUtils.encryptWithRsa(validateCode, ApiCredentials.rsaPublicKey), channel, 1), new Consumer<Result<Void>>() {
            @Override
            public void accept(Result<Void> voidResult) {
                // A reply counts as a successful bind only when its message code is exactly 0; any
                // other code gives false.
                bindPhoneView.onBindResult(voidResult.getMsgCode() == 0);
            }
        }).setShowLoading(false).subscribe();
    }


    public void loginWithCode(String validateCode, String channel, BindPhoneView bindPhoneView) {
        // The token transformer follows the bind with fetchUserInfo, so the view receives the
        // fetched UserInfo; nothing is stored locally here, unlike the login chains in
        // LoginManager.
        requestFactory.add(service.bindMobileByThirdParty(ParentUtils.encryptWithRsa(validateCode, ApiCredentials.rsaPublicKey), channel, 1).compose(UserInfoStore.tokenTransformer(service.fetchUserInfo())), (Consumer<Result<UserInfo>>) result -> deliverUserInfo(bindPhoneView, result)).setShowLoading(false).subscribe();
    }

    private static void deliverUserInfo(BindPhoneView bindPhoneView, Result<UserInfo> result) {
        bindPhoneView.onLoginSuccess(result.getData());
    }

    public void requestBinding(String mobile, BindPhoneView bindPhoneView) {
        // The no-network dialog is suppressed, and a failure calls resetCountdown on the view.
        requestFactory.add(service.fetchValidateCode(ParentUtils.encryptWithRsa(mobile, ApiCredentials.rsaPublicKey), 1), (Consumer<Result<Void>>) result -> deliverSuccess(bindPhoneView, result))
                .setShowNoNetDialog(false).subscribe((Consumer<NetError>) error -> deliverError(bindPhoneView, error));
    }

    private static void deliverSuccess(BindPhoneView bindPhoneView, Result<Void> result) {
        bindPhoneView.onCodeSent();
    }

    private static void deliverError(BindPhoneView bindPhoneView, NetError error) {
        bindPhoneView.resetCountdown();
    }

    /**
     * 显示倒计时
     *
     * @param tvCountdown：倒计时显示的控件
     */
    public void startCountdown(Context context, TextView tvCountdown) {
        // When a countdown is already under way, the button is disabled and the remaining time is
        // shown at once, before the next tick arrives.
        Long countdown = LoginManager.getInstance().getCountdown();
        if (countdown > 0) {
            tvCountdown.setClickable(false);
            tvCountdown.setText(context.getString(R.string.user_validate_countdown_time, LoginManager.getInstance().getCountdown()));
        }
        CountdownHolder.getInstance().getCountdown()
                .onBackpressureLatest()
                .doOnNext(aLong -> {
                    if (tvCountdown.isClickable()) {
                        tvCountdown.setClickable(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(autoDisposable(from((LifecycleOwner) context, ON_DESTROY)))
                .subscribe(aLong -> {
                    // The last tick is 0, which makes the view clickable again and restores the
                    // get-code text.
                    if (aLong != 0) {
                        tvCountdown.setText(context.getString(R.string.user_validate_countdown_time, aLong));
                    } else {
                        tvCountdown.setClickable(true);
                        tvCountdown.setText(context.getString(R.string.user_login_validate_get_code));
                    }
                }, throwable -> {
                });
    }

    /**
     * 开始计时器
     */
    public void stopCountdown() {
        // Starts the 120-second timer in LoginManager; if one is already running, the call has no
        // effect.
        LoginManager.getInstance().startCountdown();
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }

}
