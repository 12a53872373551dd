/*
 * A loading dialog with a background image, a Lottie animation, progress text and a back button.
 * showAnimated records whether the content should slide in from the right. onShowInAnimator then
 * starts the Lottie either after the slide or after a 500 ms delay, and returns null. setProgress
 * fills the progress text, and a back tap dismisses the dialog and runs the Callback.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.download.Callback;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.background_imageview.BackgroundImageView;
import com.evdanix.module_maincourse.R;

public class KPLoadingDialog extends BaseDialogView {
    private TextView progressText;
    private View backView;
    private Callback callBack;
    private BackgroundImageView bgImageView;
    private LottieAnimationView lottieView;
    /**
     * Read by onShowInAnimator. It is false at first and keeps its last value until showAnimated
     * is called again.
     */
    private boolean animateIn = false;

    public KPLoadingDialog(Context mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    public void showAnimated(boolean animated) {
        this.animateIn = animated;
        super.show();
    }

    @Override
    protected Animator onShowOutAnimator(View view) {
        // Fades the dialog out over one second.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(1000L);
        return alphaAnim;
    }

    @Override
    protected Animator onShowInAnimator(View view) {
        // Both branches start the Lottie: one when the slide animation ends, the other after a 500
        // ms delay.
        if (animateIn) {
            AnimationHelper.slideInFromRightDefault(view, 500, 1.0f, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    lottieView.playAnimation();
                }
            });
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    lottieView.playAnimation();
                }
            }, 500L);
        }
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_loading_dialog;
    }

    @Override
    protected void configView(View view) {
        setBackgroundColor(0x00000000);
        setCancelable(false);
        progressText = (TextView) view.findViewById(R.id.loading_progress_textView);
        backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);
        lottieView = (LottieAnimationView) findViewById(R.id.lottie);
        bgImageView = (BackgroundImageView) view.findViewById(R.id.loading_bg);
        // On API 24 the Lottie view renders in software; on every other version, hardware
        // acceleration is turned on.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            LottieUtils.enableHardwareAcceleration(lottieView);
        } else {
            LottieUtils.enableSoftwareRendering(lottieView);
        }

    }

    public void setBgSrc(int src) {
        // bgImageView is null before configView has run, and then the call does nothing.
        if (bgImageView != null) {
            bgImageView.setImageResource(src);
        }
    }

    public void startLottie() {
        lottieView.playAnimation();
    }

    public void setProgress(int progress) {
        // Values above 100 are clamped, so 130 shows as 100; negative values pass through
        // unchanged.
        if (progress > 100) {
            progress = 100;
        }
        String progressStr = String.format(getResources().getString(R.string.mc_kp_loading_slogan_with_progress), progress);
        progressText.setText(progressStr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back acts only when a callback is set, and the dialog is dismissed before the callback
        // runs.
        if (v.getId() == R.id.back && callBack != null) {
            dismiss();
            callBack.callBack();
        }
    }

    public KPLoadingDialog setCallBack(Callback callBack) {
        this.callBack = callBack;
        return this;
    }
}
