/*
 * Walks the user through a four-step account cancellation on one screen, and showStep keeps one
 * step layout visible at a time. Step one shows cancellation amounts from UserInfoStore. Step two
 * is passed with a button. Step three shows the masked phone number and hands the typed code to
 * the SmsCodePresenter. When onVerifyPassed is called, the returned code is kept, and step four
 * asks for the terms checkbox before sending the cancellation request with that code. The
 * send-code countdown is held in the LoginManager and CountdownHolder singletons rather than in
 * this activity, and bindCountDown reads it again each time the screen is created.
 */
package com.evdanix.module_user.login.view;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.download.SoftKeyBoardListener;
import com.evdanix.module_library.event.ResetLearnPartnerInfo;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.utils.FontUtils;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.FeedbackTextView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.login.countdown.CountdownHolder;
import com.evdanix.module_user.login.dialog.LogoffResultView;
import com.evdanix.module_user.login.presenter.LoginManager;
import com.evdanix.module_user.login.presenter.SmsCodePresenter;
import com.evdanix.module_user.login.view.contract.LogoffView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 分步注销账号页面
 */
public class LogoffDetailActivity extends APresenter<SmsCodePresenter> implements LogoffView{

    /**
     * Root layouts of the four steps; each numbered case in showStep makes one of them visible and
     * hides the other three.
     */
    private ConstraintLayout stepOneLayout;
    private ConstraintLayout stepTwoLayout;
    private ConstraintLayout stepThreeLayout;
    private ConstraintLayout stepFourLayout;
    /**
     * Progress images; showStep only switches the current step's image to its lit drawable and
     * never resets the others, so steps already passed stay lit.
     */
    private AppCompatImageView stepOneTips;
    private AppCompatImageView stepTwoTips;
    private AppCompatImageView stepThreeTips;
    private AppCompatImageView stepFourTips;
    private AppCompatEditText stepThreeEdit;

    private TypefaceTextView stepThreeText;
    private FeedbackTextView sendCodeButton;
    /**
     * Latest text of the step-three field, set by the TextWatcher; it is null until the user first
     * types, and submitInputCode turns that null into an empty string.
     */
    private CharSequence inputText;
    /**
     * Code received in onVerifyPassed and sent with the final request from step four; it is null
     * until step three has passed.
     */
    private String logoffCode;

    /**
     * Set once the result view is shown; from then on onBackPressed ignores the system back key.
     */
    private boolean logoffDone = false;

    @Override
    protected void doCreate() {
        // Views must be bound first, because showStep and bindClicks use these fields and
        // bindCountDown needs sendCodeButton.
        bindViews();
        showStep(1);
        bindClicks();
        bindCountDown(this, sendCodeButton);
    }

    @Override
    protected ModelProvider<SmsCodePresenter> setModel() {
        // Supplies the SmsCodePresenter class and this screen's layout id to the APresenter base;
        // `model`, used in the click handlers, has this presenter type.
        return new ModelProvider<SmsCodePresenter>() {
            @Override
            public Class<? extends SmsCodePresenter> getModelClass() {
                return SmsCodePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_logoff_detail;
            }
        };
    }

    private void bindViews(){
        stepOneLayout = get(R.id.info_step_one);
        stepTwoLayout = get(R.id.info_step_two);
        stepThreeLayout = get(R.id.info_step_three);
        stepFourLayout = get(R.id.info_step_four);
        stepOneTips = get(R.id.tips_step_one);
        stepTwoTips = get(R.id.tips_step_two);
        stepThreeTips = get(R.id.tips_step_three);
        stepFourTips = get(R.id.tips_step_four);

        stepThreeEdit = get(R.id.step_three_edit);
        stepThreeText = get(R.id.step_three_text_three);
        sendCodeButton = get(R.id.btn_send_code);
        // Only the step-three input gets the custom typeface from FontUtils.
        stepThreeEdit.setTypeface(FontUtils.getHyxrtFont(this));

        addInputWatcher();
    }

