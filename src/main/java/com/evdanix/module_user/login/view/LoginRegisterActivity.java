/*
 * Runs the phone-number registration screen. Two text watchers copy the phone and code inputs into
 * fields, and click handlers read those fields to ask the presenter for a verification code or to
 * submit registration. The presenter answers through the RegisterView methods. A code request only
 * goes out while the shared LoginManager countdown reads 0, and resetCountdown puts it back to 0.
 * The register button's style is recomputed when the terms checkbox changes or the soft keyboard
 * hides. goToSettingPassword opens the first password-setting screen with its back button hidden.
 */
package com.evdanix.module_user.login.view;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.presenter.CountdownPresenter;
import com.evdanix.module_user.login.presenter.LoginManager;
import com.evdanix.module_user.login.view.contract.RegisterView;

import io.reactivex.functions.Consumer;

public class LoginRegisterActivity extends APresenter<CountdownPresenter> implements RegisterView {

    /**
     * Latest phone text passed to the watcher's onTextChanged. It stays null until the field is
     * first edited, and every check reads this field rather than the EditText.
     */
    private CharSequence phoneNum;
    /**
     * Latest verification-code text from the code field's watcher. It is null until that field is
     * first edited.
     */
    private CharSequence code;

    /**
     * Wiring order matters. The watchers must be attached before any click can fire, because
     * submitRegister and the get-code handler read phoneNum and code instead of the views.
     */
    @Override
    protected void doCreate() {
        // 开始倒计时
        model.startCountdown(this, (TextView) get(R.id.get_code));

        // 监听输入框
        watchInput((AppCompatEditText) get(R.id.edit_phone_num), true);
        watchInput((AppCompatEditText) get(R.id.edit_code), false);

        // 通用监听函数
        setOnClickListener(this, new int[]{R.id.back, R.id.btn_term_service});

        // 监听按钮事件
        bindButtons();

        // 监听软键盘的改变事件，在软键盘弹出关闭时效果不同
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                // The cursor is only shown on fields that can take focus. The same pair of fields
                // is handled in both keyboard callbacks.
                if (get(R.id.edit_phone_num).isFocusable()) {
                    ((EditText) get(R.id.edit_phone_num)).setCursorVisible(true);
                }
                if (get(R.id.edit_code).isFocusable()) {
                    ((EditText) get(R.id.edit_code)).setCursorVisible(true);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (((EditText) get(R.id.edit_phone_num)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_phone_num)).setCursorVisible(false);
                }
                if (((EditText) get(R.id.edit_code)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_code)).setCursorVisible(false);
                }
                // This is one of only two places that restyle the register button (the other is
                // the checkbox), so typing alone does not change its style until the keyboard
                // hides.
                updateRegisterButton();
            }
        });
    }

    @Override
    protected ModelProvider<CountdownPresenter> setModel() {
        return new ModelProvider<CountdownPresenter>() {
            @Override
            public Class<? extends CountdownPresenter> getModelClass() {
                return CountdownPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_login_register;
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back arrow and the terms link are registered through setOnClickListener. The
        // other buttons use periodClick in bindButtons.
        if (R.id.back == id) {
            // 返回键
            onBackPressed();
        } else if (R.id.btn_term_service == id) {
            // 查看服务协议
            Intent intent = new Intent(this, TermServiceWebActivity.class);
            // The terms page URL is the configured web base URL with "ClauseService" appended
            // directly, so the base is expected to end where that path segment begins.
            ActivityIntents.WebIntentBuilder.putUrl(intent,
                    AppConfigs.getWebUrl() + "ClauseService");
            startActivity(intent);
        }
    }

    /**
     * Each button gets a 2000 ms period through periodClick. The checkbox only drives the button
     * style; whether it is checked is enforced again in submitRegister.
     */
    private void bindButtons() {
        // 已有账号，点击去登录
        periodClick(get(R.id.btn_login), 2000, new Consumer() {
            @Override
            public void accept(Object aVoid) throws Exception {
                startActivity(new Intent(LoginRegisterActivity.this, LoginActivity.class));
                finish();
            }
        });

        // 立即注册
        periodClick(get(R.id.btn_register), 2000, new Consumer() {
            @Override
            public void accept(Object aVoid) throws Exception {
                // If a field is still null, String.valueOf turns it into "null". That value never
                // reaches the presenter, because submitRegister returns on the null field before
                // calling verifyAndLogin.
                submitRegister(String.valueOf(phoneNum), String.valueOf(code));
            }
        });

        // 获取验证码
        periodClick(get(R.id.get_code), 2000, new Consumer() {
            @Override
            public void accept(Object aVoid) throws Exception {
                // Same phone check as submitRegister. An empty or invalid number shows the error
                // toast and never touches the countdown.
                if (TextUtils.isEmpty(phoneNum) || !InputValidator.isValidPhone(phoneNum)) {
                    ToastUtils.showTitledLong(getApplicationContext(),
                            getString(R.string.user_toast_title),
                            getString(R.string.user_toast_phone_input_error));
                    return;
                }
                // 是否可以获取验证码
                long curCountdown = LoginManager.getInstance().getCountdown();
                // A nonzero countdown means a previous code timer is still running. The click is
                // then ignored silently, with no toast.
                if (curCountdown == 0) {
                    // The presenter's countdown is stopped before the request, and sendVerifyCode
                    // gets this activity as its callback view.
                    model.stopCountdown();
                    model.sendVerifyCode(String.valueOf(phoneNum), LoginRegisterActivity.this);
                }
            }
        });

        ((AppCompatCheckBox) get(R.id.term_check)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            onTermCheckChanged(buttonView, isChecked);
        });
    }

    private void onTermCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateRegisterButton();
    }

    /**
     * isPhone picks which field this watcher writes. Each keystroke replaces the stored value with
     * the text passed to onTextChanged.
     */
    private void watchInput(EditText editText, boolean isPhone) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isPhone) {
                    phoneNum = s;
                } else {
                    code = s;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Leaving registration for password setup. isShowBackBtn false makes
     * LoginSettingPWFirstActivity hide its back arrow and ignore the back key. finish removes this
     * screen from the back stack.
     */
    @Override
    public void goToSettingPassword() {
        Intent intent = new Intent(this, LoginSettingPWFirstActivity.class);
        intent.putExtra("isShowBackBtn", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void showCodeSentToast() {
        ToastUtils.showLong(this, getString(R.string.user_send_validate_code_success));
    }

    @Override
    public void resetCountdown() {
        // Three steps bring every reader of the countdown back to idle: the shared timer is
        // disposed, 0 is pushed to the subject that observers read, and the stored countdown is
        // set to 0.
        LoginManager.getInstance().getTimer()
                .dispose();
        CountdownHolder.getInstance().getCountdownSubject().onNext(0L);
        // The get-code handler only proceeds while getCountdown returns 0, so this setter is what
        // re-enables code requests.
        LoginManager.getInstance()
                .setCountdown(0L);
    }

    /**
     * The parameters carry String copies of the fields, but the guards below read this.phoneNum
     * and this.code, so a null field is caught here instead of as the text "null".
     */
    private void submitRegister(String phoneNum, String code) {
        // Checks run in order: terms, then phone, then code. Only the first failing one shows its
        // toast. For example, unchecked terms with an empty phone shows only the terms message.
        if (!((AppCompatCheckBox) get(R.id.term_check)).isChecked()) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_term_service_not_checked));
            return;
        }

        if (TextUtils.isEmpty(this.phoneNum) || !InputValidator.isValidPhone(this.phoneNum)) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_phone_input_error));
            return;
        }

        if (TextUtils.isEmpty(this.code) || !InputValidator.isValidCode(this.code)) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_validate_code_input_error));
            return;
        }

        // Reached only when all three checks pass. The presenter verifies the code and logs in,
        // then calls back through RegisterView.
        model.verifyAndLogin(phoneNum, code, this);
    }

    /**
     * The style is reset to false first, so any early return leaves the button looking disabled.
     * It turns true only when the terms are checked and both fields are non-empty. Format is not
     * checked here; submitRegister still validates the phone and code.
     */
    private void updateRegisterButton() {
        ((FeedbackTextView) get(R.id.btn_register)).setBackgroundStyle(false);
        // 需要同时勾选协议
        if (!((AppCompatCheckBox) get(R.id.term_check)).isChecked()) {
            return;
        }
        // 手机号非空
        if (TextUtils.isEmpty(this.phoneNum)) {
            return;
        }
        // 验证码非空
        if (TextUtils.isEmpty(this.code)) {
            return;
        }
        ((FeedbackTextView) get(R.id.btn_register)).setBackgroundStyle(true);
    }
}
