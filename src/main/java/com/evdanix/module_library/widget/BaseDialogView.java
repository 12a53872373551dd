/*
 * Base for full-screen overlays that the host context displays through its ActionListener. The
 * constructor inflates the subclass layout hidden. show() runs init(), which registers for
 * lifecycle events, lets the subclass wire its views and applies the background, outside-tap and
 * animation settings; the view then goes to the host and the content animates in. dismiss()
 * animates the content out, and dismissed() asks the host to hide the view and notifies the
 * DismissListeners. The configuration setters are read by init(), so they only take effect when
 * called before show().
 */
package com.evdanix.module_library.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdanix.module_library.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Overlay shown through the hosting context, which must implement ActionListener or the
 * constructor cast throws. Subclasses supply the layout and configView(). It implements Consumer<View> so
 * that periodClick() can pass this as the receiver of clicks.
 */
public abstract class BaseDialogView extends FrameLayout implements View.OnClickListener, LifecycleObserver, Consumer<View> {

    /**
     * Implemented by the host context. showDialogView is called on every show(), and
     * hideDialogView is called once the dismissal finishes.
     */
    public interface ActionListener {
        void showDialogView(BaseDialogView fw);

        void hideDialogView(BaseDialogView fw);
    }

    /**
     * onDismissStart fires when the exit animation starts, and onDismiss fires after the host has
     * been told to hide the view. onDismissStart is skipped when animation is off or the out
     * animator is null.
     */
    public interface DismissListener {
        void onDismiss(BaseDialogView fw);
        default void onDismissStart() {
        }
    }

    /**
     * Integer.MIN_VALUE means no colour was set, and init() then applies the default background
     * resource.
     */
    private int mBackgroundColor = Integer.MIN_VALUE;
    private boolean mCancelable = true;
    /**
     * With this false, show() makes the content visible at once and dismiss() removes the overlay
     * without an exit animation.
     */
    private boolean mAnimationAble = true;
    /**
     * Set by show() once the host has been told to show the view, and reset by dismissed(). The
     * isShown() override returns it.
     */
    private boolean isShown = false;
    /**
     * True from an animated show until dismiss() starts the exit animation. Because dismiss()
     * ignores calls while this is false, a second dismiss during the exit animation does nothing.
     */
    private boolean isAnimationShown = false;

    /**
     * Applied in init(). A clickable content root consumes taps, so they do not reach the
     * overlay's outside-tap dismiss listener.
     */
    private boolean mCustomViewClickable = true;
    protected View mCustomView;//根视图

    /**
     * True while an in or out animator runs; shown() or dismissed() clears it.
     */
    protected boolean isAnimating = false;
    /**
     * Time of the last accepted click in checkClickAccess. Starting at 0 lets the first click
     * pass.
     */
    private long mLastClickTime = 0L;
    private int SINGLE_CLICK_PERIOD = 1000; //单位毫秒，默认1秒内只响应一次点击

    private ArrayList<DismissListener> mOnDismissListeners;//dismiss监听列表

    protected Context mContext;
    private ActionListener mActionListener;

    /**
     * Created only in init(), and only when animation is enabled.
     */
    private ShownAnimatorListener mShownAnimatorListener;
    private DismissAnimatorListener mDismissAnimatorListener;

    /**
     * -1 fails the customViewId > 0 test, so getLayoutResource() supplies the layout.
     */
    public BaseDialogView(Context context) {
        this(context, -1);
    }

    public BaseDialogView(Context context, int customViewId) {
        super(context);
        mContext = context;
        mActionListener = (ActionListener) context;
        //根视图
        mCustomView = LayoutInflater.from(mContext).inflate(customViewId > 0 ? customViewId : getLayoutResource(), this, false);
        // The content stays hidden until show() either starts the in animation or makes it
        // visible, so it never flashes unanimated first.
        mCustomView.setVisibility(INVISIBLE);
        addView(mCustomView);
        mOnDismissListeners = new ArrayList<>();
        // The tag is the concrete subclass's class name, so each subclass gets its own tag value.
        setTag(getClass().getName());
    }

