/*
 * onScrollChanged lets ScrollView do its own handling first, then passes the new and old offsets
 * to the single listener held in a field, if one is set. The six compute overrides change no
 * value; they only widen those ScrollView methods from protected to public.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener (setOnScrollChangeListener needs API 23)
 * and lets a scroll bar read its scroll range, extent and offset.
 */
public class Api21ScrollView extends ScrollView {
    /**
     * Null until set, and null again if null is passed; scroll changes then go nowhere.
     */
    private ScrollViewListener scrollViewListener;

    public Api21ScrollView(Context context) {
        super(context);
    }

    public Api21ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Api21ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are the new horizontal and vertical offsets, oldl and oldt the previous ones,
        // passed on in that order.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return super.computeHorizontalScrollExtent();
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return super.computeHorizontalScrollOffset();
    }

    public interface ScrollViewListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
