/*
 * Sets visibility on any number of views and starts animations, skipping null views and, for
 * animations, a null animation, so callers may pass views a layout lacks.
 */
package com.evdanix.module_library.media.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * Null-safe view helpers for the player controller.
 */
public class ViewUtils {

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }
}