    /**
     * Runs on every show(), so the observer registration and configView() are repeated if the same
     * instance is shown again.
     */
    private void init() {
        // Only LifecycleOwner hosts are observed. For any other host the onPause, onResume, onStop
        // and onDestroy hooks are never called.
        if (mContext instanceof LifecycleOwner) {
            ((LifecycleOwner) mContext).getLifecycle().addObserver(BaseDialogView.this);
        }
        //回调子类对dialog dView进行配置
        configView(mCustomView);
        //是否设置了背景颜色 没有就设置默认
        if (mBackgroundColor == Integer.MIN_VALUE) {//默认背景
            // Only reached when setBackgroundColor was not called before show().
            setBackgroundResource(R.color.lib_dialog_default_background);
        }
        //点击外部dismiss弹窗
        if (mCancelable) {
            // Taps on the overlay outside the content dismiss it. After setCancelable(false) no
            // listener is set here.
            setOnClickListener(v -> BaseDialogView.this.dismiss());
        }
        //根视图是否可以点击
        mCustomView.setClickable(mCustomViewClickable);
        //是否使用动画
        if (mAnimationAble) {
            mShownAnimatorListener = new ShownAnimatorListener();
            mDismissAnimatorListener = new DismissAnimatorListener();
        }
    }

    /**
     * Called from init() during show() with the inflated root, before the host receives the view.
     */
    protected abstract void configView(View contentView);

    @LayoutRes
    protected abstract int getLayoutResource();

    @Override
    public void onClick(View v) {
    }

