/*
 * Draws a circular progress ring. The grey track and the yellow arc share one stroked paint and
 * one oval. The oval is inset by half the stroke width, so the round-capped stroke stays inside
 * the view. Changing the maximum or the current value triggers a redraw.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar: a grey ring with an arc from 12 o'clock that covers current / maxProgress.
 */
public class CircleSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long maxProgress = 100;
    private long current;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 8 dp converted to pixels, for example 24 px at density 3.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setCurrent(long current) {
        this.current = current;
        invalidate();
    }

    public long getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the outer edge on
        // the view bounds.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(Color.parseColor("#33000000"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FDD14B"));
        // current is capped at maxProgress, and a maximum of zero or less draws no arc. For
        // example, 25 of 100 sweeps 90 degrees and 150 of 100 sweeps a full circle.
        float sweep = maxProgress <= 0 ? 0 : 360f * Math.min(current, maxProgress) / maxProgress;
        // Starting at -90 degrees puts the start at 12 o'clock, and a positive sweep runs
        // clockwise.
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
