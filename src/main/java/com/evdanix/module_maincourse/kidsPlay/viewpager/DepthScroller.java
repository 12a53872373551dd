/*
 * Scroller that runs every scroll for its own duration field, 1500 ms unless setDuration changes
 * it.
 */
package com.evdanix.module_maincourse.kidsPlay.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DepthScroller extends Scroller {
    private int duration = 1500; // viewPage滑动速度

    public DepthScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded in favour of the field, so a caller cannot shorten a
        // single scroll; only setDuration changes later scrolls.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
    /**
     * set the curr duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

}
