package com.evdanix.module_library.utils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.RenderMode;

public class LottieUtils {

    /**
     * Renders the animations on a hardware layer.
     */
    public static void enableHardwareAcceleration(LottieAnimationView... views) {
        for (LottieAnimationView view : views) {
            view.setRenderMode(RenderMode.HARDWARE);
        }
    }

    /**
     * Renders the animation in software, for devices whose hardware layer draws it wrong.
     */
    public static void enableSoftwareRendering(LottieAnimationView view) {
        view.setRenderMode(RenderMode.SOFTWARE);
    }

    /**
     * A looping animation (a character standing by): repeats forever and starts.
     */
    public static void setup(LottieAnimationView view) {
        view.setRepeatCount(LottieDrawable.INFINITE);
        view.playAnimation();
    }

    /**
     * Plays each animation once from the start.
     */
    public static void playLottie(LottieAnimationView... views) {
        for (LottieAnimationView view : views) {
            view.setProgress(0f);
            view.playAnimation();
        }
    }
}
