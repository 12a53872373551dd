package com.evdanix.module_maincourse.Unit.UnitSelect.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

/**
 * Lights the area of the next module to learn: its light wave loops behind it and the area
 * breathes; the other waves are hidden. Areas and waves come in the order of the modes, and
 * nextModule counts from 1 (1 watch cartoon .. 4 correct sound).
 */
public class LightWaveController {

    private final ArrayList<View> areaViews;
    private final ArrayList<LottieAnimationView> waveViews;
    private final int index;
    private ObjectAnimator pulse;

    public LightWaveController(Context context, ArrayList<View> areaViews, ArrayList<LottieAnimationView> waveViews, int nextModule) {
        this.areaViews = areaViews;
        this.waveViews = waveViews;
        // Past the last module the last area stays lit.
        this.index = Math.max(0, Math.min(nextModule, waveViews.size()) - 1);
    }

    public void start() {
        for (int i = 0; i < waveViews.size(); i++) {
            LottieAnimationView wave = waveViews.get(i);
            wave.cancelAnimation();
            wave.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        waveViews.get(index).playAnimation();
        pulse = ObjectAnimator.ofPropertyValuesHolder(areaViews.get(index),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f));
        pulse.setDuration(800);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.start();
    }

    public void stop() {
        for (LottieAnimationView wave : waveViews) {
            wave.cancelAnimation();
            wave.setVisibility(View.INVISIBLE);
        }
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        View area = areaViews.get(index);
        area.setScaleX(1f);
        area.setScaleY(1f);
    }
}
