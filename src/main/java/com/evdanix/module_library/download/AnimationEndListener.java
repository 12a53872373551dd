package com.evdanix.module_library.download;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that does nothing by default, so callers override only
 * the callbacks they need.
 */
public class AnimationEndListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
