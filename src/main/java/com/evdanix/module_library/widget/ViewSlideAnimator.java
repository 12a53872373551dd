package com.evdanix.module_library.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewSlideAnimator {

    /**
     * Offsets are in multiples of the view's own height; a negative value means above, a positive
     * one below.
     */
    public static float hideOffset = -1.5f;
    public static float showOffset = 1.5f;

    /**
     * Makes a view slide in on the Y-Axis from a starting offset
     *
     * @param view              The View. It is made visible after the animation starts
     * @param duration          The desired duration of the animation, in millis
     * @param startOffsetPercent The offset to start at, relative to the view's own height.
     */
    public static void slideInFromY(View view, int duration, float startOffsetPercent) {
        // Only Y moves, from startOffsetPercent times the height back to 0, e.g. 1.5 at height 200
        // starts 300 px lower.
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, startOffsetPercent,
                Animation.RELATIVE_TO_SELF, 0f);

        slideIn.setDuration(duration);
        view.startAnimation(slideIn);
        // The view is made visible after the animation starts.
        view.setVisibility(View.VISIBLE);
    }

}
