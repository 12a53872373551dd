/*
 * Screen for entering a phone number and an SMS code, in one of four modes read from the intent.
 * bind and third_bind take a new number, validate locks the field to the stored mobile, and forgot
 * takes a typed number. Text watchers copy the field contents into phoneNumber and validateCode.
 * The get-code button asks the presenter for a code once the shared countdown reads zero, and the
 * finish button checks both inputs before calling a presenter method chosen by mode. The presenter
 * replies through the BindPhoneView callbacks, which update stored user info, open follow-up
 * screens or finish.
 */
package com.evdanix.module_user.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.presenter.CodePresenter;
import com.evdanix.module_user.login.presenter.LoginManager;
import com.evdanix.module_user.login.view.contract.BindPhoneView;

import io.reactivex.functions.Consumer;

public class LoginBindOrValidatePhoneActivity extends APresenter<CodePresenter> implements BindPhoneView {

    private static final String TAG =LoginBindOrValidatePhoneActivity.class.getSimpleName();

    /**
     * Mode string. doCreate falls back to validate when the extra is missing.
     */
    private String bindOrValidate;
    private CharSequence phoneNumber, validateCode;
    private String boundPhone;
    /**
     * Back-navigation flag: 0 and 2 allow back, while 1 blocks it and hides the back control. It
     * defaults to 0 when the extra is absent, and start never writes 2.
     */
    private int needOnBackPress;

