/*
 * Provides the login chains for the whole process and holds the single resend countdown. Each of
 * the three login methods builds a chain on LoginApi: a login or register call, then the token
 * transformer that follows it with fetchUserInfo. The chain then takes the UserInfo out of the
 * Result and stores it, so subscribers receive a UserInfo that is already saved and broadcast.
 * startCountdown runs one timer at a time, pushes each remaining second to the CountdownHolder
 * subject and keeps the latest value for screens that attach late.
 */
package com.evdanix.module_user.login.presenter;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoginManager {
    private volatile static LoginManager instance;
    /**
     * Latest remaining seconds, written by the timer on each tick and read by getCountdown; it
     * stays 0 once a countdown finishes.
     */
    private Long countdown = 0L;
    private io.reactivex.observers.DisposableObserver timer;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public Observable<UserInfo> loginWithCode(LoginApi service,String validateCode, String bindPhone) {
        // Only the first argument is RSA-encrypted, and the chain subscribes on the io scheduler.
        Observable<UserInfo> resultM = service.register(ParentUtils.encryptWithRsa(validateCode, ApiCredentials.rsaPublicKey)
                , bindPhone
                , 1).subscribeOn(Schedulers.io()).compose(UserInfoStore.tokenTransformer(service.fetchUserInfo())).compose(userInfoTransformer()).compose(saveUserInfoTransformer());
        return resultM;
    }

    public Observable<UserInfo> loginByPassword(LoginApi service,String bindPhone, String password) {
        // Here the phone number is encrypted and the password is sent as given.
        Observable<Result<UserInfo>> resultM = service.login(ParentUtils.encryptWithRsa(bindPhone, ApiCredentials.rsaPublicKey), password, 1).compose(UserInfoStore.tokenTransformer(service.fetchUserInfo()));
        Observable<UserInfo> callM = resultM.compose(userInfoTransformer()).compose(saveUserInfoTransformer());
        return callM;
    }

    public Observable<UserInfo> bindAccount(LoginApi service,String bindPhone, String verifyCode) {
        // Here the verify code is sent as given and the phone number is encrypted.
        Observable<Result<UserInfo>> resultM = service.codeLogin(verifyCode, ParentUtils.encryptWithRsa(bindPhone, ApiCredentials.rsaPublicKey), 1).compose(UserInfoStore.tokenTransformer(service.fetchUserInfo()));
        Observable<UserInfo> callM = resultM.compose(userInfoTransformer()).compose(saveUserInfoTransformer());
        return callM;
    }

    /**
     * 对返回的result包装类进行拆分提取
     */
    private static ObservableSource extractUserInfo(Observable loginM) {
        // RxJava's map does not allow a null result, so a Result with null data ends the stream
        // with an error.
        return loginM.map((Function<? super Result<UserInfo>, ? extends UserInfo>) Result::getData);
    }

    private <U extends Result<UserInfo>> ObservableTransformer<U, UserInfo> userInfoTransformer() {
        return loginM -> extractUserInfo(loginM);
    }

    /**
     * 保存收到的用户信息
     */
    private ObservableSource saveUserInfo(Observable m) {
        return m.doOnNext((Consumer<UserInfo>) this::persistUserInfo);
    }

    private <U extends UserInfo> ObservableTransformer<U, U> saveUserInfoTransformer() {
        return m -> saveUserInfo(m);
    }

    private void persistUserInfo(UserInfo userInfo) {
        // A null token leaves the stored token unchanged; the user info is posted either way, and
        // the Retrofit instance is cleared after the token is written.
        if (userInfo.getToken() != null) {
            PreferenceStoreCache.get("").put("token", (Object) userInfo.getToken()).apply();
        }
        UserInfoBus.getInstance().post(userInfo);
        RetrofitHelper.clearCurrentRetrofitInstance();
    }

    /**
     * 开始120秒倒计时，每秒更新并发送剩余秒数
     */
    public void startCountdown() {
        // A second call while the timer runs is ignored, so the countdown never restarts midway.
        if (timer != null && !timer.isDisposed()) {
            return;
        }
        // With no initial delay and 121 ticks, feed runs from 0 to 120 and countdown goes 120,
        // 119, down to 0; after 5 seconds feed is 5 and the value is 115.
        timer = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(121L)
                .map((Function<Long, Long>) feed ->
                        countdown = 120L - feed
                )
                .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        publish((Long) o);
                    }

                    public void publish(Long aLong) {
                        CountdownHolder.getInstance().getCountdownSubject().onNext(aLong);
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the field lets the next startCountdown call build a new timer.
                        timer.dispose();
                        timer = null;
                    }
                });
    }

    public Long getCountdown() {
        return countdown;
    }

    public void setCountdown(Long countdown) {
        this.countdown = countdown;
    }

    public io.reactivex.observers.DisposableObserver getTimer() {
        return timer;
    }

    /**
     * Returns service.updatePassword unchanged and stores nothing.
     */
    Observable<Result<Void>> bindPhone(String catalog, String password, String remark, LoginApi service) {
        Observable<Result<Void>> m = service.updatePassword(catalog, password, remark);
        return m;
    }
}
