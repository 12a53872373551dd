package com.evdanix.module_library.utils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;

public class LottieUtils {

    /**
     * Renders the animation on a hardware layer.
     */
    public static void enableHardwareAcceleration(LottieAnimationView view) {
        view.setRenderMode(RenderMode.HARDWARE);
    }

    /**
     * A looping animation (a character standing by): repeats forever and starts.
     */
    public static void setup(LottieAnimationView view) {
        view.setRepeatCount(LottieDrawable.INFINITE);
        view.playAnimation();
    }

    /**
     * Plays the animation once from the start.
     */
    public static void playLottie(LottieAnimationView view) {
        view.setProgress(0f);
        view.playAnimation();
    }
}
