/*
 * ViewPager that claims two tap zones, one near each side edge, and reports taps there through
 * ClickCallback; touches elsewhere are dispatched normally.
 */
package com.evdanix.module_maincourse.kidsPlay.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class DepthViewPager extends ViewPager {

    private ClickCallback clickCallback;

    public DepthViewPager(Context context) {
        this(context, null);
    }

    public DepthViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN events are tested against the zones; every other action goes straight
        // to the normal dispatch below.
        int maskedAction = ev.getActionMasked() & ev.getAction();
        if (maskedAction == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            // 屏幕宽高按16:9处理
            if (x >= getMeasuredWidth() * 60 / 667f && x <= getMeasuredWidth() * 102 / 667f
                    && y >= getMeasuredHeight() * 135 / 375f && y <= getMeasuredHeight() * 231 / 375f) {
                if (clickCallback != null) {
                    clickCallback.onLeftClick();
                }
                // Returning false without calling super means the pager and its pages never
                // receive this down event, so a tap in a zone cannot start a swipe.
                return false;
            } else if (x >= getMeasuredWidth() * 564 / 667f && x <= getMeasuredWidth() * 606 / 667f
                    && y >= getMeasuredHeight() * 135 / 375f && y <= getMeasuredHeight() * 231 / 375f) {
                if (clickCallback != null) {
                    clickCallback.onRightClick();
                }
                return false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface ClickCallback {
        void onRightClick();

        void onLeftClick();
    }
}
