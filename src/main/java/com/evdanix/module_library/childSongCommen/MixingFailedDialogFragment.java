/*
 * Shows a dialog with a Lottie animation, a retry button and a back image, each forwarding its tap
 * to a Runnable set through chainable setters. Neither tap dismisses the dialog here; the
 * callbacks decide what happens, and a tap whose callback is null does nothing.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;

public class MixingFailedDialogFragment extends BaseDialogView {

    private TextView retryButton;
    private ImageView backImageView;

    private Runnable retryCallback;
    private Runnable backCallback;

    public MixingFailedDialogFragment(Context context) {
        super(context);
    }

    public static MixingFailedDialogFragment create(Context context) {
        return new MixingFailedDialogFragment(context);
    }

    /**
     * Returns this so create(context).setRetryCallback(...).setBackCallback(...) can be chained;
     * the click handlers read the field at tap time, so a callback set after configView still
     * takes effect.
     */
    public MixingFailedDialogFragment setRetryCallback(Runnable callback) {
        this.retryCallback = callback;
        return this;
    }

    public MixingFailedDialogFragment setBackCallback(Runnable callback) {
        this.backCallback = callback;
        return this;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_audio_mixing_failed_layout;
    }

    @Override
    protected void configView(View view) {
        ViewGroup dialogView = (ViewGroup) view;
        setAnimationAble(false);
        retryButton = dialogView.findViewById(R.id.mix_again_btn);
        backImageView = dialogView.findViewById(R.id.back_imageView);
        LottieAnimationView lottieView = dialogView.findViewById(R.id.lottie);

        LottieUtils.setup(lottieView);

        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (retryCallback != null) {
                    retryCallback.run();
                }
            }
        });


        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (backCallback != null) {
                    backCallback.run();
                }
            }
        });

    }
}
