/*
 * A constraint layout that decides touch interception from a click switch and a list of exempt
 * child views, and skips laying out its children while the device is in portrait. A touch that
 * lands inside any registered filter view is passed on to the children, unless ignoreFilterViews
 * is set. Any other touch is intercepted only when clickEnable is false, which keeps it away from
 * the children.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Des:让布局不拦截指定view的touch事件，竖屏时不执行布局
 */
public class StarKidsConstraintLayout extends ConstraintLayout {

    private String logTag = "InterceptorConstraintLayout";
    public boolean clickEnable = true;
    /**
     * Filled only by addFilterViews. Duplicates are allowed, and null entries are skipped by
     * isTouchPointInView.
     */
    private List<View> filterViews = new ArrayList<>();
    private boolean ignoreFilterViews = false;


    public StarKidsConstraintLayout(Context context) {
        this(context, null);
    }

    public StarKidsConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarKidsConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setClickEnable(boolean clickable) {
        this.clickEnable = clickable;
    }

    public void setIgnoreFilterViews(boolean ignore){
        ignoreFilterViews=ignore;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With ignoreFilterViews set, the filter views get no exemption and only clickEnable
        // decides.
        if (!ignoreFilterViews){
            for (View v : filterViews) {
                if (isTouchPointInView(v, ev.getRawX(), ev.getRawY())) {
                    LogUtil.logInfo(logTag, "not intercept");
                    return false;
                }
            }
        }
        // Returning true takes the gesture away from the children, so clickEnable false blocks
        // touches everywhere except over the filter views.
        return !clickEnable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //竖屏时跳过布局
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Returning without calling super leaves the children at whatever positions they last
            // had.
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private boolean isTouchPointInView(View view, float rawX, float rawY) {

        if (view == null) {
            return false;
        }

        int[] location = new int[2];
        // Screen coordinates are used so they can be compared with the raw touch coordinates.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        // Edges count as inside: a view at (100, 200) measuring 50 by 40 spans 100 to 150 and 200
        // to 240, so a raw touch at (150, 240) is inside.
        if (rawY >= top && rawY <= bottom && rawX >= left && rawX <= right) {
            LogUtil.logInfo(logTag, "isTouchPointInView");
            return true;
        } else {
            LogUtil.logInfo(logTag, "not isTouchPointInView");
            return false;
        }
    }

    /**
     * 加入拦截view,对于这些view，不拦截touch事件
     *
     * @param views
     */
    public void addFilterViews(View... views) {
        filterViews.addAll(Arrays.asList(views));
    }
}
