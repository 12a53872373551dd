/*
 * Image view used as an answer option that rises into place from below the screen, then bobs up
 * and down. shake pairs a horizontal wobble with a device vibration, and hide or hideWithCallback
 * shrink and fade it to invisible, optionally reporting the end. It also stores a correctness flag
 * and a linked view that callers set and read back. The screen size used for the entrance is read
 * once, when the view is constructed.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatImageView;

public class PlayChooseView extends AppCompatImageView {
    /**
     * Full display size, used as the starting offset of the entrance slide.
     */
    private Rect screenRect;

    private boolean chooseRight;
    private View joinView;

    private int vibrateDuration = 800;

    private Vibrator vibrator;

    public PlayChooseView(Context context) {
        super(context);
        initScreenRect();
    }

    public PlayChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenRect();
    }

    /**
     * 获取屏幕宽高
     */
    private void initScreenRect() {
        screenRect = new Rect();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRectSize(screenRect);
    }

    /**
     * 设置自己的padding为自身尺寸的百分比
     */
    public void setPaddingScale(final float percent) {
        // Posted so it runs after layout, when measured sizes exist. If either size is still zero,
        // the padding is left unchanged.
        post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                if (measuredWidth > 0 && measuredHeight > 0) {
                    // Half the percentage goes to each side, e.g. width 200 and percent 0.2 give
                    // 20 px left and right, 40 px in total.
                    int wPadding = (int) (measuredWidth * percent) / 2;
                    int hPadding = (int) (measuredHeight * percent) / 2;
                    PlayChooseView.this.setPadding(wPadding, hPadding, wPadding, hPadding);
                }
            }
        });
    }

    /**
     * 选项从底部出现的动画，位移+渐隐渐现
     */
    public void playEntranceAnimation() {
        // Disabled while entering so the option cannot be tapped mid-flight; the end listener
        // enables it again.
        setEnabled(false);
        // Starts one full screen height below its laid-out position and rises to it while fading
        // in over one second.
        ObjectAnimator translation = ObjectAnimator.ofFloat(this, "translationY", screenRect.height(), 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translation, alpha);
        set.setDuration(1000);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PlayChooseView.this.setEnabled(true);
                startFloating();
            }
        });
    }

    /**
     * 作为可选项，持续做轻微的上下浮动
     */
    private void startFloating() {
        ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(this, "translationY", -10, 10);
        floatAnimator.setDuration(1000);
        // Repeats forever, swinging between -10 and 10 px. The animator is not stored, so nothing
        // in this class stops it.
        floatAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        floatAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        floatAnimator.start();
    }

    /**
     * 做晃动动画并振动，数值写死
     */
    public void shake() {
        // Each pass moves through 0, -15, 15, 0 px in 100 ms. With 10 repeats it runs 11 passes,
        // about 1100 ms, while the vibration lasts 800 ms.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -15, 15, 0);
        shakeAnimator.setDuration(100);
        shakeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnimator.setRepeatCount(10);
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The vibrator is looked up on the first shake and reused after that; vibrating
                // needs the VIBRATE permission.
                if (vibrator == null) {
                    vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(vibrateDuration);
            }
        });
        shakeAnimator.start();
    }

    /**
     * 缩放并渐隐消失的动画
     */
    public void hide() {
        hideWithCallback(null);
    }

    public void hideWithCallback(final HideCallback callback) {
        // Scales from full size to zero around the view's centre while alpha goes from 1 to 0.
        // Passing false means the children do not share one interpolator.
        ScaleAnimation animationScale = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation animationAlpha = new AlphaAnimation(1f, 0f);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animationScale);
        set.addAnimation(animationAlpha);
        set.setDuration(1000);
        set.setAnimationListener(new Animation.AnimationListener() {
            /**
             * <p>Notifies the start of the animation.</p>
             *
             * @param animation The started animation.
             */
            @Override
            public void onAnimationStart(Animation animation) {

            }

            /**
             * <p>Notifies the end of the animation.</p>
             *
             * @param animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                // A view Animation only changes how the view is drawn, so visibility has to be set
                // explicitly at the end. INVISIBLE keeps the view's layout space.
                setVisibility(INVISIBLE);
                if (callback != null)
                    callback.onHidden();
            }

            /**
             * <p>Notifies the repetition of the animation.</p>
             *
             * @param animation The animation which was repeated.
             */
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(set);
    }

    public void setJoinView(View jView) {
        this.joinView = jView;
    }

    /**
     * Stored only for callers; nothing in this class reads it.
     */
    public void setChooseRight(boolean chooseRight) {
        this.chooseRight = chooseRight;
    }

    public View getJoinView() {
        return joinView;
    }

    public boolean isChooseRight() {
        return chooseRight;
    }


    public interface HideCallback {
        void onHidden();
    }

}
