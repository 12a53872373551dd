/*
 * Builds and runs view animations for overlay-style screens. Eight factory methods return 250 ms
 * slide animations that the caller must start itself. The other public methods take a root view
 * and view IDs, look the views up, turn off clicks on the image views, and fade in an
 * InterceptView overlay. Alongside that fade they run scale and slide animations, where each step
 * starts from the previous step's end callback, and clicks come back on when the last step ends.
 * The private helpers fadeTo, scaleIn and slideInVertically create and start every animation used
 * by these sequences.
 */
package com.evdanix.module_library.media.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.media.widget.InterceptView;
import com.evdanix.module_library.widget.FeedbackImageView;

public class ViewAnimator {
    /**
     * Offsets are RELATIVE_TO_SELF, so the distance scales with the view's own size: a 100 px tall
     * view starts 150 px above its layout position and ends there. The animation is returned
     * unstarted; pass it to View.startAnimation or similar to run it.
     */
    public static TranslateAnimation slideInFromTop(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        // All eight factories use the same 250 ms duration and 1.5-size offset, so slide-ins and
        // slide-outs in opposite directions mirror each other.
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Moves from the layout position to 1.5 heights above. No fillAfter is set, so once it ends
     * the view is drawn back in place unless the caller hides it in the listener.
     */
    public static TranslateAnimation slideOutToTop(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Starts 1.5 of the view's heights below its layout position and ends there.
     */
    public static TranslateAnimation slideInFromBottom(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Moves down by 1.5 heights; like every slide-out here, the end offset is not kept after the
     * animation finishes.
     */
    public static TranslateAnimation slideOutToBottom(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.5f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * The X offset starts at -1.5 widths, so a 200 px wide view enters from 300 px to the left.
     */
    public static TranslateAnimation slideInFromLeft(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1.5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Moves left by 1.5 widths from the layout position; the vertical offset stays 0 throughout.
     */
    public static TranslateAnimation slideOutToLeft(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Starts 1.5 widths to the right and slides back to the layout position.
     */
    public static TranslateAnimation slideInFromRight(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Moves right by 1.5 widths; the returned animation must still be started by the caller.
     */
    public static TranslateAnimation slideOutToRight(Animation.AnimationListener animationListener) {
        TranslateAnimation ret = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.5f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        ret.setDuration(250);
        ret.setAnimationListener(animationListener);
        return ret;
    }

    /**
     * Three layouts scale in one after another at 700 ms each, then the hint slides down for 500
     * ms, so the chain takes about 3 × 700 + 500 = 2600 ms. All IDs must resolve under context: an
     * ID of the wrong view type throws ClassCastException at the cast, and a missing ID gives
     * null, which fails when that view is first used.
     */
    public static void animateFourImagesEntrance(final View context, int interceptViewId,
                                                 int hintImageViewId, int layoutImage1Id, int layoutImage2Id,
                                                 int layoutImage3Id,
                                                 int frontLeftImageViewId, int frontRightImageViewId,
                                                 int farLeftImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        final ConstraintLayout layoutImage1 = (ConstraintLayout) context.findViewById(layoutImage1Id);
        final ConstraintLayout layoutImage2 = (ConstraintLayout) context.findViewById(layoutImage2Id);
        final ConstraintLayout layoutImage3 = (ConstraintLayout) context.findViewById(layoutImage3Id);
        final FeedbackImageView frontLeftImageView = (FeedbackImageView) context.findViewById(frontLeftImageViewId);
        final FeedbackImageView frontRightImageView = (FeedbackImageView) context.findViewById(frontRightImageViewId);
        final FeedbackImageView farLeftImageView = (FeedbackImageView) context.findViewById(farLeftImageViewId);

        // Clicks stay off for the whole chain and come back only in the final callback, so taps
        // during the run do nothing on these four views.
        hintImageView.setClickable(false);
        frontLeftImageView.setClickable(false);
        frontRightImageView.setClickable(false);
        farLeftImageView.setClickable(false);

        // The overlay fade runs alongside the chain, not inside it; 2100 ms equals the three 700
        // ms scale steps, so it reaches 0.88 alpha about when the hint begins to slide.
        fadeTo(interceptView, 2100, 0.88f, null);
        // Each next step is started from the previous step's end callback, so the order
        // layoutImage1, layoutImage2, layoutImage3, hint is fixed by this nesting.
        scaleIn(layoutImage1, 700, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                scaleIn(layoutImage2, 700, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        scaleIn(layoutImage3, 700, new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                // A fromY of -1.5 starts the hint 1.5 of its own heights above its
                                // layout position.
                                slideInVertically(hintImageView, 500, -1.5f, new AnimationEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        super.onAnimationEnd(animation);
                                        // Clicks are turned back on only after the hint's slide
                                        // ends, which is the last step of the chain.
                                        hintImageView.clearAnimation();
                                        hintImageView.setClickable(true);
                                        frontLeftImageView.setClickable(true);
                                        frontRightImageView.setClickable(true);
                                        farLeftImageView.setClickable(true);
                                    }
                                });
                                // The previous layout's finished animation is cleared after the
                                // next step has been started; the scale ended at full size, so the
                                // layout keeps its normal size.
                                layoutImage3.clearAnimation();
                            }
                        });
                        // layoutImage2 is cleared once layoutImage3's scale has been started.
                        layoutImage2.clearAnimation();
                    }
                });
                // layoutImage1 is cleared once layoutImage2's scale has been started.
                layoutImage1.clearAnimation();
            }
        });
    }

    /**
     * Two 700 ms scale steps and the 500 ms hint slide take about 1900 ms. The 2100 ms overlay
     * fade keeps running for roughly 200 ms after clicks are turned back on.
     */
    public static void animateThreeImagesEntrance(final View context, int interceptViewId,
                                                  int hintImageViewId, int layoutImage1Id, int layoutImage2Id,
                                                  int frontLeftImageViewId, int frontRightImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        final ConstraintLayout layoutImage1 = (ConstraintLayout) context.findViewById(layoutImage1Id);
        final ConstraintLayout layoutImage2 = (ConstraintLayout) context.findViewById(layoutImage2Id);
        final FeedbackImageView frontLeftImageView = (FeedbackImageView) context.findViewById(frontLeftImageViewId);
        final FeedbackImageView frontRightImageView = (FeedbackImageView) context.findViewById(frontRightImageViewId);

        // Only three views are click-locked here: the hint and the front left and front right
        // images.
        hintImageView.setClickable(false);
        frontLeftImageView.setClickable(false);
        frontRightImageView.setClickable(false);

        fadeTo(interceptView, 2100, 0.88f, null);
        scaleIn(layoutImage1, 700, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                scaleIn(layoutImage2, 700, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // The hint slide starts only after layoutImage2 has finished scaling,
                        // because it is started from that step's end callback.
                        slideInVertically(hintImageView, 500, -1.5f, new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                hintImageView.clearAnimation();
                                hintImageView.setClickable(true);
                                frontLeftImageView.setClickable(true);
                                frontRightImageView.setClickable(true);
                            }
                        });
                        layoutImage2.clearAnimation();
                    }
                });
                layoutImage1.clearAnimation();
            }
        });
    }

    /**
     * Runs the same views, order and timings as animateThreeImagesEntrance: two 700 ms scale
     * steps, a 500 ms hint slide and a 2100 ms overlay fade.
     */
    public static void animateThreeImagesEntranceAlt(final View context, int interceptViewId,
                                                     int hintImageViewId, int layoutImage1Id, int layoutImage2Id,
                                                     int frontLeftImageViewId, int frontRightImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        final ConstraintLayout layoutImage1 = (ConstraintLayout) context.findViewById(layoutImage1Id);
        final ConstraintLayout layoutImage2 = (ConstraintLayout) context.findViewById(layoutImage2Id);
        final FeedbackImageView frontLeftImageView = (FeedbackImageView) context.findViewById(frontLeftImageViewId);
        final FeedbackImageView frontRightImageView = (FeedbackImageView) context.findViewById(frontRightImageViewId);

        // Clicks are off on the hint and both front images until the hint slide ends.
        hintImageView.setClickable(false);
        frontLeftImageView.setClickable(false);
        frontRightImageView.setClickable(false);

        fadeTo(interceptView, 2100, 0.88f, null);
        scaleIn(layoutImage1, 700, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                scaleIn(layoutImage2, 700, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // The hint enters from 1.5 of its heights above once layoutImage2's scale
                        // has ended.
                        slideInVertically(hintImageView, 500, -1.5f, new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                hintImageView.clearAnimation();
                                hintImageView.setClickable(true);
                                frontLeftImageView.setClickable(true);
                                frontRightImageView.setClickable(true);
                            }
                        });
                        layoutImage2.clearAnimation();
                    }
                });
                layoutImage1.clearAnimation();
            }
        });
    }

    /**
     * Only one layout scales in before the hint slides, so the chain takes about 700 + 500 = 1200
     * ms. The 2100 ms overlay fade is still running for roughly 900 ms after clicks come back.
     */
    public static void animateTwoImagesShortEntrance(final View context, int interceptViewId,
                                                     int hintImageViewId, int layoutImage1Id,
                                                     int frontLeftImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        final ConstraintLayout layoutImage1 = (ConstraintLayout) context.findViewById(layoutImage1Id);
        final FeedbackImageView frontLeftImageView = (FeedbackImageView) context.findViewById(frontLeftImageViewId);

        hintImageView.setClickable(false);
        frontLeftImageView.setClickable(false);

        fadeTo(interceptView, 2100, 0.88f, null);
        scaleIn(layoutImage1, 700, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The hint slide is started from layoutImage1's end callback, so it follows the
                // scale step.
                slideInVertically(hintImageView, 500, -1.5f, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        hintImageView.clearAnimation();
                        // In this method layoutImage1 is cleared only after the hint slide ends,
                        // not as soon as the hint starts as in the other chains.
                        layoutImage1.clearAnimation();
                        hintImageView.setClickable(true);
                        frontLeftImageView.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Scales in two layouts (about 1900 ms with the hint slide) but locks and unlocks three front
     * images, including farLeftImageView.
     */
    public static void animateFourImagesShortEntrance(final View context, int interceptViewId,
                                                      int hintImageViewId, int layoutImage1Id, int layoutImage2Id,
                                                      int frontLeftImageViewId, int frontRightImageViewId,
                                                      int farLeftImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        final ConstraintLayout layoutImage1 = (ConstraintLayout) context.findViewById(layoutImage1Id);
        final ConstraintLayout layoutImage2 = (ConstraintLayout) context.findViewById(layoutImage2Id);
        final FeedbackImageView frontLeftImageView = (FeedbackImageView) context.findViewById(frontLeftImageViewId);
        final FeedbackImageView frontRightImageView = (FeedbackImageView) context.findViewById(frontRightImageViewId);
        final FeedbackImageView farLeftImageView = (FeedbackImageView) context.findViewById(farLeftImageViewId);

        // All four image views stay unclickable until the hint slide ends.
        hintImageView.setClickable(false);
        frontLeftImageView.setClickable(false);
        frontRightImageView.setClickable(false);
        farLeftImageView.setClickable(false);

        fadeTo(interceptView, 2100, 0.88f, null);
        scaleIn(layoutImage1, 700, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                scaleIn(layoutImage2, 700, new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        // The 500 ms hint slide is the last step; its end callback restores clicks
                        // on all four image views.
                        slideInVertically(hintImageView, 500, -1.5f, new AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                super.onAnimationEnd(animation);
                                hintImageView.clearAnimation();
                                hintImageView.setClickable(true);
                                frontLeftImageView.setClickable(true);
                                frontRightImageView.setClickable(true);
                                farLeftImageView.setClickable(true);
                            }
                        });
                        layoutImage2.clearAnimation();
                    }
                });
                layoutImage1.clearAnimation();
            }
        });
    }

    /**
     * All animations start at once and last 1000 ms, with no chaining. The center and bottom-left
     * views fade to full opacity while the overlay fades to 0.88, and the background and hint each
     * slide in from 1.5 heights above.
     */
    public static void animateTwoImagesEntrance(final View context, int interceptViewId,
                                                int backgroundImageViewId, int hintImageViewId,
                                                int centerImageViewId, int frontBottomLeftImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView backgroundImageView = (FeedbackImageView) context.findViewById(backgroundImageViewId);
        final FeedbackImageView hintImageView = (FeedbackImageView) context.findViewById(hintImageViewId);
        // These two are looked up as plain View with no cast, so any view type works for these
        // IDs.
        final View centerImageView = context.findViewById(centerImageViewId);
        final View frontBottomLeftImageView = context.findViewById(frontBottomLeftImageViewId);

        backgroundImageView.setClickable(false);
        hintImageView.setClickable(false);

        fadeTo(interceptView, 1000, 0.88f, null);
        fadeTo(centerImageView, 1000, 1f, null);
        fadeTo(frontBottomLeftImageView, 1000, 1f, null);
        // Each slide's end callback turns clicks back on only for its own view, independently of
        // the other view.
        slideInVertically(backgroundImageView, 1000, -1.5f, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                backgroundImageView.setClickable(true);
            }
        });
        // This slide runs in parallel with the background slide and has the same 1000 ms duration
        // and offset.
        slideInVertically(hintImageView, 1000, -1.5f, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                hintImageView.setClickable(true);
            }
        });
    }

    /**
     * Fades the overlay from 0 to 0.88 and slides the background in from 1.5 of its heights above,
     * both over 1000 ms. The background's clicks are turned off at the start and come back when
     * the slide ends.
     */
    public static void animateImageExit(final View context, int interceptViewId,
                                         int backgroundImageViewId) {
        final InterceptView interceptView = (InterceptView) context.findViewById(interceptViewId);
        final FeedbackImageView backgroundImageView = (FeedbackImageView) context.findViewById(backgroundImageViewId);

        backgroundImageView.setClickable(false);

        fadeTo(interceptView, 1000, 0.88f, null);
        slideInVertically(backgroundImageView, 1000, -1.5f, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                backgroundImageView.setClickable(true);
            }
        });
    }

    /**
     * This is a property animator on alpha that starts at 0, so the view turns fully transparent
     * at the start whatever its current alpha. Because the property itself is set, the final
     * value, for example 0.88, stays on the view afterwards. The listener is added only when
     * non-null, and every call in this class passes null.
     */
    private static void fadeTo(View view, int duration, float to, Animator.AnimatorListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 0f, to);
        anim.setDuration(duration);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.start();
    }

    /**
     * The view is made VISIBLE before the animation starts, so it is drawn from the first frame.
     * The four-argument ScaleAnimation pivots at (0, 0), so the view grows from its top-left
     * corner, from size 0 to full size.
     */
    private static void scaleIn(View view, int duration, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f);
        anim.setDuration(duration);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
    }

    /**
     * fromY is a multiple of the view's own height: -1.5 starts an 80 px tall view 120 px above
     * its layout position and ends at offset 0. As with scaleIn, visibility is set first so the
     * slide can be seen.
     */
    private static void slideInVertically(View view, int duration, float fromY, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, 0f);
        anim.setDuration(duration);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        view.startAnimation(anim);
    }
}
