/*
 * Runs the login landing screen: it plays looping decorative animations and routes to password
 * login, registration, WeChat authorisation or Duia account login. For Duia login, a broadcast
 * receiver is registered on click, and its callback passes the token to the presenter's
 * loadUserInfo. The outcome comes back through onLoginSuccess or onLoginFailure, which saves the
 * token, posts the user and chooses between phone binding, profile entry or loginFinishNotify. A
 * "finish" event from EventHub also closes the screen with result 1000, the same code the success
 * paths set.
 */
package com.evdanix.module_user.login.view;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cc.com.duiaauth.duiaauthlogin.DuiaLoginConfig;
import cc.com.duiaauth.duiaauthlogin.StartDuiaLoginHelper;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.broadcast.DuiAAuthLoginReceiver;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.EventChannel;
import com.evdanix.module_library.i.EventHub;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.manager.BackgroundMusicManager;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.ScreenUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.presenter.UserInfoPresenter;
import com.evdanix.module_user.login.view.contract.UserInfoView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.functions.Consumer;

public class LoginMainActivity extends APresenter<UserInfoPresenter> implements UserInfoView {
    /**
     * Read from the "KEY_TOKEN_EXPIRED" extra and false when absent; onBackPressed uses it to
     * decide whether MainActivity is opened before closing.
     */
    private boolean tokenExpired;
    /**
     * Lifecycle is create in doCreate, start in onResume, pause before leaving via a button, and
     * cancel in onDestroy, so all five must be non-null after doCreate.
     */
    private ObjectAnimator islandAnimator, earthContainerAnimator, starKidAnimator, highQualityAnimator, earthRotateAnimator;
    /**
     * Created in doCreate but registered only when the Duia button is clicked, which is why
     * onDestroy tolerates unregistering a receiver that was never registered.
     */
    private DuiAAuthLoginReceiver loginReceiver;

    @Override
    protected void doCreate() {
        if (getIntent() != null) {
            tokenExpired = getIntent().getBooleanExtra("KEY_TOKEN_EXPIRED", false);
        }


        BackgroundMusicManager.dispatch(12);

        //初始化动画布局
        islandAnimator = AnimationHelper.loopTranslateY(get(R.id.island_container), -30f, 30f, null, 3000);
        earthContainerAnimator = AnimationHelper.loopTranslateY(get(R.id.earth_container), 0, 30f, null, 2000);
        starKidAnimator = AnimationHelper.loopTranslateXAndPingPongY(get(R.id.pop_star_kid), -ScreenUtils.getScreenWidth(this) / 3, 300f, ScreenUtils.getScreenWidth(this) / 3, 300f, null, 10000);
        highQualityAnimator = AnimationHelper.loopTranslateXY(get(R.id.pop_high_quality), -100f, -ScreenUtils.getScreenHeight(this) / 3, -100f, ScreenUtils.getScreenHeight(this) / 3, null, 10000);
        earthRotateAnimator = AnimationHelper.loopRotate(get(R.id.earth), 0, 360f, new LinearInterpolator(), 12000);

        int[] clickViews = {R.id.back, R.id.btn_login, R.id.btn_register, R.id.btn_wechat, R.id.btn_duia};
        setOnClickListener(this, clickViews);
        //登录按钮,注册按钮防连点
        setupPeriodClicks();

        loginReceiver = new DuiAAuthLoginReceiver();
        loginReceiver.setCallback(new DuiAAuthLoginReceiver.LoginCallback() {
            @Override
            public void onSuccess(String token) {
                // Passes this activity as the UserInfoView, so the presenter's result arrives in
                // onLoginSuccess or onLoginFailure below.
                model.loadUserInfo(token, LoginMainActivity.this);
            }

            @Override
            public void onFailure() {
                ToastUtils.showLong(LoginMainActivity.this, "对啊登录失败");
            }
        });
        get(R.id.btn_duia).setVisibility(ServiceParams.getParams().getDuiaLogin() == 1 ? View.VISIBLE : View.INVISIBLE);

        subscribeFinishEvent();

    }

