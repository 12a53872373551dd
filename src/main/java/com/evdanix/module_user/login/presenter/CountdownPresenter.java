/*
 * Handles registration by verification code for a RegisterView and shows the shared countdown.
 * verifyAndLogin delegates to LoginManager.loginWithCode, which also stores the returned user
 * info, and then moves the view to password setup. sendVerifyCode asks for a code for an
 * RSA-encrypted mobile number. startCountdown renders the LoginManager timer from CountdownHolder
 * on a TextView, and stopCountdown starts that timer.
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
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.view.contract.RegisterView;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import static androidx.lifecycle.Lifecycle.Event.ON_DESTROY;
import static com.uber.autodispose.AutoDispose.autoDisposable;
import static com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from;

public class CountdownPresenter extends RetrofitModel<LoginApi> {

    public void verifyAndLogin(String catalog, String verifyCode, RegisterView registerView) {
        // deliverSuccess does not use the UserInfo emitted after login; it only moves the view to
        // password setup.
        requestFactory.add(LoginManager.getInstance().loginWithCode(service, catalog, verifyCode)
                , (Consumer<UserInfo>) info -> deliverSuccess(registerView, info))
                .subscribe();
    }

    private static void deliverSuccess(RegisterView registerView, UserInfo info) {
        registerView.goToSettingPassword();
    }

    public void sendVerifyCode(String mobile, RegisterView registerView) {
        requestFactory.add(service.fetchValidateCode(ParentUtils.encryptWithRsa(mobile, ApiCredentials.rsaPublicKey), 1), (Consumer<Result<Void>>) result -> deliverCodeAnswer(registerView))
                .setShowNoNetDialog(false).subscribe((Consumer<NetError>) error->deliverCodeProblem(registerView));
    }

    private static void deliverCodeAnswer(RegisterView registerView) {
        registerView.showCodeSentToast();
    }

    private static void deliverCodeProblem(RegisterView registerView) {
        registerView.resetCountdown();
    }


    /**
     * 显示倒计时
     *
     * @param tvCountdown：倒计时显示的控件
     */
    public void startCountdown(Context context, TextView tvCountdown) {
        Long countdown = LoginManager.getInstance().getCountdown();
        // When the timer is already counting, the button is disabled and the remaining seconds are
        // shown at once rather than at the next tick.
        if (countdown > 0) {
            tvCountdown.setClickable(false);
            tvCountdown.setText(context.getString(R.string.user_validate_countdown_time, LoginManager.getInstance().getCountdown()));
        }
        CountdownHolder.getInstance().getCountdown()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    if (tvCountdown.isClickable()) {
                        tvCountdown.setClickable(false);
                    }
                })
                .as(autoDisposable(from((LifecycleOwner) context, ON_DESTROY)))
                .subscribe(aLong -> {
                    // Ticks run from 120 down to 0; at 0 the button becomes clickable again and
                    // shows the get-code text.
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
        // Does nothing when LoginManager already has a running timer.
        LoginManager.getInstance().startCountdown();
    }

    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }


}
