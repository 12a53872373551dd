/*
 * Fragment for the phone-and-code tab of LoginActivity. It wires the same tab-switch listener,
 * text watchers and keyboard offset as the password tab. Here, hiding the keyboard runs
 * validateAndLogin, which checks the phone and code formats before calling
 * LoginManager.bindAccount. The get-code view requests a code for the encrypted phone number and
 * drives a countdown kept in LoginManager and CountdownHolder. startCountdown disables the view
 * while ticks are above zero and restores it at zero, and a failed send pushes zero to reset it.
 */
package com.evdanix.module_user.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.config.ApiCredentials;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.analytics.UmengEventTracker;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.InputValidator;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.presenter.LoginManager;
import com.evdanix.module_user.login.view.LoginActivity;
import com.evdanix.module_user.login.widget.RectConstraintLayout;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Login page using phone number and validate code.
 */
public class LoginValidateFragment extends Fragment {
    /**
     * Built in onCreate and attached to validateContainer in onCreateView; onDestroy detaches it.
     */
    private RectConstraintLayout.MoveListener moveListener;
    private FeedbackTextView getCodeView;
    /**
     * Set from setUserVisibleHint. It gates the keyboard-hidden login so that only the visible tab
     * acts.
     */
    private boolean visibleToUser;
    private AppCompatEditText codeEdit;
    private AppCompatEditText phoneEdit;
    /**
     * Latest phone and code text copied by the watchers. Both the get-code click and the keyboard
     * callback read these fields.
     */
    private CharSequence phoneText;
    private CharSequence codeText;
    private LoginApi loginService;
    private RectConstraintLayout validateContainer;
    private RxRequestFactory requestFactory;

    public static LoginValidateFragment newInstance() {
        return new LoginValidateFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestFactory = new RxRequestFactory(getContext());
        loginService = requestFactory.create(LoginApi.class);
        // The cast requires a LoginActivity host. The reference is captured once, and the null
        // checks skip forwarding if no activity was attached here.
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.user_fragment_login_validate, container, false);
        getCodeView = root.findViewById(R.id.get_code);
        phoneEdit = root.findViewById(R.id.edit_phone_num);
        codeEdit = root.findViewById(R.id.edit_code);
        validateContainer = root.findViewById(R.id.validate_container);
        validateContainer.setMoveListener(moveListener);
        // Runs during view creation, so a countdown already held in LoginManager (for example, 30
        // seconds left) shows immediately instead of the get-code label.
        startCountdown(getContext(), getCodeView);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        watchInput(phoneEdit, true);
        watchInput(codeEdit, false);
        bindFocusCursor(phoneEdit, codeEdit);

