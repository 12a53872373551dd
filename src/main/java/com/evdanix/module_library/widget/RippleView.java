/*
 * Draws a pulsing ripple: two rings, circles for type 0 and rounded squares for type 1, that keep
 * growing outward from an inner radius and fade as they grow; type 0 also draws a filled centre
 * disc. start(), requestStop() and reset() set a three-value state read by a 60 ms Handler loop,
 * whose ticks in the running state advance progress by a thirtieth of the ring travel and redraw.
 * Radii that depend on size come from onLayout; colours, type and an optional inner radius come
 * from XML attributes.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evdanix.module_library.R;

public class RippleView extends View {
    private Paint centerPaint;
    private Paint ringPaint;
    private Paint outerRingPaint;
    private int centerColor;
    private int rippleColor;
    /**
     * −1 means derive the inner radius from innerRadiusRatio at the next layout.
     */
    private float innerRadius = -1;
    /**
     * 0 draws nothing; grows without bound while running and is wrapped with % in onDraw.
     */
    private float progress = 0;
    private int halfSize;
    private float maxRadius;
    private float innerRadiusRatio = 0.72f;
    /**
     * 0 means reset, 1 means stop requested, 2 means running, as read by advance.
     */
    private int state = 0;
    /** A frame is posted and has not run yet. */
    private boolean framePending;
    private int rippleType=0;
    private RectF outerRect=new RectF();
    private RectF innerRect=new RectF();

    public RippleView(Context context) {
        // Goes through the two-argument constructor so the attribute defaults and paints are set
        // even without XML.
        this(context,null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RippleView);
        // Defaults: inner radius −1, ratio 0.72, type 0, both colours opaque white.
        innerRadius = a.getDimension(R.styleable.RippleView_inner_radius, -1);
        innerRadiusRatio = a.getFloat(R.styleable.RippleView_inner_radius_bia, 0.72f);
        rippleType = a.getInteger(R.styleable.RippleView_ripple_type, 0);
        centerColor = a.getColor(R.styleable.RippleView_mCenterColor, 0xffffffff);
        rippleColor = a.getColor(R.styleable.RippleView_mRippleColor, 0xffffffff);
        a.recycle();

        centerPaint = new Paint();
        centerPaint.setDither(true);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(centerColor);
        centerPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setDither(true);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(rippleColor);
        ringPaint.setStyle(Paint.Style.FILL);

        outerRingPaint = new Paint();
        outerRingPaint.setDither(true);
        outerRingPaint.setAntiAlias(true);
        outerRingPaint.setColor(rippleColor);
        outerRingPaint.setStyle(Paint.Style.FILL);
    }

    public void setCenterColor(int color) {
        centerColor = color;
        centerPaint.setColor(color);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        ringPaint.setColor(color);
        outerRingPaint.setColor(color);
    }

    public void setInnerRadius(float radius) {
        // requestLayout leads to onLayout, which recomputes maxRadius from the new value.
        innerRadius = radius;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int size = Math.min(getWidth(), getHeight());
        // Example: a 200×300 view gives size 200 and halfSize 100; with the default ratio
        // innerRadius is 72 and maxRadius 28.
        halfSize = size >> 1 ;
        // Once derived the value is no longer −1, so later layouts keep it even if the size
        // changes.
        if (innerRadius== -1 ) {
            innerRadius= halfSize * innerRadiusRatio;
        }
        maxRadius = halfSize - innerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first tick or after a reset tick has zeroed progress.
        if (progress != 0) {
            switch (rippleType){
                case 0:{
                    // Example with halfSize 100, maxRadius 28 and the first tick's progress 28/30
                    // ≈ 0.933: p1 = 25.933, ring radius 97.93, alpha1 = 236, paint alpha 19; the
                    // second ring uses 12 + 0.933 = 12.933, radius 84.93, paint alpha 138.
                    float p1 = (halfSize>>2) + progress;
                    float b1 = (p1 % maxRadius) + innerRadius;
                    int alpha1 = (int) ((b1 - innerRadius) / maxRadius * 255);
                    outerRingPaint.setAlpha(0xff - alpha1);//逐渐透明
                    float p2 = (halfSize>>3) + progress;
                    float b2 = (p2 % maxRadius) + innerRadius;
                    int alpha2 = (int) ((b2 - innerRadius) / maxRadius * 255);
                    ringPaint.setAlpha(255 - alpha2);//逐渐透明
                    // Both rings are drawn first and the centre disc last, covering them up to
                    // innerRadius.
                    canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, b1, outerRingPaint);
                    canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, b2, ringPaint);
                    canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, innerRadius, centerPaint);
                    break;
                }
                case 1:{
                    float p1 = (halfSize>>2) + progress;
                    p1 = p1%(maxRadius);
                    // maxRadius + innerRadius equals halfSize, so each square is centred at
                    // (halfSize, halfSize) with side 2·(p + innerRadius).
                    outerRect.set(maxRadius-p1,maxRadius-p1,p1+maxRadius+2*innerRadius,p1+maxRadius+2*innerRadius);
                    int alpha1 = (int) ((p1) / maxRadius * 255);
                    outerRingPaint.setAlpha(0xff - alpha1);//逐渐透明
                    float p2 = (halfSize>>3) + progress;
                    p2 = p2%(maxRadius);
                    innerRect.set(maxRadius-p2,maxRadius-p2,p2+maxRadius+2*innerRadius,p2+maxRadius+2*innerRadius);
                    int alpha2 = (int) ((p2) / maxRadius * 255);
                    ringPaint.setAlpha(0xff - alpha2);//逐渐透明
                    // Corners use a fixed 50 px radius; this type draws no centre disc.
                    canvas.drawRoundRect(outerRect,50,50,outerRingPaint);
                    canvas.drawRoundRect(innerRect,50,50,ringPaint);
                    break;
                }

            }
        }
    }

    private void scheduleFrame() {
        framePending = true;
        // The Handler posts to the calling thread's Looper; frames come 60 ms apart.
        new Handler().postDelayed(() -> advance(), 60);
    }

    private void advance() {
        // Cleared first so start can post a new frame once this loop has ended.
        framePending = false;
        if (state == 2) {
            // Each tick adds maxRadius/30, so a ring runs its full travel in 30 ticks, about 1.8
            // s; in state 1 nothing is reposted and the last frame stays on screen.
            progress += maxRadius / 30;
            postInvalidate();
            scheduleFrame();
        } else if (state == 0) {
            // A reset redraws once with progress 0, which blanks the view, and stops the loop.
            progress = 0;
            postInvalidate();
        }
    }

    public void start() {
        // This check keeps a second loop from starting while one is running. A frame still posted
        // after requestStop or reset carries the loop on, so no second one is posted.
        if (state == 2) return;
        state = 2;
        if (!framePending) scheduleFrame();
    }

    public void requestStop() {
        // Takes effect at the next tick, which ends the loop without redrawing, so the ripple
        // freezes.
        state = 1;
    }

    public void reset() {
        // The clearing happens only in a pending tick; with none pending the last drawing stays
        // until start runs again.
        state = 0;
    }
}