    public void show() {
        // init() must run before showDialogView so the subclass views are wired and the flags are
        // applied before the host displays the view.
        init();
        if (null != mActionListener) {
            mActionListener.showDialogView(this);
            isShown = true;
            // The in animation runs only when no animated show is still active. A repeated show()
            // while shown just makes the content visible.
            if (!isAnimationShown && mAnimationAble) {
                isAnimationShown = true;
                // Posted to the message queue so the animator starts after the host's
                // showDialogView call has taken effect.
                post(() -> showInAnimator(mCustomView));
            } else {
                mCustomView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * With animation on, a dismiss before any animated show, or during the exit animation, returns
     * early. Clearing isAnimationShown first means repeated taps start only one exit animation.
     */
    public void dismiss() {
        if (mAnimationAble) {
            if (!isAnimationShown) {
                return;
            }
            isAnimationShown = false;
            showOutAnimator(mCustomView, mDismissAnimatorListener);
        } else {
            // Without animation the host hides the view and the listeners are notified
            // immediately.
            dismissed();
        }
    }

    public void setClickAccessPeriod(int period) {
        this.SINGLE_CLICK_PERIOD = period;
    }

    /**
     * Returns whether a click may proceed. Example with the 1000 ms period and a last accepted
     * click at t=5000: a click at 5600 gives 600 < 1000 and is refused without moving
     * mLastClickTime. A click at 6000 gives 1000 and is accepted.
     */
    public boolean checkClickAccess() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime < SINGLE_CLICK_PERIOD) {
            return false;
        }
        mLastClickTime = currentTime;
        return true;
    }

    /**
     * 是否启用点击外部dismiss
     * 根视图的点击时间会下发到弹窗视图上，
     * 给弹窗视图添加点击事件，依赖子类调用了{@link #setCustomViewClickable}将根视图的点击事件消费掉
     */
    public void setCancelable(boolean b) {
        mCancelable = b;
    }

    public boolean isCancelable() {
        return mCancelable;
    }

    /**
     * Must be called before show(), because init() applies it.
     */
    public void setCustomViewClickable(boolean b) {
        mCustomViewClickable = b;
    }

    /**
     * Reports this overlay's own shown state, not the View visibility check it overrides.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * 添加过渡动画效果
     */
    public void setAnimationAble(boolean b) {
        mAnimationAble = b;
    }

    /**
     * Listeners run in insertion order, and one added twice is notified twice. Returns this so
     * calls can be chained.
     */
    public BaseDialogView addOnDismissListener(DismissListener onDismissListener) {
        mOnDismissListeners.add(onDismissListener);
        return this;
    }

    /**
     * 设置弹窗背景颜色
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Storing the colour keeps init() from replacing it with the default background.
        mBackgroundColor = backgroundColor;
        super.setBackgroundColor(mBackgroundColor);
    }

    // region 动画
    private void shown() {
        isAnimating = false;
    }

    /**
     * The host hides the view first, then each DismissListener gets onDismiss, then the flags are
     * reset. As a result, isShown() still returns true inside onDismiss.
     */
    private void dismissed() {
        if (null != mActionListener) {
            mActionListener.hideDialogView(BaseDialogView.this);
        }
        if (mOnDismissListeners.size() > 0) {
            for (DismissListener mOnDismissListener : mOnDismissListeners) {
                mOnDismissListener.onDismiss(BaseDialogView.this);
            }
        }
        isShown = false;
        isAnimating = false;
    }

    private class ShownAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            shown();
        }
    }

    /**
     * Attached to the exit animator in showOutAnimator; its onAnimationEnd completes the
     * dismissal.
     */
    private class DismissAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationStart(Animator animation) {
            if (mOnDismissListeners.size() > 0) {
                for (DismissListener mOnDismissListener : mOnDismissListeners) {
                    mOnDismissListener.onDismissStart();
                }
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            dismissed();
        }
    }

    /**
     * If the subclass returns a null animator, the content is simply made visible.
     */
    private void showInAnimator(View view) {
        Animator inAnimator = onShowInAnimator(view);
        if (null != inAnimator) {
            isAnimating = true;
            inAnimator.addListener(mShownAnimatorListener);
            inAnimator.start();
        }
        view.setVisibility(VISIBLE);
    }

    /**
     * A null animator from onShowOutAnimator skips straight to dismissed().
     */
    private void showOutAnimator(View view, Animator.AnimatorListener animatorListener) {
        Animator outAnimator = onShowOutAnimator(view);
        if (null != outAnimator) {
            isAnimating = true;
            outAnimator.addListener(animatorListener);
            outAnimator.start();
        } else {
            dismissed();
        }
    }

    /**
     * The default in animation scales 0.8 → 1.1 → 1, overshooting before it settles, and fades
     * alpha 0.8 → 1 over 500 ms with deceleration. Subclasses may override it or return null.
     */
    protected Animator onShowInAnimator(@NonNull View view) {
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 0.8f, 1f));
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }

    /**
     * The default exit shrinks the content to 0.8 scale and fades it to half alpha over 200 ms,
     * after which dismissed() hides the view.
     */
    protected Animator onShowOutAnimator(@NonNull View view) {
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f));
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        return anim;
    }
    // endregion

    //region 一些便捷方法

    @SuppressWarnings("unchecked")
    public <T extends View> T get(int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment. The search covers this overlay's whole tree, including mCustomView.
        return (T) findViewById(id);
    }

    /**
     * Every id must exist in this view's tree, because get(id) is dereferenced without a check.
     */
    protected void setOnClickListener(View.OnClickListener listener, @NonNull int... ids) {
        if (ids == null) {
            return;
        }
        for (int id : ids) {
            get(id).setOnClickListener(listener);
        }
    }

    protected void setOnClickListener(View.OnClickListener listener, @NonNull View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Receives the throttled clicks from periodClick and periodMultiClick. It is empty here, so
     * subclasses override it to act on them.
     */
    @Override
    public void accept(View view) {
    }

    /**
     * Resolved through the host context.
     */
    protected String getString(int resid) {
        return mContext.getString(resid);
    }

    /**
     * These hooks are called only after init() has registered this observer with a LifecycleOwner
     * host. They are empty so subclasses can override them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {
    }

    //region 重复点击 & 多个重复点击
    //region 重复点击

    /**
     * @param period 单位毫秒
     */
    @SuppressLint("CheckResult")
    protected void periodClick(View anchor, int period) {
        // Needs mContext to be a LifecycleOwner because of the cast, and it replaces anchor's
        // click listener. throttleFirst passes the first click and drops the rest for period ms:
        // with 500 ms, clicks at 0, 200 and 600 ms deliver only those at 0 and 600 to accept().
        // The subscription is disposed at ON_DESTROY.
        Observable.create((ObservableOnSubscribe<View>) emitter ->
                anchor.setOnClickListener(emitter::onNext)

        ).throttleFirst(period, TimeUnit.MILLISECONDS)

                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mContext, Lifecycle.Event.ON_DESTROY)))

                .subscribe(this, (Throwable throwable) -> {
                    throwable.printStackTrace();
                    Log.e("RxJavaError", String.valueOf(throwable.getMessage()));
                });
    }
    //endregion

    //region 多个重复点击

    @SuppressLint("CheckResult")
    protected void periodMultiClick(int period, View... anchors) {
        // All anchors feed one stream, so a click on any anchor blocks clicks on every other
        // anchor for the period.
        Observable.create((ObservableOnSubscribe<View>) emitter -> {
            for (View anchor : anchors) {
                anchor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        emitter.onNext(view);
                    }
                });
            }

        }).throttleFirst(period, TimeUnit.MILLISECONDS)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((LifecycleOwner) mContext, Lifecycle.Event.ON_DESTROY)))

                .subscribe(this);
    }
    //endregion
    //endregion
    //endregion
}
