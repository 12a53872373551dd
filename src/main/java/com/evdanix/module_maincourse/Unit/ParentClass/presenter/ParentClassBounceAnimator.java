/*
 * Slides a view in from the right with a bounce and then calls back. The view starts 1.6 of its
 * own width to the right and returns to its place over 600 ms under a BounceInterpolator, and the
 * callback's onAction runs only when the animation ends. init is empty and is there only to meet
 * the ModelLifecycle interface.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.presenter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import com.evdanix.module_library.decouple.ModelLifecycle;
import com.evdanix.module_maincourse.Unit.ParentClass.view.callback.ParentClassCallback;

public class ParentClassBounceAnimator implements ModelLifecycle {
    public void playBounceAnimation(View view,ParentClassCallback callback) {
        // The X offset is relative to the view, so a 200 px wide view starts 320 px to the right;
        // Y stays at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.6f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setDuration(600);
        translateAnimation.setInterpolator(new BounceInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // callback is captured by the anonymous listener and runs once, after the
                // animation finishes.
                callback.onAction();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }

    @Override
    public void init(Context context) {

    }
}
