/*
 * Shows a dialog with a Lottie animation and a dot label that cycles through one, two and three
 * dots every second. The ticker starts in configView and is disposed as soon as the window stops
 * being visible, so hiding the dialog ends the updates.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class MixingDialogFragment extends BaseDialogView {

    private LottieAnimationView lottieView;
    private TextView pointTextView;
    private io.reactivex.disposables.Disposable disposable;
    private final String[] dots = {".", "..", "..."};

    public MixingDialogFragment(Context context) {
        super(context);
    }

    public static MixingDialogFragment create(Context context) {
        return new MixingDialogFragment(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_audio_mixing_layout;
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(false);
        lottieView = view.findViewById(R.id.lottie);
        pointTextView = view.findViewById(R.id.point_textview);

        LottieUtils.setup(lottieView);

        // interval fires its first tick after one second, so the label keeps its layout text until
        // then; the tick value is ignored and the consumer's own index picks the dots.
        disposable = Flowable.interval(1L, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    int index;

                    {
                        index = 0;
                    }

                    @Override
                    public void accept(Object o) {
                        updateDot((Long) o);
                    }

                    protected void updateDot(Long value) {
                        // Both index % 3 and the reset to 0 at 3 keep index in 0..2, so the text
                        // goes ".", "..", "...", "." and so on.
                        MixingDialogFragment.this.pointTextView.setText(dots[index % 3]);
                        index++;
                        if (index >= 3) {
                            index = 0;
                        }
                    }
                });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE, such as GONE or INVISIBLE, disposes the ticker, and
        // nothing here restarts it if the window becomes visible again.
        if (visibility != View.VISIBLE) {
            disposable.dispose();
        }
    }
}