        SoftKeyBoardListener.attach(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // instanceof also rejects null, so a detached or non-LoginActivity host is
                // skipped. The offset is the keyboard height over 2.5; for example, 500 px gives
                // -200.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).setViewPagerOffset((int) (-keyboardHeight / 2.5));
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                // Resets the pager offset, then logs in only when this tab is visible and both
                // texts are non-empty; validateAndLogin checks their formats.
                LoginActivity activity = (LoginActivity) getActivity();
                if (activity != null) {
                    activity.setViewPagerOffset(0);
                }
                if (visibleToUser && !TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(codeText)) {
                    validateAndLogin(String.valueOf(phoneText), String.valueOf(codeText));
                }
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a valid phone and the countdown at zero, the countdown starts before the
                // request is sent, so taps during the countdown do nothing. An invalid phone shows
                // the phone-error toast even while a countdown is running.
                if (!TextUtils.isEmpty(phoneText) && InputValidator.isValidPhone(phoneText)) {
                    if (LoginManager.getInstance().getCountdown() == 0) {
                        resetCountdown();
                        sendValidateCode(String.valueOf(phoneText));
                    }
                } else {
                    ToastUtils.showTitledLong(getContext(), getString(R.string.user_toast_title), getString(R.string.user_toast_phone_input_error));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // validateContainer comes from onCreateView. Clearing its listener stops it from calling
        // into the activity captured in onCreate.
        validateContainer.setMoveListener(null);
        super.onDestroy();
    }

    /**
     * Passes the number through ParentUtils.encryptWithRsa with ApiCredentials.rsaPublicKey before
     * requesting a code; the trailing 1 is sent as given. The no-network dialog is turned off for
     * this call.
     */
    public void sendValidateCode(String phoneNum) {
        requestFactory.add(loginService.fetchValidateCode(ParentUtils.encryptWithRsa(phoneNum,
                ApiCredentials.rsaPublicKey), 1), new Consumer<Result<Void>>() {
                    @Override
                    public void accept(Result<Void> voidResult) throws Exception {
                        ToastUtils.showLong(getContext(), getString(R.string.user_send_validate_code_success));
                    }
                }
        ).setShowNoNetDialog(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError netError) throws Exception {
                // On a failed send the running timer is disposed, and 0 is pushed to the countdown
                // subject and stored in LoginManager. The next click therefore passes the zero
                // check, and the startCountdown subscriber restores the get-code label.
                LoginManager.getInstance().getTimer().dispose();
                CountdownHolder.getInstance().getCountdownSubject().onNext(0L);
                LoginManager.getInstance().setCountdown(0L);
            }
        });
    }

    /**
     * If LoginManager still has seconds left, the view is disabled and shows them at once, before
     * the first tick. Each tick disables the view again in doOnNext, before the switch to the main
     * thread. The main-thread subscriber then shows the remaining count, or on 0 makes the view
     * clickable with the get-code text. context must be a LifecycleOwner, since the subscription
     * is disposed on its ON_DESTROY.
     */
    public void startCountdown(final Context context, final TextView textView) {
        if (LoginManager.getInstance().getCountdown() > 0) {
            textView.setClickable(false);
            textView.setText(context.getString(R.string.user_validate_countdown_time, LoginManager.getInstance().getCountdown()));
        }
        // onBackpressureLatest keeps only the newest tick when the main thread lags, so the view
        // jumps to the current count instead of replaying a backlog.
        CountdownHolder.getInstance().getCountdown()
                .onBackpressureLatest()
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (textView.isClickable()) {
                            textView.setClickable(false);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) context, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // 0 is the reset value, and a failed send emits it as well. A sequence of
                        // 3, 2, 1 updates the text, and the 0 after it re-enables the view.
                        if (aLong != 0) {
                            textView.setText(context.getString(R.string.user_validate_countdown_time, aLong));
                        } else {
                            textView.setClickable(true);
                            textView.setText(context.getString(R.string.user_login_validate_get_code));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * isPhone picks phoneText or codeText, and each stores the text passed to onTextChanged.
     */
    private void watchInput(EditText editText, final boolean isPhone) {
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
     * Delegates to LoginManager, whose countdown the get-code click checks for zero and
     * startCountdown reads when the view is created.
     */
    public void resetCountdown() {
        LoginManager.getInstance().startCountdown();
    }

    /**
     * Checks the phone first, then the code with InputValidator.isValidCode; each failing check
     * shows its own toast and sends nothing. On success the returned UserInfo tags exception
     * reports as id|mobile, and login finishes through the move listener.
     */
    private void validateAndLogin(String phoneNum, String code) {
        if (!TextUtils.isEmpty(phoneNum) && InputValidator.isValidPhone(phoneNum)) {
            if (!TextUtils.isEmpty(code) && InputValidator.isValidCode(code)) {
                requestFactory.add(LoginManager.getInstance().bindAccount(loginService, phoneNum, code),
                        new Consumer<UserInfo>() {
                            @Override
                            public void accept(UserInfo userInfo) throws Exception {
                                onLoginSuccess();
                                // set user info
                                if (userInfo != null) {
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

            } else {
                ToastUtils.showTitledLong(getContext(),
                        getString(R.string.user_toast_title), getString(R.string.user_toast_validate_code_input_error));
            }
        } else {
            ToastUtils.showTitledLong(getContext(),
                    getString(R.string.user_toast_title), getString(R.string.user_toast_phone_input_error));
        }
    }

    /**
     * Records the code-login success event, then finishes login through the host activity via the
     * move listener.
     */
    private void onLoginSuccess() {
        UmengEventTracker.track(getContext(), "validate_login_success_android");
        if (moveListener != null) {
            moveListener.finish();
        }
    }

    private void onLoginFailed() {

    }

    /**
     * Each field shows its cursor only while it has focus.
     */
    private void bindFocusCursor(final AppCompatEditText phoneEdit, final AppCompatEditText editText) {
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
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editText.setCursorVisible(true);
                } else {
                    editText.setCursorVisible(false);
                }
            }
        });
    }
}
