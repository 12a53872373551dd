// Stand-in for the PullToRefresh fork's PullToRefreshBase (com.handmark.pulltorefresh, not
// served), with the members the app uses: a layout that holds a scrolling view and a footer
// (LoadingLayoutBase). When the view cannot scroll further towards its end, a drag beyond it
// reveals the footer; released past the footer's size it refreshes (OnRefreshListener2
// .onPullUpToRefresh) until onRefreshComplete(). Only pulls from the end are supported, the only
// mode the app sets.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only these two modes exist here, whereas the library also pulls from the start or from both
     * ends; the default here is DISABLED, so nothing pulls until setMode(PULL_FROM_END) and
     * setFooterLayout have both been called.
     */
    public enum Mode {
        DISABLED,
        PULL_FROM_END
    }

    public enum Orientation {
        VERTICAL,
        HORIZONTAL
    }

    public interface OnRefreshListener2<V extends View> {
        /**
         * Never called in this stub, because pulls from the start are not handled; the library
         * calls it when a pull from the start is released.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final int touchSlop;
    private LoadingLayoutBase footer;
    private OnRefreshListener2<T> listener;
    private Mode mode = Mode.DISABLED;
    private boolean dragging;
    private boolean refreshing;
    private float initialMain;
    private float initialCross;
    private int pull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** The footer is laid out just past the end of the scrolling view, out of sight until pulled. */
    public void setFooterLayout(LoadingLayoutBase footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        boolean horizontal = isHorizontal();
        addView(footer, new LayoutParams(horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                horizontal ? Gravity.END : Gravity.BOTTOM));
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            // Jumps straight back to rest with scrollTo, where the library animates the footer out
            // of view.
            setPull(0);
            if (footer != null) {
                footer.reset();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The footer sits at the end edge, moved out by its own size; pulling scrolls it in.
        if (footer != null) {
            footer.setTranslationX(isHorizontal() ? footer.getWidth() : 0);
            footer.setTranslationY(isHorizontal() ? 0 : footer.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMain = main(ev);
                initialCross = cross(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float towardsEnd = initialMain - main(ev);
                if (towardsEnd > touchSlop && towardsEnd > Math.abs(cross(ev) - initialCross) && isReadyForPullEnd()) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMain = main(event);
                initialCross = cross(event);
                return isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (dragging || (initialMain - main(event) > touchSlop && isReadyForPullEnd())) {
                    dragging = true;
                    int size = footer.getContentSize();
                    setPull(Math.round(Math.max(0, initialMain - main(event)) / FRICTION));
                    footer.onPull(size > 0 ? Math.min(1f, pull / (float) size) : 1f);
                    if (pull >= size) {
                        footer.releaseToRefresh();
                    } else {
                        footer.pullToRefresh();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pull >= footer.getContentSize()) {
                    refreshing = true;
                    // Jumps to hold the footer fully in view, where the library scrolls there with
                    // an animation.
                    setPull(footer.getContentSize());
                    footer.refreshing();
                    if (listener != null) {
                        listener.onPullUpToRefresh(this);
                    }
                } else {
                    setPull(0);
                    footer.reset();
                }
                return true;
            default:
                return false;
        }
    }

    private boolean canPull() {
        return mode == Mode.PULL_FROM_END && footer != null && !refreshing && isEnabled();
    }

    private void setPull(int value) {
        pull = value;
        if (isHorizontal()) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    private boolean isHorizontal() {
        return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL;
    }

    private float main(MotionEvent e) {
        return isHorizontal() ? e.getX() : e.getY();
    }

    private float cross(MotionEvent e) {
        return isHorizontal() ? e.getY() : e.getX();
    }
}