    public static void start(Context context, String bindOrValidate,boolean needOnBackPress) {
        Intent intent = new Intent(context, LoginBindOrValidatePhoneActivity.class);
        intent.putExtra("bind_or_validate", bindOrValidate);
        // The flag is inverted here: needOnBackPress true stores 0 (back allowed), and false
        // stores 1 (back blocked).
        intent.putExtra("need_on_back_press", needOnBackPress ? 0 : 1);
        context.startActivity(intent);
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

        if (getIntent() != null) {
            bindOrValidate = getIntent().getStringExtra("bind_or_validate");
            needOnBackPress = getIntent().getIntExtra("need_on_back_press",0);
            if(bindOrValidate == null){
                bindOrValidate = "validate";
            }
        }

        if ("bind".equals(bindOrValidate)||"third_bind".equals(bindOrValidate)) {
            // In the bind modes, each of the three flag cases attaches the phone watcher. Any
            // other flag value leaves the field unwatched, so phoneNumber stays null and both
            // buttons reject the input.
            if (needOnBackPress == 0) {
                ((TextView) get(R.id.title)).setText(getString(R.string.user_login_change_phone_title));
                ((FeedbackTextView) get(R.id.btn_finish_or_next)).setText(getString(R.string.user_btn_finish_title));
                watchText((EditText) get(R.id.edit_phone_num), true);

            }else if(needOnBackPress == 1) {//不可返回
                get(R.id.title).setVisibility(View.GONE);
                get(R.id.back).setVisibility(View.GONE);
                get(R.id.title_center).setVisibility(View.VISIBLE);
                ((TextView) get(R.id.title_center)).setText(getString(R.string.user_login_bind_phone_title));
                ((FeedbackTextView) get(R.id.btn_finish_or_next)).setText(getString(R.string.user_btn_finish_title));
                watchText((EditText) get(R.id.edit_phone_num), true);
            }else if(needOnBackPress == 2) {//可返回
                ((TextView) get(R.id.title)).setText(getString(R.string.user_login_bind_phone_title));
                ((FeedbackTextView) get(R.id.btn_finish_or_next)).setText(getString(R.string.user_btn_finish_title));
                watchText((EditText) get(R.id.edit_phone_num), true);
            }
        } else if ("validate".equals(bindOrValidate)) {
            ((TextView) get(R.id.title)).setText(getString(R.string.user_login_validate_phone_title));
            ((FeedbackTextView) get(R.id.btn_finish_or_next)).setText(getString(R.string.user_btn_next_title));
            EditText edit_phone_num = (EditText) get(R.id.edit_phone_num);
            // No watcher is attached here, so phoneNumber keeps the stored mobile for the whole
            // session and the field cannot be edited.
            phoneNumber = UserInfoStore.getMobile();
            edit_phone_num.setText(phoneNumber);
            edit_phone_num.setEnabled(false);
            edit_phone_num.setFocusable(false);
            edit_phone_num.setKeyListener(null);
        }else if("forgot".equals(bindOrValidate)){
            ((TextView) get(R.id.title)).setText(getString(R.string.user_login_validate_phone_title));
            ((FeedbackTextView) get(R.id.btn_finish_or_next)).setText(getString(R.string.user_btn_next_title));
            watchText((EditText) get(R.id.edit_phone_num), true);
        }
        // Runs in every mode after the title setup. The code field is always watched, while the
        // phone field is watched only in the branches above.
        model.startCountdown(this, (TextView) get(R.id.get_code));
        watchText((EditText) get(R.id.edit_code), false);
        setOnClickListener(this, new int[]{R.id.back});
        bindClickListeners();
        // Shows the cursor on focusable fields when the keyboard opens and hides it when the
        // keyboard closes. In validate mode the locked phone field is not focusable, so only the
        // code field shows a cursor.
        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                if (get(R.id.edit_phone_num).isFocusable()) {
                    ((EditText) get(R.id.edit_phone_num)).setCursorVisible(true);
                }
                if (get(R.id.edit_code).isFocusable()) {
                    ((EditText) get(R.id.edit_code)).setCursorVisible(true);
                }
            }
            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (((EditText) get(R.id.edit_phone_num)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_phone_num)).setCursorVisible(false);
                }
                if (((EditText) get(R.id.edit_code)).isCursorVisible()) {
                    ((EditText) get(R.id.edit_code)).setCursorVisible(false);
                }
            }
        });
    }

    @Override
    protected ModelProvider<CodePresenter> setModel() {
        return new ModelProvider<CodePresenter>() {
            @Override
            public Class<? extends CodePresenter> getModelClass() {
                return CodePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_login_bind_phone_number;
            }
        };
    }

    /**
     * 点击事件
     */
    private void bindClickListeners() {
        periodClick(get(R.id.get_code), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                onGetCodeClicked((View) o );
            }


            private void onGetCodeClicked(View view) {
                // Needs a valid phone number. The request is made only when the shared countdown
                // in LoginManager reads 0; otherwise the click does nothing. stopCountdown runs
                // first, then requestBinding is called with the current number.
                if (!TextUtils.isEmpty(phoneNumber) && InputValidator.isValidPhone(phoneNumber)) {
                    long remaining = LoginManager.getInstance().getCountdown();
                    if (remaining == 0) {
                        model.stopCountdown();
                        model.requestBinding(String.valueOf(phoneNumber), LoginBindOrValidatePhoneActivity.this);
                    }
                } else {
                  ToastUtils.showTitledLong(getApplicationContext(),getString(R.string.user_toast_title),getString(R.string.user_toast_phone_input_error));
                }
            }
        });

        periodClick(get(R.id.btn_finish_or_next), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                onFinishClicked((View) o);
            }
            private void onFinishClicked(View view) {
                // String.valueOf turns a null field into the text null. submitBinding checks the
                // fields themselves first, so such a value is rejected before it reaches the
                // presenter.
                submitBinding(String.valueOf(phoneNumber), String.valueOf(validateCode));
            }
        });
    }

    /**
     * 监听输入框文字
     * @param editText
     * @param isPhone
     */
    private void watchText(EditText editText, final boolean isPhone) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text, so the click handlers read the current input without
                // querying the views.
                if (isPhone)
                    phoneNumber = s;
                else
                    validateCode = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCodeSent() {
        ToastUtils.showLong(this,getString(R.string.user_send_validate_code_success));
    }

    @Override
    public void resetCountdown() {
        // Stops the running timer, pushes 0 to subscribers of the shared countdown stream, and
        // zeroes LoginManager's count so the next get-code click passes its zero check.
        LoginManager.getInstance().getTimer().dispose();
        CountdownHolder.getInstance().getCountdownSubject().onNext(0L);
        LoginManager.getInstance().setCountdown(0L);
    }

    @Override
    public void onVerifyResult(Integer starkidId) {
        // Passes the returned id and the code just entered to the password-setting screen, with
        // outside as the mode string, then closes this screen.
        LoginSettingPWActivity.launch(this, "outside", String.valueOf(starkidId), String.valueOf(validateCode));
        finish();
    }

    @Override
    public void onBindResult(boolean result) {
        // On success, the stored user info gets the number that submitBinding recorded in bind
        // mode and is posted on UserInfoBus before the screen closes. On failure the screen only
        // shows a toast and stays open.
        if (result) {
            UserInfo userInfo = UserInfoStore.getUserInfo();
            userInfo.setMobile(boundPhone);
            UserInfoBus.getInstance().post(userInfo);
            finish();
        } else {
            ToastUtils.showTitledShort(getApplicationContext(),"提示","绑定失败");
        }
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            UserInfoStore.saveToken(userInfo.getToken());
        }
        UserInfoBus.getInstance().post(userInfo);
        // A hasBabyInfo of 0 or -1 opens the profile screen with key_login_or_center set to login.
        // Any other value, such as 1, calls loginFinishNotify instead.
        if (userInfo.getHasBabyInfo() == 0 || userInfo.getHasBabyInfo() == -1) {
            //未填写宝贝信息，先填写
            Intent intent =new Intent(this, LoginProfileActivity.class);
            intent.putExtra("key_login_or_center", "login");
            startActivity(intent);
            finish();
        }else {
            //登录成功后返回
            loginFinishNotify();
        }
    }


    /**
     * 校验输入后提交
     */
    private void submitBinding(String mobile, String validateCode) {

        // Validation reads the watched fields, while the presenter gets the string copies passed
        // in. The phone check runs first, so an empty form shows the phone error.
        if (!TextUtils.isEmpty(this.phoneNumber)&&InputValidator.isValidPhone(this.phoneNumber)){
            if (!TextUtils.isEmpty(this.validateCode)&&InputValidator.isValidCode(this.validateCode)) {
                // bind verifies the code and remembers the number for onBindResult, third_bind
                // logs in with the code, and validate and forgot both go to loadStatus.
                if ("bind".equals(bindOrValidate)) {
                    model.verifyCode(mobile, validateCode, this);
                    boundPhone = mobile;
                } else if("third_bind".equals(bindOrValidate)){
                    model.loginWithCode(mobile, validateCode, this);
                } else {
                    model.loadStatus(mobile, validateCode, this);
                }
            } else {
                ToastUtils.showTitledLong(getApplicationContext(),getString(R.string.user_toast_title),getString(R.string.user_toast_validate_code_input_error));
            }
        } else {
            ToastUtils.showTitledLong(getApplicationContext(),getString(R.string.user_toast_title),getString(R.string.user_toast_phone_input_error));
        }
    }

    @Override
    public void onBackPressed() {
        // Flag 1 swallows the back press, so the back key does not close the screen in that mode.
        if (needOnBackPress == 0||needOnBackPress == 2) {
            super.onBackPressed();
        }
    }
}
