package com.evdanix.module_library.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * <p>
 * 功能描述：animation相关封装<br>
 * <p>
 */
public class AnimationHelper {

    /**
     * 实现垂直循环摆动动画
     *
     * @param target           目标view
     * @param fromYDelta       摆动的起始值
     * @param toYDelta         摆动的结束值
     * @param timeInterpolator 插值器
     * @param animInterval     摆动间隔时间
     */
    public static ObjectAnimator loopTranslateY(View target, float fromYDelta, float toYDelta, TimeInterpolator timeInterpolator, int animInterval) {
        // Returned unstarted, so the caller starts it. INFINITE never ends by itself, so the
        // caller must also cancel it. REVERSE swings from fromYDelta to toYDelta and back, and
        // each leg takes animInterval ms.
        ObjectAnimator translationY = ObjectAnimator.ofFloat(target, "translationY", fromYDelta, toYDelta);
        translationY.setDuration(animInterval);
        translationY.setRepeatCount(ValueAnimator.INFINITE);
        translationY.setRepeatMode(ValueAnimator.REVERSE);
        if (timeInterpolator != null) {
            translationY.setInterpolator(timeInterpolator);
        }
        return translationY;
    }


    /**
     * 实现水平与垂直循环摆动动画
     *
     * @param target         目标view
     * @param fromXDelta     x 轴摆动的起始值
     * @param fromYDelta     y 轴摆动的起始值
     * @param toXDelta       x 轴摆动的结束值（中间经过 0）
     * @param toYDelta       y 轴摆动的结束值
     * @param animInterval   摆动的时间
     * @param timeInterpolator 插值器
     */
    public static ObjectAnimator loopTranslateXY(View target, float fromXDelta, float fromYDelta, float toXDelta, float toYDelta, TimeInterpolator timeInterpolator, int animInterval) {


        // X has three keyframes and passes 0 at the midpoint while Y moves straight, so the path
        // bends. REVERSE runs the whole path backwards on alternate cycles.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", fromXDelta, 0, toXDelta);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", fromYDelta, toYDelta);
        ObjectAnimator translation = ObjectAnimator.ofPropertyValuesHolder(target, holderX, holderY);
        translation.setDuration(animInterval);
        translation.setRepeatCount(ValueAnimator.INFINITE);
        translation.setRepeatMode(ValueAnimator.REVERSE);
        if (timeInterpolator != null) {
            translation.setInterpolator(timeInterpolator);
        }
        return translation;
    }


    /**
     * 实现水平与垂直动画
     *
     * @param target         目标view
     * @param fromX          x 起始值
     * @param fromY          y 起始值
     * @param toX            x 结束值
     * @param toY            y 结束值
     * @param animInterval   动画时间
     * @param timeInterpolator 插值器
     */
    public static ObjectAnimator animateXY(View target, float fromX, float fromY, float toX, float toY, TimeInterpolator timeInterpolator, int animInterval) {


        // "X" and "Y" are absolute positions in the parent, not the translation offsets used
        // elsewhere. Reaching them changes the view's translation.
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("X", fromX, toX);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("Y", fromY, toY);
        ObjectAnimator translation = ObjectAnimator.ofPropertyValuesHolder(target, holderX, holderY);
        translation.setDuration(animInterval);
        // Plays once, and is still returned unstarted.
        translation.setRepeatCount(0);
        if (timeInterpolator != null) {
            translation.setInterpolator(timeInterpolator);
        }
        return translation;
    }


