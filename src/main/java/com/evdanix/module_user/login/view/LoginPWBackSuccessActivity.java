/*
 * Shows a success screen after a phone bind or a password change or setup, with the title chosen
 * from the "BindPhoneOrChangePassword" extra. A Lottie animation plays. Once its progress reaches
 * 0.98, the screen either closes or, for "login_bind", continues into profile entry or completes
 * login.
 */
package com.evdanix.module_user.login.view;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.presenter.LoginInitializer;

public class LoginPWBackSuccessActivity extends APresenter<LoginInitializer> {

    /**
     * Defaults to "BindPhone" when the extra is missing. If getIntent() were null it would stay
     * null, so no title branch and no auto-close branch would match.
     */
    private String bindType;
    /**
     * Update callbacks keep firing above 0.98, so this flag makes the "login_bind" navigation run
     * only once.
     */
    private boolean loginBindHandled;

    @Override
    protected ModelProvider<LoginInitializer> setModel() {
        return new ModelProvider<LoginInitializer>() {
            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_pw_back_success;
            }

            @Override
            public Class<? extends LoginInitializer> getModelClass() {
                return LoginInitializer.class;
            }
        };
    }

    @Override
    protected void doCreate() {
        AppCompatTextView pTextView = get(R.id.pw_back_title);
        LottieAnimationView anim_pw_back = get(R.id.anim_pw_back);

        LottieUtils.playLottie(anim_pw_back);

        if (getIntent() != null) {
            bindType = getIntent().getStringExtra("BindPhoneOrChangePassword");
            if (bindType == null) {//默认设成绑定手机
                bindType = "BindPhone";
            }
        }

        // Values other than the five listed leave the layout's default title text.
        if ("BindPhone".equals(bindType) || "login_bind".equals(bindType)) {
            pTextView.setText(getText(R.string.user_login_bind_phone_success_title));
        } else if ("ChangePassword".equals(bindType) || "forget_password".equals(bindType)) {
            pTextView.setText(getText(R.string.user_login_pw_update_success_title));
        } else if ("first_setting_password".equals(bindType)) {
            pTextView.setText(getText(R.string.user_login_pw_setting_success_title));
        }

        anim_pw_back.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Lottie reports progress from 0 to 1. For example, with "forget_password" a
                // callback at 0.985 passes the check and finishes. "ChangePassword" only sets the
                // title and matches neither branch, so that screen stays open until closed another
                // way.
                float animatedValue = (float) animation.getAnimatedValue();
                if (("BindPhone".equals(bindType) || "forget_password".equals(bindType)
                        || "first_setting_password".equals(bindType)) && animatedValue >= 0.98) {
                    finish();
                } else if ("login_bind".equals(bindType) && animatedValue >= 0.98 && !loginBindHandled) {
                    loginBindHandled = true;
                    // Uses the same rule as LoginMainActivity: a hasBabyInfo of 0 or -1 means the
                    // profile is unfilled, so the profile page opens with "login" as its source.
                    if (UserInfoStore.getHasBabyInfo() == 0 || UserInfoStore.getHasBabyInfo() == -1) {//0或-1没有填写个人资料，则跳转填写个人资料页面，否则登录成功
                        //跳转填写个人资料
                        Intent intent = new Intent(LoginPWBackSuccessActivity.this, LoginProfileActivity.class);
                        intent.putExtra("key_login_or_center", "login");
                        startActivity(intent);
                        finish();
                    } else {
                        //登录成功
                        loginFinishNotify();
                    }
                }
            }
        });

    }

    /**
     * Left empty because this screen acts only on animation progress, not on clicks.
     */
    @Override
    public void onClick(View v) {

    }
}
