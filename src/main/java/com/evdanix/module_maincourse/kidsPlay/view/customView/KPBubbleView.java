/*
 * An answer-option bubble image that starts invisible and disabled. playBounce posts showRunnable,
 * which drops the bubble in from above its parent's top edge while fading it in. The runnable then
 * enables the bubble, starts an endless up-and-down float and reports onBounceEnd. shake (with a
 * short vibration), scaleOut and bloomOut give feedback or take the bubble away; bloomOut reports
 * onBloomEnd. The animator field holds only the floating animator, which showRunnable,
 * startFloating and onDetachedFromWindow share.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.widget.bloom.Bloom;
import com.evdanix.module_library.widget.bloom.BloomHelper;
import com.evdanix.module_library.widget.bloom.listener.BloomListener;
import com.evdanix.module_maincourse.R;

/**
 * 选项气泡图片
 */
public class KPBubbleView extends AppCompatImageView {

    private BubbleStateListener stateListener;
    /**
     * -1 marks the padding as not yet computed; onMeasure sets it once from the first measured
     * height.
     */
    private int padding = -1;
    private ObjectAnimator animator;
    private Vibrator vibrator;

    /**
     * Runs from the view's message queue after playBounce and reads getTop and the measured height
     * to pick the start offset.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Restores alpha and scale that scaleOut may have left at zero, so a bubble can bounce
            // in again.
            setAlpha(1.0f);
            setScaleX(1.0f);
            setScaleY(1.0f);
            // Stops and drops any floating animator so it does not fight the bounce over
            // translationY, and so startFloating builds a fresh one afterwards.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Bounce up
            int from = getMeasuredHeight() + getTop();
            int to = -10;
            // With a top of 300 and a height of 200, from is 500 and the bubble starts at
            // translationY -500, its bottom edge at the parent's top. It ends at -10, where the
            // float range begins.
            ObjectAnimator upAnim = ObjectAnimator.ofFloat(KPBubbleView.this,
                    "translationY", -from, to);
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(KPBubbleView.this,
                    "alpha", 0.0f, 1.0f);
            AnimatorSet set = new AnimatorSet();
            upAnim.setInterpolator(new DecelerateInterpolator());
            set.playTogether(upAnim, alphaAnim);
            set.setDuration(1000L);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Made visible only when the animation starts, since init hid the view.
                    KPBubbleView.this.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Taps are enabled only once the bubble has landed.
                    setEnabled(true);
                    startFloating();
                    if (stateListener != null) {
                        stateListener.onBounceEnd();
                    }
                }
            });
            set.start();
        }
    };

    public KPBubbleView(Context context) {
        this(context, null);
    }

    public KPBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KPBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setVisibility(INVISIBLE);
        setEnabled(false);
        setBackgroundResource(R.drawable.mc_kp_play_choose_bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (padding < 0) {
            // Padding is one eighth of the first measured height, on all sides: a bubble 160 px
            // tall gets 20 px.
            padding = getMeasuredHeight() / 8;
            setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 弹出选项
     */
    public void playBounce() {
        // Removing first means repeated calls before the runnable runs leave only one bounce
        // queued.
        removeCallbacks(showRunnable);
        post(showRunnable);
    }

    /**
     * 上下浮动
     */
    private void startFloating() {
        // The floating animator is created once per bounce, and later calls do nothing. It runs
        // until the view is detached or a new bounce begins.
        if (animator == null) {
            // Moves between -10 and 10, reversing each second.
            animator = ObjectAnimator.ofFloat(this, "translationY", -10, 10);
            animator.setDuration(1000L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        }
    }

    /**
     * 错误摇晃
     */
    public void shake() {
        // Each 100 ms cycle goes 0, -15, 15, 0 px sideways; 10 repeats make 11 cycles, about 1.1
        // s.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", 0, -15, 15, 0);
        animator.setDuration(100L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(10);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Vibrates once for 100 ms at the start of the shake, if the service is available.
                vibrator = (android.os.Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100L);
                }
            }
        });
        animator.start();
    }

    /**
     * 缩小消失
     */
    public void scaleOut() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        // The pivot sits at the centre so the bubble shrinks toward its middle; >> 1 halves the
        // size.
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight() >> 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY, pvhA);
        animator.setDuration(1000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * 绽放消失
     */
    public void bloomOut(Activity activity) {
        BloomHelper bloomHelper = Bloom.create(activity, getWidth() >> 1, getHeight() >> 1);
        bloomHelper.setListener(new BloomListener() {
            @Override
            public void onBloomStart() {
                KPBubbleView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onBloomEnd() {
                if (stateListener != null) {
                    stateListener.onBloomEnd();
                }
            }
        });
        bloomHelper.start(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the floating animator is cancelled here; the shake and scale animators are local
        // and not kept.
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setStateListener(BubbleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public interface BubbleStateListener {

        void onBounceEnd();

        void onBloomEnd();
    }
}
