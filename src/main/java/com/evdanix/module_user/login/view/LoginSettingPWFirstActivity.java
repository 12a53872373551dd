/*
 * Shows the first-time password screen, used after registration or from an inner entry. The
 * isShowBackBtn extra chooses between a back arrow with a left title and a centered title with
 * back blocked. Two watchers store the typed passwords, and the next button validates them,
 * appends a timestamp, RSA-encrypts them, and sends them to submitBinding under the stored user
 * id. onPasswordSet then publishes the updated UserInfo and routes to a success screen, the
 * profile screen, or loginFinishNotify depending on the entry path and the stored baby-info flag.
 */
package com.evdanix.module_user.login.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.RsaUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.presenter.BindPresenter;
import com.evdanix.module_user.login.view.contract.BindView;

import java.security.GeneralSecurityException;

import io.reactivex.functions.Consumer;

public class LoginSettingPWFirstActivity extends APresenter<BindPresenter> implements BindView {

    private CharSequence newPw;
    private CharSequence pwAgain;

    /**
     * Defaults to true when the extra is missing. It keeps Java's default false only if there is
     * no intent at all. False means the screen came from registration.
     */
    private boolean showBackBtn;
    /**
     * Read from msg_code. LoginRegisterActivity.goToSettingPassword puts no such extra, so on that
     * path it is null.
     */
    private String msgCode;

    @Override
    protected void doCreate() {
        if (getIntent() != null) {
            showBackBtn = getIntent().getBooleanExtra("isShowBackBtn", true);
            msgCode = getIntent().getStringExtra("msg_code");
        }
        // The back arrow and the left title are shown together, or the centered title replaces
        // both. This matches onBackPressed, which only lets back through when the arrow is shown.
        if (showBackBtn) {
            get(R.id.back).setVisibility(View.VISIBLE);
            get(R.id.title_left).setVisibility(View.VISIBLE);
            get(R.id.title_center).setVisibility(View.GONE);
        } else {
            get(R.id.back).setVisibility(View.GONE);
            get(R.id.title_left).setVisibility(View.GONE);
            get(R.id.title_center).setVisibility(View.VISIBLE);
        }
        setOnClickListener(this, new int[]{R.id.back});
        watchInput((EditText) get(R.id.edit_new_pw), true);
        watchInput((EditText) get(R.id.edit_pw_again), false);
        bindNextButton();

        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                if (get(R.id.edit_new_pw).isFocusable()) {
                    ((EditText) get(R.id.edit_new_pw)).setCursorVisible(true);
                }
                if (get(R.id.edit_pw_again).isFocusable()) {
                    ((EditText) get(R.id.edit_pw_again)).setCursorVisible(true);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (((EditText) get(R.id.edit_new_pw)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_new_pw)).setCursorVisible(false);
                }
                if (((EditText) get(R.id.edit_pw_again)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_pw_again)).setCursorVisible(false);
                }

                updateButtonState();
            }
        });
    }

    @Override
    protected ModelProvider<BindPresenter> setModel() {
        return new ModelProvider<BindPresenter>() {
            @Override
            public Class<? extends BindPresenter> getModelClass() {
                return BindPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_login_setting_pw_first;
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.back == id) {
            onBackPressed();
        }
    }

    private void watchInput(EditText editText, boolean isNewPw) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isNewPw) {
                    newPw = s;
                } else {
                    pwAgain = s;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindNextButton() {
        // Unlike LoginSettingPWActivity, the button here is btn_next, and updateButtonState
        // restyles it.
        periodClick(get(R.id.btn_next), 2000, new Consumer() {
            @Override
            public void accept(Object aVoid) throws Exception {
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        // Both entries must pass the format check, and the contents must then match. Either
        // failure stops with its own toast before any encryption.
        if (!InputValidator.isValidPassword(newPw)
                || !InputValidator.isValidPassword(pwAgain)) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_setting_password_input_error));
            return;
        }

        if (!String.valueOf(newPw)
                .equals(String.valueOf(pwAgain))) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_setting_password_not_same));
            return;
        }

        try {
            // The password is sent as password plus the millisecond timestamp, so "abc123" at
            // 1234567890123 becomes "abc1231234567890123" before encryption.
            String password = newPw + String.valueOf(System.currentTimeMillis());
            String encryptPw = RsaUtils.encryptByPublicKey(password, ApiCredentials.rsaPublicKey);
            // The user id comes from UserInfoStore rather than an intent extra and is converted
            // with String.valueOf. On a GeneralSecurityException nothing is submitted.
            model.submitBinding(String.valueOf(UserInfoStore.getUserId()),encryptPw, msgCode, this);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPasswordSet() {
        // The cached user is marked as having a password (1) and broadcast before any navigation.
        if(!TextUtils.isEmpty(newPw)){
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setHasPassword(1);
            UserInfoBus.getInstance().post(userInfo);
        }
        // If the back arrow was shown, this was an inner entry, so the success screen opens with
        // first_setting_password.
        if (showBackBtn) {
            Intent intent = new Intent(this, LoginPWBackSuccessActivity.class);
            intent.putExtra("BindPhoneOrChangePassword", "first_setting_password");
            startActivity(intent);

            finish();
        } else {// 从注册

            // After registration, a baby-info flag of 0 or -1 sends the user to profile entry with
            // key_login_or_center set to "login". For example, a flag of -1 opens
            // LoginProfileActivity.
            if(UserInfoStore.getHasBabyInfo() == 0 || UserInfoStore.getHasBabyInfo() == -1){
                Intent intent = new Intent(this, LoginProfileActivity.class);
                intent.putExtra("key_login_or_center", "login");
                startActivity(intent);
                finish();
            }else {
                // With flag 1 and a non-empty stored mobile, login completes through
                // loginFinishNotify. Any other combination (flag 2, or an empty mobile) leaves the
                // screen open.
                if (!TextUtils.isEmpty(UserInfoStore.getMobile()) && (UserInfoStore.getHasBabyInfo() == 1)) {
                    loginFinishNotify();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the screen came from registration, the back key does nothing. The user can only
        // leave by setting a password.
        if(showBackBtn){
            super.onBackPressed();
        }
    }

    /**
     * The button's click style is reset to false first and becomes true only when both fields are
     * non-empty. It runs only when the keyboard hides, so typing alone does not update it.
     */
    private void updateButtonState() {
        ((FeedbackTextView) get(R.id.btn_next)).setClickStyle(false);

        if (TextUtils.isEmpty(this.newPw)) {
            return;
        }

        if (TextUtils.isEmpty(this.pwAgain)) {
            return;
        }

        ((FeedbackTextView) get(R.id.btn_next)).setClickStyle(true);
    }
}
