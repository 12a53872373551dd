/*
 * Shows a dialog with a transparent background whose number counts 3, 2, 1 one second apart, then
 * dismisses itself and runs an optional finish callback. configView shows the starting value, and
 * startCountDown must run after it, because each tick writes to the text view that configView
 * finds. Disposing the subscription in onDestroy stops ticks after teardown.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.widget.BaseDialogView;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountDownPop extends BaseDialogView {

    private TextView countText;
    /**
     * Used both for the initial text and for each tick's subtraction; the emission count of 3 in
     * intervalRange is set separately, so changing only this value shifts the numbers shown but
     * not how many there are.
     */
    private int startValue = 3;

    private Runnable finishCallback;

    private Disposable countDownDisposable;


    public CountDownPop(Context context) {
        super(context);
    }

    public void setOnCountDownFinish(Runnable callback) {
        this.finishCallback = callback;
    }

    public void startCountDown() {
        // intervalRange(0, 3, 0, 1s) emits 0, 1, 2, the first at once, and completes right after
        // the last, so the screen shows 3, 2, 1 and finishes about two seconds after the start.
        countDownDisposable = Flowable.intervalRange(0L, 3L, 0L, 1L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        updateCount((Long) o);
                    }

                    protected void updateCount(Long count) {
                        // Tick 0 shows 3, tick 1 shows 2, tick 2 shows 1; 0 is never shown.
                        long curCount = startValue - count;
                        countText.setText(String.valueOf(curCount));
                    }
                })
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        dismiss();
                        Log.i("CountDownPop", "countDownTimer finish ");
                        if (finishCallback != null) {
                            finishCallback.run();
                        }
                    }
                })
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_count_down_layout;
    }

    @Override
    protected void configView(View view) {
        ViewGroup dialogLayout = (ViewGroup) view;
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        countText = dialogLayout.findViewById(R.id.textview);
        countText.setText(startValue + "");
    }

}
