package com.evdanix.module_library.widget.flipView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * A book of pages from a ListAdapter, one page shown at a time on a card sized by the
 * {@link FlipConfig}. A horizontal swipe turns the page (the card swings round its left edge);
 * swiping past the last page (or before the first) is an over-flip when looping is off. Pages can
 * also turn by themselves: each page stays for its record time (or the delay given) before the
 * next one comes, until the last page, where the flip end listener is told.
 */
public class FlipView extends FrameLayout {
    private static final long FLIP_DURATION = 600;
    private static final long DEFAULT_PAGE_TIME = 3000;

    private ListAdapter adapter;
    private FlipConfig flipConfig = new FlipConfig(0.5f, 0.8f, 1.6f);
    private int[] recordTimes = new int[0];
    private int currentPage = 0;
    private View pageView;
    private boolean looping;
    private boolean overFlipEnabled = true;
    private OverFlipMode overFlipMode = OverFlipMode.GLOW;
    private boolean touchAble = true;
    private boolean autoFlipping;
    private boolean autoLoop;
    private boolean flipping;
    private boolean firstDrawn;
    private float downX;
    private boolean dragging;
    private final int touchSlop;
    private final Runnable autoFlipTask = this::autoFlipNext;

    private OnFlipListener onFlipListener;
    private OnOverFlipListener onOverFlipListener;
    private OnFlipReadyListener onFlipReadyListener;
    private OnFlipEndListener onFlipEndListener;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        currentPage = 0;
        firstDrawn = false;
        showPage(0);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public int getPageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setFlipConfig(FlipConfig flipConfig) {
        this.flipConfig = flipConfig;
        requestLayout();
    }

