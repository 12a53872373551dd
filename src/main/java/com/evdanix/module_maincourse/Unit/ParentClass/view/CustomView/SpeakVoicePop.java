/*
 * Shows a voice dialog whose counter counts upward once per second and closes itself on the last
 * tick. configView starts an RxJava interval whose values are handled on the Android main thread.
 * dismiss disposes that interval, so no tick can touch the views after closing.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class SpeakVoicePop extends BaseDialogView {

    /**
     * Number of ticks before the pop closes. With 0, intervalRange emits no values, so the pop
     * never closes by itself.
     */
    private int countdown;
    private final int period = 1;
    private ImageView voicePic;
    private io.reactivex.disposables.Disposable disposable;

    public SpeakVoicePop(Context context, int countdown) {
        super(context);
        this.countdown = countdown;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_parent_speak_voice;
    }

    @Override
    protected void configView(View view) {
        TextView countDownTextView = (TextView) view.findViewById(R.id.mc_textview9);
        voicePic = view.findViewById(R.id.mc_imageview16);
        // counts from 1 up to countdown, one tick per second, and closes the pop on the last tick
        disposable = Flowable.intervalRange(period, countdown, 0L, period, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // Example with countdown 3: tick 1 arrives at once and tick 2 after one
                        // second, and both are shown. Tick 3 arrives at two seconds and closes the
                        // pop, so the final number is never displayed.
                        Long second = (Long) o;
                        if (second.longValue() == countdown) {
                            dismiss();
                        } else {
                            countDownTextView.setText(String.valueOf(second));
                        }
                    }
                })
                .subscribe();
    }

    /**
     * Returns null until configView has run.
     */
    public ImageView getVoicePic() {
        return voicePic;
    }

    @Override
    public void dismiss() {
        if (disposable != null) {
            disposable.dispose();
            // Clearing the field makes a repeated dismiss skip the dispose step.
            disposable = null;
        }
        super.dismiss();
    }
}