    /**
     * 实现x 轴 与 y 轴 来回切换（y 轴中间经过 0）
     *
     * @param target         目标view
     * @param fromXDelta     x 轴摆动的起始值
     * @param fromYDelta     y 轴摆动的起始值
     * @param toXDelta       x 轴摆动的结束值
     * @param toYDelta       y 轴摆动的结束值
     * @param animInterval   摆动的时间
     * @param timeInterpolator 插值器
     */
    public static ObjectAnimator loopTranslateXAndPingPongY(View target, float fromXDelta, float fromYDelta, float toXDelta, float toYDelta, TimeInterpolator timeInterpolator, int animInterval) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", fromXDelta, toXDelta);
        // Y passes 0 at the midpoint while X moves linearly, so the two axes do not peak together.
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", fromYDelta, 0, toYDelta);
        ObjectAnimator translation = ObjectAnimator.ofPropertyValuesHolder(target, holderX, holderY);
        translation.setDuration(animInterval);
        translation.setRepeatCount(ValueAnimator.INFINITE);
        translation.setRepeatMode(ValueAnimator.REVERSE);
        if (timeInterpolator != null) {
            translation.setInterpolator(timeInterpolator);
        }
        return translation;
    }


    /**
     * 实现循环旋转动画
     *
     * @param target         目标view
     * @param fromYDelta     旋转的起始角度
     * @param toYDelta       旋转的结束角度
     * @param timeInterpolator 插值器
     */
    public static ObjectAnimator loopRotate(View target, float fromYDelta, float toYDelta, TimeInterpolator timeInterpolator, int animInterval) {
        // RESTART jumps back to the start angle every cycle, so a seamless spin needs the angles
        // 360 apart, for example 0 to 360.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", fromYDelta, toYDelta);
        rotation.setDuration(animInterval);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setRepeatMode(ValueAnimator.RESTART);
        if (timeInterpolator != null) {
            rotation.setInterpolator(timeInterpolator);
        }
        return rotation;
    }


    /**
     * 实现渐显动画
     *
     * @param target             目标view
     * @param duration           动画时间
     * @param fromAlpha          0-1 的 透明度
     * @param animationListener1 动画的回调
     */
    public static void fadeIn(final View target, int duration, float fromAlpha, Animator.AnimatorListener animationListener1) {
        // Always starts at alpha 0 and ends at fromAlpha, which goes by the code, not the name. It
        // starts immediately.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(target, "alpha", 0f, fromAlpha);
        fadeIn.setDuration(duration);
        if (null != animationListener1) {
            fadeIn.addListener(animationListener1);
        }

        fadeIn.start();
    }


    /**
     * 实现缩放显示动画
     *
     * @param target             目标view
     * @param duration           动画时间
     * @param animationListener1 动画的回调
     */
    public static void scaleIn(final View target, int duration, Animation.AnimationListener animationListener1) {
        // Made visible first so the animation is drawn. A view Animation changes only drawing, so
        // layout and the touch area stay where they are.
        target.setVisibility(View.VISIBLE);

        // With no pivot it grows from the top-left corner, from zero size to full size.
        Animation fadeIn = new ScaleAnimation(0, 1, 0, 1);
        fadeIn.setDuration(duration);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }


    /**
     * <p>
     * 功能描述：以 view 中心为轴缩放
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromX              x 起始缩放 值
     * @param targetX            x 结束缩放 值
     * @param fromY              y 起始缩放 值
     * @param targetY            y 结束缩放 值
     * @param animationListener1 动画监听
     */
    public static void scaleFromPivot(final View target, int duration, float fromX, float targetX, float fromY, float targetY, Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);

        // The pivot uses the current size, so before layout, when width and height are 0, it
        // scales from the top-left corner.
        Animation fadeIn = new ScaleAnimation(fromX, targetX, fromY, targetY, (float) target.getWidth() / 2, (float) target.getHeight() / 2);
        fadeIn.setDuration(duration);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }


    /**
     * <p>
     * 功能描述：垂直方向滑入
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromYDelta         y 起始位移 值
     * @param animationListener1 动画监听
     */
    public static void slideUpIn(final View target, int duration, float fromYDelta, Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);

        // RELATIVE_TO_SELF makes fromYDelta a fraction of the view's own height, so 1f starts one
        // full height below.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, fromYDelta,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        fadeIn.setDuration(duration);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }


    /**
     * <p>
     * 功能描述：垂直方向滑出
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param targetYDelta       y 结束位移 值
     * @param animationListener1 动画监听
     */
    public static void slideDownOut(final View target, int duration, float targetYDelta, final Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // Ends at targetYDelta times the view height. Without fillAfter the view jumps back when
        // it ends, so the listener must hide it if it should stay gone.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, targetYDelta);
        fadeIn.setDuration(duration);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }


    /**
     * <p>
     * 功能描述：滑入
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromXDelta         x 起始位移值
     * @param animationListener1 动画监听
     */
    public static void slideInFromRightDefault(final View target, int duration, float fromXDelta, Animation.AnimationListener animationListener1) {
        // Passing null leaves the default interpolator of Animation, which accelerates and then
        // decelerates.
        AnimationHelper.slideInFromRight(target, duration, fromXDelta, null, animationListener1);
    }

    /**
     * <p>
     * 功能描述：滑入
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromXDelta         x 起始位移值
     * @param animationListener1 动画监听
     */
    public static void slideInFromRight(final View target, int duration, float fromXDelta, Interpolator interpolator, Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // fromXDelta is a fraction of the view's own width, so 1f starts one width to the right.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXDelta,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);

        fadeIn.setDuration(duration);
        if (null != interpolator)
            fadeIn.setInterpolator(interpolator);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }


    /**
     * <p>
     * 功能描述：滑出
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param toXDelta           x 终点位移 值
     * @param animationListener1 动画回调
     */
    public static void slideOutToRightDefault(final View target, int duration, float toXDelta, final Animation.AnimationListener animationListener1) {
        AnimationHelper.slideOutToRight(target, duration, toXDelta, null, animationListener1);
    }

    /**
     * <p>
     * 功能描述：滑出
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param toXDelta           x 终点位移 值
     * @param animationListener1 动画回调
     */
    public static void slideOutToRight(final View target, int duration, float toXDelta, Interpolator interpolator, final Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // toXDelta is a fraction of the view's own width, so 1f ends one width to the right. The
        // view snaps back afterwards.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, toXDelta,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);

        fadeIn.setDuration(duration);
        if (null != interpolator)
            fadeIn.setInterpolator(interpolator);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);
    }


    /**
     * <p>
     * 功能描述：渐隐 渐显
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromAlpha          起始透明度
     * @param toAlpha            终点透明度
     * @param animationListener1 动画回调
     */
    public static void fadeBetween(final View target, int duration, float fromAlpha, float toAlpha, final Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // Combines with the view's own alpha, and the view returns to that alpha when the
        // animation ends.
        Animation fadeIn = new AlphaAnimation(fromAlpha, toAlpha);
        fadeIn.setDuration(duration);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);
    }


    /**
     * <p>
     * 功能描述：x轴晃动
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromXDelta         x 起始位移 值
     * @param toXDelta           x 终点位移 值
     * @param animationListener1 动画回调
     */
    public static void shakeX(final View target, int duration, float fromXDelta, float toXDelta, final Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // Swings forever between the two fractions of the view's width. onAnimationEnd never fires
        // while it repeats, so stop it with clearAnimation.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXDelta,
                TranslateAnimation.RELATIVE_TO_SELF, toXDelta,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        fadeIn.setDuration(duration);
        fadeIn.setRepeatMode(TranslateAnimation.REVERSE);
        fadeIn.setRepeatCount(TranslateAnimation.INFINITE);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);
    }


    /**
     * <p>
     * 功能描述：XY 轴晃动
     * <p>
     *
     * @param target             目标 view
     * @param duration           动画 时间
     * @param fromYDeltaX         x 起始位移值
     * @param toXDeltaX           x 终点位移值
     * @param fromYDeltaY         y 起始位移值
     * @param toYDeltaY           y 终点位移值
     * @param animationListener1 动画回调
     */
    public static void shakeXY(final View target, int duration, float fromYDeltaX, float toXDeltaX, float fromYDeltaY, float toYDeltaY, final Animation.AnimationListener animationListener1) {
        target.setVisibility(View.VISIBLE);
        // Argument order is the X start, the X end, the Y start, then the Y end. fromYDeltaX is
        // the X start, whatever its name says.
        Animation fadeIn = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromYDeltaX,
                TranslateAnimation.RELATIVE_TO_SELF, toXDeltaX,
                TranslateAnimation.RELATIVE_TO_SELF, fromYDeltaY,
                TranslateAnimation.RELATIVE_TO_SELF, toYDeltaY);
        fadeIn.setDuration(duration);

        fadeIn.setRepeatMode(TranslateAnimation.REVERSE);
        fadeIn.setRepeatCount(TranslateAnimation.INFINITE);
        if (animationListener1 != null) {
            fadeIn.setAnimationListener(animationListener1);
        }
        target.startAnimation(fadeIn);

    }
}
