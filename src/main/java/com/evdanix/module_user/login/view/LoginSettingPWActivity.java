/*
 * Sets a new password for a user identified by the user_id and msg_code extras. Two watchers store
 * the typed passwords, and the next button validates them, appends a timestamp, encrypts the
 * result with the RSA public key from ApiCredentials, and passes it to the presenter's
 * submitBinding. The presenter then calls onPasswordSet, which opens a success screen chosen by
 * the type extra. When a new password was typed, that method also posts the stored UserInfo marked
 * as having a password on UserInfoBus.
 */
package com.evdanix.module_user.login.view;

import android.content.Context;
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
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.presenter.BindPresenter;
import com.evdanix.module_user.login.view.contract.BindView;

import java.security.GeneralSecurityException;

import io.reactivex.functions.Consumer;

/**
 *
 * 无论是外部进入的重置密码，还是内部进入的设置密码，均采用该类进行处理，通过 type 参数区分传入类型
 *
 */

public class LoginSettingPWActivity extends APresenter<BindPresenter> implements BindView {

    /**
     * Text from the new-password field's watcher, null until first edited.
     */
    private CharSequence newPw;
    /**
     * Text from the confirmation field's watcher, compared with newPw before submitting.
     */
    private CharSequence pwAgain;

    private String userId;
    private String msgCode;
    /**
     * Either "inside" or "outside". It decides which success screen onPasswordSet opens.
     */
    private String type;

    /**
     * Builds the "outside" entry: user id and message code travel as extras, and type is fixed to
     * "outside", so onPasswordSet adds the forget_password marker.
     */
    public static void launch(Context activity, String actuallyUseless, String userId, String msgCode) {
        Intent intent = new Intent(activity, LoginSettingPWActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("msg_code", msgCode);
        intent.putExtra("type", "outside");
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.back == id) {
            onBackPressed();
        }
    }

    @Override
    protected void doCreate() {
        // All three values come from extras. Any extra that is missing leaves its field null.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("user_id");
            msgCode = getIntent().getStringExtra("msg_code");
            type = getIntent().getStringExtra("type");
        }
        setOnClickListener(this, new int[]{R.id.back});
        // true marks the new-password field and false the confirmation field.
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
                return R.layout.user_activity_login_setting_pw;
            }
        };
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
        // The single button submits with a 2000 ms period passed to periodClick.
        periodClick(get(R.id.btn_next_or_finish), 2000, new Consumer() {
            @Override
            public void accept(Object aVoid) throws Exception {
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        // Both entries must pass the format check before they are compared. If either fails, the
        // user sees the input-error toast.
        if (!InputValidator.isValidPassword(newPw)
                || !InputValidator.isValidPassword(pwAgain)) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_setting_password_input_error));
            return;
        }

        // Both values are turned into Strings so their contents are compared, not the CharSequence
        // objects the watchers stored.
        if (!String.valueOf(newPw)
                .equals(String.valueOf(pwAgain))) {
            ToastUtils.showTitledLong(getApplicationContext(),
                    getString(R.string.user_toast_title),
                    getString(R.string.user_toast_setting_password_not_same));
            return;
        }

        try {
            // The current time in milliseconds is appended to the password before encryption. For
            // example, "abc123" at 1234567890123 becomes "abc1231234567890123".
            String password = newPw + String.valueOf(System.currentTimeMillis());
            // If the RSA step throws GeneralSecurityException, the catch below only prints the
            // trace, and submitBinding is not called.
            String encryptPw = RsaUtils.encryptByPublicKey(password, ApiCredentials.rsaPublicKey);
            model.submitBinding(userId,encryptPw, msgCode, LoginSettingPWActivity.this);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPasswordSet() {
        // If type is null or any other value, neither branch runs and the screen stays open,
        // although the UserInfo update below still happens.
        if ("inside".equals(type)) {
            startActivity(new Intent(this, LoginPWBackSuccessActivity.class));
            finish();
        } else if ("outside".equals(type)) {
            Intent intent = new Intent(this, LoginPWBackSuccessActivity.class);
            intent.putExtra("BindPhoneOrChangePassword", "forget_password");
            startActivity(intent);

            finish();
        }
        // finish only schedules closing, so this still runs after either branch above. It marks
        // the cached user as having a password (1) and broadcasts it.
        if(!TextUtils.isEmpty(newPw)){
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setHasPassword(1);
            UserInfoBus.getInstance().post(userInfo);
        }
    }

    private void updateButtonState() {
        if (TextUtils.isEmpty(this.newPw)) {
            return;
        }

        if (TextUtils.isEmpty(this.pwAgain)) {
            return;
        }
    }
}