    /**
     * Steps one and two move forward with plain showStep calls. Steps three and four call the
     * presenter and pass this activity as the view, so the screen only moves on when the presenter
     * calls back.
     */
    private void bindClicks() {
        periodClick(get(R.id.back), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                finish();
            }
        });
        periodClick(get(R.id.btn_step_one), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                showStep(2);
            }
        });
        periodClick(get(R.id.btn_step_two), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                showStep(3);
            }
        });
        this.periodClick(get(R.id.btn_step_three), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                submitInputCode();
            }
        });

        this.periodClick(get(R.id.btn_step_four), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                model.requestSmsCode(logoffCode, LogoffDetailActivity.this);
            }
        });

        this.periodClick(get(R.id.btn_send_code), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                // Acts only when no countdown is running; the countdown starts before the request,
                // so repeated taps while the request runs fail this same check.
                if (LoginManager.getInstance().getCountdown() == 0) {
                    startCountDown();
                    model.checkBinding(LogoffDetailActivity.this);
                }
            }
        });

        this.periodClick(get(R.id.step_four_url), 2000, new Consumer() {
            @Override
            public void accept(Object o) {
                Intent intent = new Intent(LogoffDetailActivity.this, TermServiceWebActivity.class);
                // The terms page is the configured web base URL with ClauseCancellation appended,
                // opened in TermServiceWebActivity.
                ActivityIntents.WebIntentBuilder.putUrl(intent, AppConfigs.getWebUrl() + "ClauseCancellation");
                startActivity(intent);
            }
        });

        ((AppCompatCheckBox) this.get(R.id.step_four_term_check)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateStepFourButton();
            }
        });

        SoftKeyBoardListener.attach(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
                // The cursor is shown only while the keyboard is up.
                if (stepThreeEdit.isFocusable()) {
                    stepThreeEdit.setCursorVisible(true);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (stepThreeEdit.isCursorVisible()) {
                    stepThreeEdit.setCursorVisible(false);
                }
                // The step-three button style is refreshed only here, when the keyboard hides, not
                // on every keystroke.
                updateStepThreeButton();
            }
        });
    }

    private void addInputWatcher(){
        stepThreeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the text as the user types; the other two callbacks are not needed.
                inputText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showStep(int step){
        switch (step){
            case 1:
                setViewVisibility(stepOneLayout, View.VISIBLE);
                setTipsImage(stepOneTips, R.drawable.user_elem_logoff_detail_tips_step_one_light);
                setViewVisibility(stepTwoLayout, View.GONE);
                setViewVisibility(stepThreeLayout, View.GONE);
                setViewVisibility(stepFourLayout, View.GONE);

                // Every time step one is shown, the four cancellation figures are read from
                // UserInfoStore again and converted to text with String.valueOf.
                TypefaceTextView starCoinTextView = get(R.id.star_coin);
                starCoinTextView.setText(String.valueOf(UserInfoStore.getCancellationStarCoin()));
                TypefaceTextView preAmountTextView = get(R.id.pre_amount);
                preAmountTextView.setText(String.valueOf(UserInfoStore.getCancellationPreAmount()));
                TypefaceTextView totalAmountTextView = get(R.id.total_amount);
                totalAmountTextView.setText(String.valueOf(UserInfoStore.getCancellationTotalAmount()));
                TypefaceTextView withdrawAmountTextView = get(R.id.with_draw_amount);
                withdrawAmountTextView.setText(String.valueOf(UserInfoStore.getCancellationWithdrawAmount()));
                break;
            case 2:
                setViewVisibility(stepOneLayout, View.GONE);
                setViewVisibility(stepTwoLayout, View.VISIBLE);
                setTipsImage(stepTwoTips, R.drawable.user_elem_logoff_detail_tips_step_two_light);
                setViewVisibility(stepThreeLayout, View.GONE);
                setViewVisibility(stepFourLayout, View.GONE);
                break;
            case 3:
                setViewVisibility(stepOneLayout, View.GONE);
                setViewVisibility(stepTwoLayout, View.GONE);
                setViewVisibility(stepThreeLayout, View.VISIBLE);
                setTipsImage(stepThreeTips, R.drawable.user_elem_logoff_detail_tips_step_three_light);
                setViewVisibility(stepFourLayout, View.GONE);

                // Step three shows the stored mobile number with its middle digits masked.
                String phone = UserInfoStore.getMobile();
                String maskedPhone = maskPhone(phone);
                stepThreeText.setText(maskedPhone);
                break;
            case 4:
                setViewVisibility(stepOneLayout, View.GONE);
                setViewVisibility(stepTwoLayout, View.GONE);
                setViewVisibility(stepThreeLayout, View.GONE);
                setViewVisibility(stepFourLayout, View.VISIBLE);
                setTipsImage(stepFourTips, R.drawable.user_elem_logoff_detail_tips_step_four_light);
                break;
            default:
                break;
        }
    }

    private void setViewVisibility(View view, int visible){
        view.setVisibility(visible);
    }

    private void setTipsImage(AppCompatImageView view, @DrawableRes int drawableId){
        view.setImageResource(drawableId);
    }

    // 隐藏手机号中间几位
    private String maskPhone(String phone){
        // Expects an 11-character number. It keeps indices 0 to 2 and 8 to 10 and puts five stars
        // over 3 to 7, so 12345678901 becomes 123*****901. A string shorter than 11 characters
        // makes substring throw.
        return phone.substring(0, 3) + "*****" + phone.substring(8, 11);
    }

    private void submitInputCode(){
        // A null input, meaning nothing typed yet, is sent as an empty string.
        model.sendVoiceCode(inputText == null ? "" : inputText.toString(), this);
    }

    @Override
    public void onBackPressed() {
        // 注销完成后屏蔽返回键
        if(logoffDone){
            // Once logoffDone is set, the system back key only returns here. The header back
            // button calls finish() directly and does not go through this method.
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onVerifyPassed(String code) {
        // Keeps the verified code for the step-four request, then moves to step four.
        logoffCode = code;
        showStep(4);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStepFinished() {

    }

    @Override
    public void showLogoffResult() {
        // The confirm action ends the session. It overwrites the stored token with an empty
        // string, posts an empty UserInfo and a ResetLearnPartnerInfo event to their buses, opens
        // the class RouterT maps to the MainActivity tag and finishes this screen.
        LogoffResultView resultView = new LogoffResultView(this);
        resultView.setILogoffResult(new LogoffResultView.LogoffCallback(){
            @Override
            public void onConfirm() {
                UserInfoStore.saveToken("");
                UserInfoBus.getInstance().post(UserInfo.createEmptyUserInfo());
                RxBus.getInstance().post(new ResetLearnPartnerInfo());
                Intent intent = new Intent(LogoffDetailActivity.this, RouterT.getClassByTag("MainActivity"));
                startActivity(intent);
                finish();
            }
        });
        resultView.show();
        // Set after the view is shown, so the back key is ignored while it is up.
        logoffDone = true;
    }

    @Override
    public void showSendSuccess() {
        ToastUtils.showLong(this, getString(R.string.user_send_validate_code_success));
    }

    @Override
    public void resetCountDown() {
        // Stops LoginManager's timer, pushes 0 through CountdownHolder's subject and zeroes the
        // stored count. The send-code click check then sees 0, and a new code can be requested at
        // once.
        LoginManager.getInstance().getTimer().dispose();
        CountdownHolder.getInstance().getCountdownSubject().onNext(0L);
        LoginManager.getInstance().setCountdown(0L);
    }

    public void startCountDown() {
        LoginManager.getInstance().startCountdown();
    }

    /**
     * Shows the remaining seconds at once if a countdown is already running, then follows
     * CountdownHolder's stream until the context's ON_DESTROY. The context must be a
     * LifecycleOwner because of the cast below. A nonzero value shows the seconds on the countdown
     * background; 0 makes the view clickable again with the default background and no text.
     */
    public void bindCountDown(final Context context, final TextView tvCodeCountDown) {
        if (LoginManager.getInstance().getCountdown() > 0) {
            tvCodeCountDown.setClickable(false);
            tvCodeCountDown.setBackgroundResource(R.drawable.user_btn_logoff_detail_info_validate_count_down);
            String start_tip = context.getString(R.string.user_validate_countdown_time_only_num, LoginManager.getInstance().getCountdown());
            tvCodeCountDown.setText(start_tip);
        }
        // onBackpressureLatest keeps only the newest value if the main thread falls behind.
        // doOnNext runs before observeOn, on the emitting thread, and disables clicks for every
        // value including 0; the main-thread subscriber then enables them again for 0.
        CountdownHolder.getInstance().getCountdown().onBackpressureLatest()
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (tvCodeCountDown.isClickable()) {
                            tvCodeCountDown.setClickable(false);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider
                        .from((LifecycleOwner) context, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long countdown) throws Exception {
                        if (countdown != 0) {
                            tvCodeCountDown.setBackgroundResource(R.drawable.user_btn_logoff_detail_info_validate_count_down);
                            String start_tip = context.getString(R.string.user_validate_countdown_time_only_num, countdown);
                            tvCodeCountDown.setText(start_tip);
                        } else {
                            tvCodeCountDown.setClickable(true);
                            tvCodeCountDown.setBackgroundResource(R.drawable.user_btn_logoff_detail_info_validate_default);
                            tvCodeCountDown.setText("");
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are ignored; after one, the stream ends and the view stops updating.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    private void updateStepThreeButton() {
        ((FeedbackTextView) this.get(R.id.btn_step_three)).setClickStyle(false);
        // The button is first set to the off style and only turned back on when text is present,
        // so empty or null input leaves it off.
        if (TextUtils.isEmpty(inputText)) {
            return;
        }
        ((FeedbackTextView) this.get(R.id.btn_step_three)).setClickStyle(true);
    }

    private void updateStepFourButton() {
        ((FeedbackTextView) this.get(R.id.btn_step_four)).setClickStyle(false);
        // The step-four button style follows the terms checkbox; unchecked leaves it in the off
        // style.
        if (!((AppCompatCheckBox) this.get(R.id.step_four_term_check)).isChecked()) {
            return;
        }
        ((FeedbackTextView) this.get(R.id.btn_step_four)).setClickStyle(true);
    }
}