    /**
     * Any other posted object is ignored; only the exact string "finish" triggers the refresh
     * post, result code 1000 and finish.
     */
    private void subscribeFinishEvent() {
        EventHub.getInstance().subscribe(LoginMainActivity.this, new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if ("finish".equals(o)) {
                    EventChannel.getInstance().post("refresh");
                    setResult(1000);
                    finish();
                }
            }
        });
    }

    /**
     * Supplies the root layout and the presenter class for the APresenter base type; the presenter
     * is what doCreate's callback reaches through the model field.
     */
    @Override
    protected ModelProvider<UserInfoPresenter> setModel() {
        return new ModelProvider<UserInfoPresenter>() {
            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_login_main;
            }

            @Override
            public Class<? extends UserInfoPresenter> getModelClass() {
                return UserInfoPresenter.class;
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login, register and back pause the animators first, so they stop while another screen
        // covers this one; onResume starts them again.
        if (R.id.btn_login == id) {  //登录
            pauseAnimations();
            startActivity(new Intent(this, RouterT.getClassByTag("LoginActivity")));
        } else if (R.id.btn_register == id) { //注册
            pauseAnimations();
            startActivity(new Intent(this, RouterT.getClassByTag("LoginRegisterActivity")));
        } else if (R.id.back == id) { //退出
            pauseAnimations();
            onBackPressed();
        } else if (R.id.btn_wechat == id) { //微信登录
            // Without the WeChat app the request cannot be sent, so a toast is shown and nothing
            // else happens.
            if (!ApplicationProxy.getInstance().getIWXAPI().isWXAppInstalled()) {
                ToastUtils.showLong(this, getString(R.string.lib_notice_no_weChat_app));
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The WeChat SDK returns this state value in its authorisation response, letting the
            // response be matched to this request.
            req.state = "diandi_wx_login";
            ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
        } else if (R.id.btn_duia == id) { //对啊登录
            DuiaLoginConfig.api_env = "release";
            StartDuiaLoginHelper.startDuiaLogin(this);
            //注册广播
            loginReceiver.setPendingResult(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DuiaLoginConfig.RECEIVERA_CTION);
            this.registerReceiver(loginReceiver, intentFilter);
        }

    }

    /**
     * Runs on first display as well as on return from the login or register screens that
     * pauseAnimations preceded.
     */
    @Override
    public void onResume() {
        super.onResume();
        islandAnimator.start();
        earthContainerAnimator.start();
        starKidAnimator.start();
        highQualityAnimator.start();
        earthRotateAnimator.start();
    }

    public void pauseAnimations() {
        islandAnimator.pause();
        earthContainerAnimator.pause();
        starKidAnimator.pause();
        highQualityAnimator.pause();
        earthRotateAnimator.pause();
    }

    @Override
    public void onDestroy() {
        islandAnimator.cancel();
        earthContainerAnimator.cancel();
        starKidAnimator.cancel();
        highQualityAnimator.cancel();
        earthRotateAnimator.cancel();
        get(R.id.island_container).clearAnimation();
        get(R.id.earth_container).clearAnimation();
        get(R.id.pop_star_kid).clearAnimation();
        get(R.id.pop_high_quality).clearAnimation();
        get(R.id.earth).clearAnimation();
        // unregisterReceiver throws IllegalArgumentException when the Duia button was never
        // clicked, so that case is swallowed here.
        try {
            unregisterReceiver(loginReceiver);
        } catch (IllegalArgumentException exception) {
            //未注册前解注册
        }
        super.onDestroy();
    }

    private void setupPeriodClicks() {
        periodClick(get(R.id.btn_login), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                pauseAnimations();
                startActivity(new Intent(LoginMainActivity.this, RouterT.getClassByTag("LoginActivity")));
            }
        });
        periodClick(get(R.id.btn_register), 2000, new Consumer<View>() {
            @Override
            public void accept(View view) throws Exception {
                pauseAnimations();
                startActivity(new Intent(LoginMainActivity.this, RouterT.getClassByTag("LoginRegisterActivity")));
            }
        });

    }

    /**
     * The token is saved only when non-empty. Routing order follows: an empty mobile number goes
     * to phone binding with "third_bind"; otherwise a hasBabyInfo of 0 or -1 goes to the profile
     * page; any other value completes the login through loginFinishNotify.
     */
    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        UmengEventTracker.track(this, "duia_login_success_android");
        //提示登录信息
        ToastUtils.showLong(this, "对啊登录成功");
        //缓存当前用户信息
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            UserInfoStore.saveToken(userInfo.getToken());
        }
        UserInfoBus.getInstance().post(userInfo);
        RetrofitHelper.clearCurrentRetrofitInstance();

        if (TextUtils.isEmpty(userInfo.getMobile())) {
//            帐号未绑定手机号，绑定手机页面切换
            Intent intent = new Intent(this, RouterT.getClassByTag("LoginBindOrValidatePhoneActivity"));
            intent.putExtra("bind_or_validate", "third_bind");
            intent.putExtra("need_on_back_press", 1);
            // Result 1000 is set before finishing, matching the code used by the "finish" event
            // path, so the caller sees the same result whichever way login ends.
            setResult(1000);
            startActivity(intent);
            finish();

            return;
        }
        if (userInfo.getHasBabyInfo() == 0 || userInfo.getHasBabyInfo() == -1) {
//            跳转填写个人资料
            Intent intent = new Intent(this, LoginProfileActivity.class);
            intent.putExtra("key_login_or_center", "login");
            setResult(1000);
            startActivity(intent);
            finish();

            return;
        }
        loginFinishNotify();
    }

    @Override
    public void onLoginFailure() {
        ToastUtils.showLong(this, "对啊登录失败");
    }

    @Override
    public void onBackPressed() {

        // The isFinishing check keeps a second back press during closing from starting
        // MainActivity twice.
        if (!isFinishing()) {
            if (tokenExpired) {
                startActivity(new Intent(this, RouterT.getClassByTag("MainActivity")));
                finish();
            } else {
                finish();
            }
        }
    }
}
