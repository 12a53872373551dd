/*
 * A record-prompt panel with a moving finger hint, a light animation and a seconds countdown.
 * show() brings the panel in and starts the finger motion. A tap on the record button counts,
 * hides the finger and starts the countdown, but only while the finger is showing, or while the
 * light is off when finger animation is disabled. Each second the remaining time is written to the
 * text view on the main thread. At the end the panel either slides out or returns to the finger
 * prompt, and then the callback is told. reset() and release() stop a running countdown, and reset
 * refuses once a countdown has finished.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.anim.FrameAnimationView;
import com.evdanix.module_library.download.AnimationEndListener;
import com.evdanix.module_library.utils.AnimationHelper;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.openMouthUtil.OpenMouthRecorderKt;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LibRecordView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "KPRecordView";
    /**
     * Length in milliseconds of the slide-in and slide-out animations.
     */
    private final int duration = 1000;
    private View recordButton;
    private FrameAnimationView light;
    private String unit = "";
    private int fingerMoveType;   //手指动效类型：0水平移动，1水平加垂直移动
    /**
     * Gate read by onClick; disable() clears it.
     */
    private boolean clickable = true;
    private int experienceCourse;// 1为体验课，否则为0

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private CountDownCallBack callBack;

    public interface CountDownCallBack {
        void onCountDownFinish();

        void onCountDownStart();
    }

    public void setKPRecordCallBack(CountDownCallBack _callBack) {
        callBack = _callBack;
    }

    private Disposable countDownDisposable;
    private TextView timeTextView;
    private View finger;

    private boolean animateIn = true;
    private boolean hideOnFinish = true;
    /**
     * Seconds counted down; the text starts at this value and reaches 0 at the end.
     */
    private int countDownTime = 5;
    /**
     * Keeps show() and hide() from running twice in a row.
     */
    private volatile boolean visible = false;
    private volatile boolean fingerVisible = false;// 手指是否在动效运动中
    /**
     * Null before any countdown; stays COUNTDOWN_FINISHED from the end of one countdown until the
     * next one starts, which is what makes reset() refuse.
     */
    private CountDownState countDownState = null;

    public void setTimeTextViewVisible(int v) {
        timeTextView.setVisibility(v);
    }

    /**
     * True makes a finished countdown slide the panel out; false leaves it visible and returns to
     * the finger prompt. It also decides whether hide() slides the panel or only hides the time
     * text.
     */
    public LibRecordView setHideOnFinish(boolean hideOnFinish) {
        this.hideOnFinish = hideOnFinish;
        return this;
    }

    public LibRecordView setAnimateIn(boolean animateIn) {
        this.animateIn = animateIn;
        return this;
    }

    private boolean fingerAnimate = true;

    public LibRecordView setFingerAnimate(boolean fingerAnimate) {
        this.fingerAnimate = fingerAnimate;
        return this;
    }

    private enum CountDownState {
        COUNTDOWN_STARTED,
        COUNTDOWN_FINISHED
    }

    public LibRecordView(Context context) {
        this(context, null);
    }

    public LibRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LibRecordView);
        // A replacement layout given through lib_rv_layout must contain the kp_finger,
        // kp_time_textview and kp_record views, because they are used without null checks; a
        // missing kp_light is tolerated.
        int ref = a.getResourceId(R.styleable.LibRecordView_lib_rv_layout, R.layout.lib_dub_record);
        fingerMoveType = a.getInt(R.styleable.LibRecordView_lib_rv_finger_move_type, 0);
        a.recycle();

        LayoutInflater.from(context).inflate(ref, this, true);
        finger = findViewById(R.id.kp_finger);
        light = findViewById(R.id.kp_light);
        timeTextView = findViewById(R.id.kp_time_textview);

        recordButton = findViewById(R.id.kp_record);
        setOnClick(recordButton);
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIsExperienceCourse(boolean experienceCourse) {
        this.experienceCourse = experienceCourse ? 1 : 0;
    }

    /**
     * Updates the shown number at once, without the unit; a countdown already running keeps the
     * length it started with.
     */
    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
        timeTextView.setText(String.valueOf(countDownTime));
    }

    @Override
    public void onClick(View v) {
        if (!clickable) return;
        int i = v.getId();
        Log.i(TAG, "clicked");
        // With finger animation on, taps count only while the finger shows. With it off, taps
        // count only while the light, which runs during a countdown, is hidden. Either way a tap
        // during a countdown is ignored.
        if (i == R.id.kp_record && ((fingerAnimate && fingerVisible) || (!fingerAnimate && !isLightVisible()))) {
            if (finger.getAnimation() != null) {
                finger.getAnimation().cancel();
            }
            // Reports the tap with the 1/0 course flag and adds to the count from
            // getCurrentOpenMouthCount, which nothing here resets.
            OpenMouthRecorderKt.recordOpenMouse(experienceCourse);
            openMouthCount++;
            hideFinger();
            startCountDown();
        }
    }

    private void hideFinger() {
        finger.setVisibility(INVISIBLE);
        // Alpha is cleared as well as visibility, and showFinger restores both, so the finger
        // comes back fully opaque.
        finger.setAlpha(0.f);
        fingerVisible = false;
        LogUtil.logInfo(TAG, "fingerInvisible");
    }

    private void showFinger() {
        finger.setVisibility(VISIBLE);
        finger.setAlpha(1.f);
        fingerVisible = true;
        LogUtil.logInfo(TAG, "fingerVisible");
    }

    private void startCountDown() {
        // A non-null disposable means a countdown is running, so a second call does nothing;
        // onCountDownFinished and cancelCountDown clear it.
        if (countDownDisposable == null) {
            showLight();
            timeTextView.setVisibility(VISIBLE);
            countDownState = CountDownState.COUNTDOWN_STARTED;
            // intervalRange emits 0 to countDownTime, the first at once and then one each second,
            // produced on a new thread and delivered on the main thread. With countDownTime 5 the
            // text reads 5, 4, 3, 2, 1, 0, and completion follows the last tick about five seconds
            // after the tap.
            countDownDisposable = Flowable.intervalRange(0L, countDownTime + 1, 0L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCountDownTick, this::onCountDownError, this::onCountDownFinished);
            if (callBack != null) {
                callBack.onCountDownStart();
            }
        }
    }

    private void onCountDownTick(Long aLong) {
        LogUtil.logInfo(TAG, "aLong:" + aLong);
        if (timeTextView != null) {
            // Remaining seconds plus the unit, e.g. tick 2 of a 5-second countdown with unit "s"
            // gives "3s".
            String s = (countDownTime - aLong) + unit;
            timeTextView.setText(s);
            LogUtil.logInfo(TAG, s);
        }
    }

    private void onCountDownError(Throwable e) {
        // An error ends the countdown the same way as normal completion, so the panel and callback
        // still move on.
        onCountDownFinished();
        LogUtil.logWarn(TAG, ExceptionUtil.getStackTraceString(e));
    }

    private void onCountDownFinished() {
        Log.i(TAG, "countDownFinish");
        countDownState = CountDownState.COUNTDOWN_FINISHED;
        // Cleared first, so a later tap can start a new countdown and hide(), through
        // stopAnimations, finds nothing left to dispose.
        countDownDisposable = null;
        if (hideOnFinish) {
            hide();
        } else {
            stopAnimations();
            timeTextView.setVisibility(INVISIBLE);
            // startFingerMove returns at once when finger animation is off.
            startFingerMove();
        }
        if (callBack != null) {
            callBack.onCountDownFinish();
        }
    }

    /**
     * Blocks taps, hides the finger and leaves the light running; only setClickable(true) turns
     * taps back on.
     */
    public void disable() {
        clickable = false;
        hideFinger();
        showLight();
    }

    private void setOnClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public void release() {
        // Neither this nor cancelCountDown fires onCountDownFinish, because a disposed
        // subscription receives no completion.
        if (countDownDisposable != null && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    public void show() {
        if (visible) {
            return;
        }
        Log.i(TAG, "setVisible");
        // Any countdown still running is dropped without its finish callback before the panel
        // shows.
        cancelCountDown();
        visible = true;
        setVisibility(VISIBLE);
        // Restores the starting number, without the unit, for the next countdown.
        timeTextView.setText(String.valueOf(countDownTime));
        if (animateIn) {
            AnimationHelper.slideUpIn(this, duration, 2.0f, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The finger starts moving only after the slide-in ends.
                    if (fingerAnimate) {
                        startFingerMove();
                    }
                }
            });
        } else if (fingerAnimate) {
            startFingerMove();
        }
    }


    public void hide() {
        if (!visible) {
            return;
        }
        stopAnimations();
        visible = false;
        // With hideOnFinish false the panel stays on screen and only the time text goes; visible
        // is still cleared, so show() can run again.
        if (hideOnFinish) {
            AnimationHelper.slideDownOut(this, duration, 2.0f, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel stays VISIBLE until the slide-out animation ends.
                    LibRecordView.this.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        } else {
            timeTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Stops the light, cancels any animation on the panel itself and drops the countdown.
     */
    private void stopAnimations() {
        hideLight();
        if (getAnimation() != null) {
            getAnimation().cancel();
        }
        cancelCountDown();
    }

    private void startFingerMove() {
        if (!fingerAnimate) {
            return;
        }
        showFinger();
        // Type 0 shakes the finger horizontally and type 1 along both axes; any other value shows
        // the finger without motion.
        if (fingerMoveType == 0) {
            AnimationHelper.shakeX(finger, 500, 0f, 0.4f, null);
        } else if (fingerMoveType == 1) {
            AnimationHelper.shakeXY(finger, 500, 0f, 0.3f, 0f, -0.1f, null);
        }
        LogUtil.logInfo(TAG, "start fingerViewMove");
    }

    private void hideLight() {
        if (light != null) {
            light.setVisibility(INVISIBLE);
            light.stop();
        }
    }

    private void showLight() {
        if (light != null) {
            light.setVisibility(VISIBLE);
            light.start();
        }
    }

    /**
     * onClick uses this as its "countdown running" test when finger animation is off.
     */
    private boolean isLightVisible() {
        return light != null && light.getVisibility() == VISIBLE;
    }

    private void cancelCountDown() {
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    public boolean reset() {
        // Returns false and changes nothing once a countdown has finished; true means any
        // countdown was stopped and the finger prompt restored.
        if (countDownState == CountDownState.COUNTDOWN_FINISHED) {
            return false;
        }
        Log.i(TAG, "reset");
        cancelCountDown();
        hideLight();
        timeTextView.setVisibility(INVISIBLE);
        startFingerMove();
        return true;
    }

    private int openMouthCount = 0;

    public int getCurrentOpenMouthCount() {
        return openMouthCount;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
