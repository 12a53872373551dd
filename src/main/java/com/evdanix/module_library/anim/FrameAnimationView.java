/*
 * A View that plays one of two animations, chosen once from XML attributes when it is built: a
 * frame-by-frame AnimationDrawable set as its background, or a fade of its own alpha. The
 * constructors read the attributes, onLayout may then start the frames on its own, and start,
 * stop, reset and getTotalDuration act on the animation that was chosen. The mode, repeat and
 * autoPlay fields are shared by all of these, and stop and reset clear autoPlay so that later
 * layouts do not start the frames again.
 */
package com.evdanix.module_library.anim;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evdanix.module_library.R;

public class FrameAnimationView extends View {

    private AnimationDrawable frameDrawable;
    private ObjectAnimator alphaAnimator;

    /**
     * 0 drives frameDrawable and 1 drives alphaAnimator; with any other value start, startAndShow,
     * stop and getTotalDuration do nothing.
     */
    private int mode = 0;//0Frame动画 1alpha动画
    private boolean repeat = true;
    private boolean autoPlay = false;

    public FrameAnimationView(Context context) {
        this(context, null);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameAnimationView);
            int count = ta.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = ta.getIndex(i);
                if (attr == R.styleable.FrameAnimationView_animation_drawable) {
                    // The cast throws ClassCastException if the attribute's drawable is not an
                    // AnimationDrawable.
                    frameDrawable = (AnimationDrawable) ta.getDrawable(attr);
                } else if (attr == R.styleable.FrameAnimationView_repeat) {
                    repeat = ta.getBoolean(attr, true);
                } else if (attr == R.styleable.FrameAnimationView_autoPlay) {
                    autoPlay = ta.getBoolean(attr, false);
                } else if (attr == R.styleable.FrameAnimationView_animation_mode) {
                    mode = ta.getInt(R.styleable.FrameAnimationView_animation_mode, 0);
                    if (mode == 1) {
                        // The fade animator is only created in mode 1, and it fades alpha from 1
                        // to 0 over 1000 ms.
                        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                        alphaAnimator.setDuration(1000);
                    }
                }
            }
            ta.recycle();
            // This comes after the loop because attributes arrive in no fixed order, so repeat may
            // be read after animation_mode. When repeat is set, the fade runs 1 to 0 to 1 and on
            // without end.
            if (alphaAnimator != null && repeat) {
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            }
        }
        // This runs without attrs too, but frameDrawable is only set from attrs, so a view built
        // in code gets no background.
        if (frameDrawable != null) {
            // With repeat off, the frames play once and stay on the last frame.
            frameDrawable.setOneShot(!repeat);//不循环即执行一次
            setBackground(frameDrawable);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This is checked on every layout pass and only starts the frame drawable, whatever the
        // mode. The isRunning guard keeps each pass from restarting it.
        if (autoPlay) {
            if (frameDrawable != null && !frameDrawable.isRunning()) {
                frameDrawable.start();
            }
        }
    }

    /**
     * Only the animator for the current mode is started. In mode 0 a drawable that is already
     * running is left alone.
     */
    public void start() {
        if (mode == 0) {
            if (frameDrawable != null && !frameDrawable.isRunning()) {
                frameDrawable.start();
            }
        } else if (mode == 1) {
            if (alphaAnimator != null) {
                alphaAnimator.start();
            }
        }
    }

    public void startAndShow() {
        if (mode == 0) {
            if (frameDrawable != null && !frameDrawable.isRunning()) {
                frameDrawable.start();
                frameDrawable.setVisible(true, true);
            }
        } else if (mode == 1) {
            alphaAnimator.start();
        }
    }

    public void stop() {
        if (mode == 0) {
            if (frameDrawable != null && frameDrawable.isRunning()) {
                frameDrawable.stop();
            }
            // Clearing autoPlay stops the next onLayout from starting the frames again after an
            // explicit stop.
            autoPlay = false;
        } else if (mode == 1) {
            alphaAnimator.cancel();
        }
    }

    public void reset() {
        // Only acts while the frames are running: it stops them, shows frame 0 and clears
        // autoPlay. The fade is not touched.
        if (frameDrawable != null && frameDrawable.isRunning()) {
            frameDrawable.stop();
            //放第一帧
            frameDrawable.selectDrawable(0);
            autoPlay = false;
        }
    }

    /**
     * Mode 0 sums the durations of the frames, so three frames of 100 ms give 300. Mode 1 returns
     * a single 1000 ms fade and ignores repeats. The result is 0 when there is nothing to measure.
     */
    public int getTotalDuration() {
        int duration = 0;
        if (mode == 0) {
            if (frameDrawable != null) {
                for (int i = 0; i < frameDrawable.getNumberOfFrames(); i++) {
                    duration += frameDrawable.getDuration(i);
                }
            }
        } else if (mode == 1) {
            if (alphaAnimator != null) {
                duration = (int) alphaAnimator.getDuration();
            }
        }
        return duration;
    }
}
