/*
 * Fragment for the phone-and-password tab of LoginActivity. onCreate builds the request factory,
 * the LoginApi service and a move listener that forwards tab switches and login completion to the
 * host activity. onCreateView hands that listener to the password container. Text watchers copy
 * the latest phone and password text into fields. When the soft keyboard hides while this tab is
 * visible and both fields are filled, login checks the phone, appends the current time to the
 * password, RSA-encrypts it and sends it. On success the fragment logs an analytics event, tags
 * exception reports with the user and finishes through the listener.
 */
package com.evdanix.module_user.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.RsaUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.presenter.LoginManager;
import com.evdanix.module_user.login.view.LoginActivity;
import com.evdanix.module_user.login.view.LoginBindOrValidatePhoneActivity;
import com.evdanix.module_user.login.widget.RectConstraintLayout;

import java.security.GeneralSecurityException;

import io.reactivex.functions.Consumer;

/**
 * Login page using phone number and password.
 */
public class LoginPwFragment extends Fragment {

    /**
     * Built in onCreate and given to pwContainer in onCreateView, so onCreate must run first.
     * onDestroy removes it from the container.
     */
    private RectConstraintLayout.MoveListener moveListener;
    private LoginApi loginService;
    private RxRequestFactory requestFactory;
    private FeedbackTextView forgetPwView;
    private AppCompatEditText pwEdit;
    private RectConstraintLayout pwContainer;
    /**
     * Mirrors setUserVisibleHint, so a keyboard hide while the other tab is showing does not start
     * a password login here.
     */
    private boolean visibleToUser;
    private AppCompatEditText phoneEdit;
    /**
     * Latest text from the two watchers. codeText is fed by the password field.
     */
    private CharSequence phoneText;
    private CharSequence codeText;

    public static LoginPwFragment newInstance() {
        return new LoginPwFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestFactory = new RxRequestFactory(getContext());
        loginService = requestFactory.create(LoginApi.class);
        // The cast requires the host to be a LoginActivity. The reference is captured once here,
        // and the null checks skip forwarding if no activity was attached at that point.
        LoginActivity activity = (LoginActivity) getActivity();
        moveListener = new RectConstraintLayout.MoveListener() {
            @Override
            public void moveToValidate() {
                if (activity != null) {
                    activity.showValidateTab();
                }
            }

            @Override
            public void moveToPw() {
                if (activity != null) {
                    activity.showPasswordTab();
                }
            }

            @Override
            public void finish() {
                if (activity != null) {
                    activity.notifyLoginFinished();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_fragment_login_pw, container, false);
        phoneEdit = root.findViewById(R.id.edit_phone_num);
        pwEdit = root.findViewById(R.id.edit_pw);
        forgetPwView = root.findViewById(R.id.forget_pw);
        pwContainer = root.findViewById(R.id.pw_container);
        // Attaches the listener built in onCreate; onDestroy detaches it again.
        pwContainer.setMoveListener(moveListener);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The phone watcher feeds phoneText and the password watcher feeds codeText; the
        // keyboard-hidden callback below reads both.
        watchInput(phoneEdit, true);
        watchInput(pwEdit, false);
        bindFocusCursor(phoneEdit, pwEdit);

        SoftKeyBoardListener.attach(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Returns when detached. Otherwise it lifts the pager by the keyboard height
                // divided by 2.5, truncated toward zero: an 800 px keyboard gives -320, and 801 px
                // gives -320.4, cast to -320.
                if (getActivity() == null) return;
                ((LoginActivity) getActivity()).setViewPagerOffset((int) (-keyboardHeight / 2.5));
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (getActivity() == null) return;
                ((LoginActivity) getActivity()).setViewPagerOffset(0);

                // Hiding the keyboard is the login trigger. It fires only on the visible tab and
                // only with both texts non-empty; the phone format is checked inside login.
                if (visibleToUser && !TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(codeText)) {
                    login(String.valueOf(phoneText), String.valueOf(codeText));
                }
            }
        });

        forgetPwView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "forgot" and true to LoginBindOrValidatePhoneActivity.start as given.
                LoginBindOrValidatePhoneActivity.start(getActivity(), "forgot", true);
            }
        });
    }

    @Override
    public void onDestroy() {
        // pwContainer is assigned in onCreateView, so this relies on the view having been created.
        // Clearing the listener stops the container from calling into the activity captured in
        // onCreate.
        pwContainer.setMoveListener(null);
        super.onDestroy();
    }

    /**
     * Each edit stores the CharSequence passed to onTextChanged, so the field always reflects the
     * text after the latest change. isPhone decides which field receives it.
     */
    private void watchInput(final EditText editText, final boolean isPhone) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isPhone) {
                    phoneText = s;
                } else {
                    codeText = s;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Records the password-login success event, then asks the host activity to finish login
     * through the move listener.
     */
    private void onLoginSuccess() {
        UmengEventTracker.track(getContext(), "password_login_success_android");
        if (moveListener != null) {
            moveListener.finish();
        }
    }

    private void onLoginFailed() {

    }

    /**
     * Only a phone that is non-empty and passes InputValidator.isValidPhone reaches the network;
     * any other phone shows the phone-error toast. The password gets no format check here, only
     * the caller's non-empty check.
     */
    private void login(String phone, String pw) {
        if (!TextUtils.isEmpty(phone) && InputValidator.isValidPhone(phone)) {
            try {
                // Appends the millisecond clock before encryption, so the password "abc" is sent
                // as "abc" followed by the current time digits, which differ on every attempt.
                pw = pw + System.currentTimeMillis();
                // If encryption throws, the catch below only prints the stack trace, so no request
                // is sent and no toast appears.
                pw = RsaUtils.encryptByPublicKey(pw, ApiCredentials.rsaPublicKey);
                // The success consumer receives the UserInfo from LoginManager.loginByPassword,
                // and a NetError is routed to onLoginFailed.
                requestFactory.add(LoginManager.getInstance().loginByPassword(loginService, phone, pw), new Consumer<UserInfo>() {
                            @Override
                            public void accept(UserInfo userInfo) throws Exception {
                                onLoginSuccess();
                                // set user info
                                if (userInfo != null) {
                                    // Tags exception reports with the starkid id and the mobile
                                    // joined by a bar; for example, id 42 and mobile 555 give
                                    // "42|555".
                                    ExceptionUtil.setUserId(userInfo.getStarkidId() + "|" + userInfo.getMobile());
                                }
                            }
                        }
                ).subscribe(new Consumer<NetError>() {
                    @Override
                    public void accept(NetError netError) throws Exception {
                        onLoginFailed();
                    }
                });
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showTitledLong(getContext(), getString(R.string.user_toast_title), getString(R.string.user_toast_phone_input_error));
        }
    }

    /**
     * Each field shows its cursor only while it has focus, with one listener per field.
     */
    private void bindFocusCursor(final AppCompatEditText phoneEdit, final AppCompatEditText pwEdit) {
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.setCursorVisible(true);
                } else {
                    phoneEdit.setCursorVisible(false);
                }
            }
        });
        pwEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwEdit.setCursorVisible(true);
                } else {
                    pwEdit.setCursorVisible(false);
                }
            }
        });
    }

}