    /**
     * How long (ms) each page stays while pages turn by themselves.
     */
    public void setRecordTimes(int[] recordTimes) {
        this.recordTimes = recordTimes == null ? new int[0] : recordTimes;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOverFlipEnabled(boolean overFlipEnabled) {
        this.overFlipEnabled = overFlipEnabled;
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        this.overFlipMode = overFlipMode;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setOnFlipListener(OnFlipListener listener) {
        this.onFlipListener = listener;
    }

    public void setOnOverFlipListener(OnOverFlipListener listener) {
        this.onOverFlipListener = listener;
    }

    public void setOnFlipReadyListener(OnFlipReadyListener listener) {
        this.onFlipReadyListener = listener;
    }

    public void setOnFlipEndListener(OnFlipEndListener listener) {
        this.onFlipEndListener = listener;
    }

    public boolean isFlipping() {
        return flipping || dragging;
    }

    public boolean isIdle() {
        return !isFlipping() && !autoFlipping;
    }

    public boolean isAutoFlipping() {
        return autoFlipping;
    }

    /**
     * Shows the page at once, without turning.
     */
    public void flipTo(int page) {
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        showPage(page);
        notifyFlipped();
    }

    /**
     * Turns the page with the swing.
     */
    public void smoothFlipTo(int page) {
        smoothFlipTo(page, page > currentPage);
    }

    private void smoothFlipTo(int page, final boolean forward) {
        if (flipping || page < 0 || page >= getPageCount() || page == currentPage) {
            return;
        }
        flipping = true;
        ObjectAnimator out = ObjectAnimator.ofFloat(pageView, "rotationY", pageView.getRotationY(), forward ? -90f : 90f);
        out.setDuration(FLIP_DURATION / 2);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showPage(page);
                pageView.setRotationY(forward ? 90f : -90f);
                ObjectAnimator in = ObjectAnimator.ofFloat(pageView, "rotationY", pageView.getRotationY(), 0f);
                in.setDuration(FLIP_DURATION / 2);
                in.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flipping = false;
                        notifyFlipped();
                    }
                });
                in.start();
            }
        });
        out.start();
    }

    /**
     * Pages turn by themselves: the next one comes after delay ms, the ones after it after their
     * record times. loop starts again at the first page after the last.
     */
    public void startAutoFlip(boolean loop, long delay) {
        autoFlipping = true;
        autoLoop = loop;
        removeCallbacks(autoFlipTask);
        postDelayed(autoFlipTask, delay);
    }

    /**
     * Pages turn by themselves from the current one, which stays for its record time.
     */
    public void startAutoFlip() {
        startAutoFlip(looping, pageTime(currentPage));
    }

    public void stopAutoFlip() {
        autoFlipping = false;
        removeCallbacks(autoFlipTask);
    }

    /**
     * A hand turn has gone far enough: the waiting automatic turn is dropped, the hand's turn
     * decides the page.
     */
    public void onFlipThresholdReached() {
        removeCallbacks(autoFlipTask);
    }

    /**
     * After delay ms lifts the page a little (towards the previous page or the next) and lets it
     * fall back, a hint that it can be turned.
     */
    public void peak(boolean previous, long delay) {
        postDelayed(() -> {
            if (pageView == null || flipping) {
                return;
            }
            ObjectAnimator lift = ObjectAnimator.ofFloat(pageView, "rotationY", 0f, previous ? 20f : -20f, 0f);
            lift.setDuration(FLIP_DURATION);
            lift.start();
        }, delay);
    }

    private long pageTime(int page) {
        return page < recordTimes.length && recordTimes[page] > 0 ? recordTimes[page] : DEFAULT_PAGE_TIME;
    }

    private void autoFlipNext() {
        if (!autoFlipping) {
            return;
        }
        int next = currentPage + 1;
        if (next >= getPageCount()) {
            if (!autoLoop) {
                autoFlipping = false;
                if (onFlipEndListener != null) {
                    onFlipEndListener.onFlipEnd();
                }
                return;
            }
            next = 0;
        }
        smoothFlipTo(next, true);
        postDelayed(autoFlipTask, FLIP_DURATION + pageTime(next));
    }

    private void showPage(int page) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        View recycled = pageView;
        View view = adapter.getView(page, recycled, this);
        if (view != recycled) {
            if (recycled != null) {
                removeView(recycled);
            }
            addView(view);
        }
        pageView = view;
        pageView.setRotationY(0f);
        currentPage = page;
    }

    private void notifyFlipped() {
        if (onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, currentPage, adapter.getItemId(currentPage));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The card is heightRatio of the height, aspectRatio as wide as high (at most the whole
        // width), centred across and placed at topRatio of the free space below it.
        int cardHeight = (int) (height * flipConfig.heightRatio);
        int cardWidth = Math.min(width, (int) (cardHeight * flipConfig.aspectRatio));
        int cardLeft = (width - cardWidth) / 2;
        int cardTop = (int) ((height - cardHeight) * flipConfig.topRatio);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
            child.layout(cardLeft, cardTop, cardLeft + cardWidth, cardTop + cardHeight);
            child.setPivotX(0f);
            child.setPivotY(cardHeight / 2f);
        }
        if (!firstDrawn && pageView != null && cardWidth > 0) {
            firstDrawn = true;
            if (onFlipReadyListener != null) {
                post(onFlipReadyListener::onReady);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchAble) {
            return true;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchAble || pageView == null || flipping) {
            return true;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                boolean toPrevious = dx > 0;
                int target = currentPage + (toPrevious ? -1 : 1);
                if ((target < 0 || target >= getPageCount()) && !looping) {
                    if (overFlipEnabled) {
                        pageView.setRotationY(Math.max(-15f, Math.min(15f, dx / getWidth() * 30f)));
                    }
                    if (onOverFlipListener != null) {
                        onOverFlipListener.onOverFlip(this, overFlipMode, toPrevious, Math.abs(dx), getWidth());
                    }
                } else {
                    pageView.setRotationY(Math.max(-90f, Math.min(90f, dx / getWidth() * 90f)));
                    if (onFlipListener != null) {
                        onFlipListener.onFlipping(Math.abs(dx));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                int count = getPageCount();
                int next = currentPage + (dx > 0 ? -1 : 1);
                if (looping && count > 0) {
                    next = (next + count) % count;
                }
                if (Math.abs(dx) > getWidth() / 4f && next >= 0 && next < count && next != currentPage) {
                    smoothFlipTo(next, dx < 0);
                } else {
                    pageView.animate().rotationY(0f).setDuration(FLIP_DURATION / 2).start();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Where the page card sits: topRatio of the free height above it (0 top, 1 bottom), its height
     * as a fraction of the view's, and its width over its height.
     */
    public static class FlipConfig {
        public final float topRatio;
        public final float heightRatio;
        public final float aspectRatio;

        public FlipConfig(float topRatio, float heightRatio, float aspectRatio) {
            this.topRatio = topRatio;
            this.heightRatio = heightRatio;
            this.aspectRatio = aspectRatio;
        }
    }

    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);

        /**
         * The page follows the finger; flipDistance is how far it has been pulled (px).
         */
        default void onFlipping(float flipDistance) {
        }
    }

    public interface OnOverFlipListener {
        void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage);
    }

    public interface OnFlipReadyListener {
        /**
         * The first page is laid out and shown.
         */
        void onReady();
    }

    public interface OnFlipEndListener {
        /**
         * Pages turning by themselves reached the last page.
         */
        void onFlipEnd();
    }
}
