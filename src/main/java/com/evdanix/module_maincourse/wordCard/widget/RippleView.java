/*
 * Draws circles that grow from the view's center and fade out. While running, a ticker adds one
 * Circle every speed milliseconds. onDraw paints each circle with a radius and alpha taken from
 * its age, drops those older than duration, and redraws every 10 ms while any remain. stop() only
 * ends new circles, so live ones finish fading.
 */
package com.evdanix.module_maincourse.wordCard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RippleView extends View {

    private List<Circle> ripples;
    private Paint paint;
    private boolean running;
    private int minRadius;
    /**
     * Lifetime of each circle in milliseconds, and the divisor of its progress rate.
     */
    private long duration = 1500;
    /**
     * Gap in milliseconds between new circles, and the ticker's reschedule delay.
     */
    private int speed = 600;
    private long lastRippleTime;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        paint = new Paint();
        paint.setAntiAlias(true);

        ripples = new ArrayList<>();

    }

    public void setPaintColor(int color){
        paint.setColor(color);
    }

    public void setMinRadius(int radius){
        minRadius = radius;
    }

    public void setColor(int i){
        paint.setColor(i);
    }
    public void setStyle(Paint.Style style){
        paint.setStyle(style);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator<Circle> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Circle ripple = iterator.next();
            // Only circles younger than duration are drawn, so their progress rate stays below 1
            // and their alpha stays above 0.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha(ripple.getAlpha());
                canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, ripple.getRadius(), paint);
            } else {
                iterator.remove();
            }
        }

        if (ripples.size() > 0) {
            // Once the list empties, the redraw loop ends until the ticker adds a circle and calls
            // invalidate().
            postInvalidateDelayed(10);
            Log.i("RippleView","continue ripple");
        } else {
            Log.i("RippleView","stop ripple");
        }
    }

    private Runnable ticker = new Runnable() {

        public void run() {
            if (!running) {
                return;
            }
            long now = System.currentTimeMillis();
            // If this run comes too soon after the last circle, wait another full interval without
            // adding one.
            if(now-lastRippleTime<speed){
                postDelayed(ticker, speed);
                return;
            }

            Circle ripple = new Circle();
            ripples.add(ripple);

            lastRippleTime = now;
            invalidate();

            postDelayed(ticker, speed);
        }

    };

    public void start() {
        if (!running) {
            running = true;
            // Calling the ticker directly adds the first circle at once. The running check keeps
            // repeated start() calls from starting a second loop.
            ticker.run();
        }
    }

    public void stop() {
        // The next scheduled ticker run sees the cleared flag and returns without rescheduling.
        running = false;
    }

    public class Circle {

        public long startTime;

        public Circle() {
            startTime = System.currentTimeMillis();

        }

        /**
         * Example: in a 200x300 view with minRadius 20 and duration 1500, maxRadius is 100. At 750
         * ms the rate is 0.5, so the radius is 20 + 0.5*80 = 60.
         */
        public float getRadius() {
            float rate = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            int maxRadius = Math.min(RippleView.this.getMeasuredWidth(), RippleView.this.getMeasuredHeight()) / 2;
            return minRadius + rate * (maxRadius - minRadius);
        }


        public int getAlpha() {
            float rate = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // At 750 ms of a 1500 ms duration this gives (int)(255*0.5) = 127.
            return (int) (255 * (1 - rate));
        }

    }
}
