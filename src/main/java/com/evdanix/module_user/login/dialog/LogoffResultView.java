/*
 * Logoff result dialog content whose confirm button stays disabled during a five-second countdown.
 * configView looks up the views, starts the countdown and disables the button. It then wires the
 * button to call the registered LogoffCallback and dismiss the dialog. Each tick arrives on the
 * main thread, writes the remaining seconds into the text, and at zero enables the button with a
 * finished image.
 */
package com.evdanix.module_user.login.dialog;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_user.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class LogoffResultView extends BaseDialogView {


    private LogoffCallback          listener;
    private long                    remainingSeconds;
    private TypefaceTextView        timeText;
    private FeedbackImageView       resultButton;

    public LogoffResultView(Context context) {
        super(context);
    }

    /**
     * Must be called before the button becomes tappable, because the click handler calls onConfirm
     * without a null check.
     */
    public void setILogoffResult(LogoffCallback logoffResultListener) {
        this.listener = logoffResultListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.user_dialog_logoff_result;
    }

    @Override
    protected void configView(View view) {
        initViews();
        get(R.id.btn_logoff_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
                dismiss();
            }
        });
    }

    private void initViews() {
        this.timeText = (TypefaceTextView) get(R.id.result_time);
        this.resultButton = (FeedbackImageView) get(R.id.btn_logoff_result);
        startCountdown();
        // Disabling the button after startCountdown still takes effect first. The first tick is
        // posted to the main thread and cannot run until this method returns.
        resultButton.setEnabled(false);
        resultButton.setClickable(false);
    }

    /**
     * 界面读秒
     */
    private void startCountdown() {
        // interval fires tick 0 at once, take(6) stops after ticks 0 to 5, and map turns them into
        // 5, 4, 3, 2, 1, 0. For example, tick 5 gives 0, which enables the button. The
        // subscription is disposed on ON_DESTROY of the context, and that context must be a
        // LifecycleOwner for the cast to succeed.
        Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(6L)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) {
                        remainingSeconds = (5L - aLong);
                        return (5L - aLong);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) getContext(),
                        Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        timeText.setText(String.valueOf(remainingSeconds));
                        if (remainingSeconds == 0) {
                            resultButton.setEnabled(true);
                            resultButton.setClickable(true);
                            resultButton.setImageResource(R.drawable.user_btn_logoff_result_finish);
                        }
                    }
                });
    }


    public interface LogoffCallback {

        void onConfirm();

    }
}
