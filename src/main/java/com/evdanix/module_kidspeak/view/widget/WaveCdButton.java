/*
 * Draws a round button: two white rings that grow outward and fade, a white center disc, and a
 * yellow arc from twelve o'clock with a dot at its tip. onLayout derives the disc and ring sizes
 * from the smaller view side. onDraw places both rings from progress at different phase offsets
 * and draws the arc only when sweepAngle lies strictly between 0 and 360 degrees.
 */
package com.evdanix.module_kidspeak.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WaveCdButton extends View {
    private Paint centerPaint,secondWavePaint, wavePaint, arcPaint, dotPaint;
    /**
     * Drives ring expansion: each ring's radius is progress plus an offset, wrapped within
     * waveRange and added to innerRadius.
     */
    private float progress;
    /**
     * Arc length in degrees, drawn clockwise from the top.
     */
    private float sweepAngle;
    private int radius;
    /**
     * innerRadius is 72% of radius; waveRange is the band between it and the outer edge in which
     * the rings travel.
     */
    private float innerRadius, waveRange;

    /**
     * Arc thickness; it is also the tip dot's radius, and the arc is inset from the disc edge by
     * half of it.
     */
    private float strokeWidth =  8f;

    public WaveCdButton(Context context) {
        super(context);
        initPaints();
    }

    public WaveCdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {

        centerPaint = new Paint();
        centerPaint.setDither(true);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStyle(Paint.Style.FILL);

        secondWavePaint = new Paint();
        secondWavePaint.setDither(true);
        secondWavePaint.setAntiAlias(true);
        secondWavePaint.setColor(Color.WHITE);
        secondWavePaint.setStyle(Paint.Style.FILL);

        wavePaint = new Paint();
        wavePaint.setDither(true);
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(Color.WHITE);
        wavePaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.parseColor("#FDD14B"));
        arcPaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint();
        dotPaint.setDither(true);
        dotPaint.setStrokeWidth(strokeWidth);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.parseColor("#FDD14B"));
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // E.g. a 200×150 view gives radius 75, innerRadius 54 and waveRange 21.
        radius = Math.min(getWidth(), getHeight()) / 2;
        innerRadius = (float) (radius * 0.72);
        waveRange = radius - innerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With radius 100 (innerRadius 72, waveRange 28) and progress 0, radius/4 is the integer
        // 25, so val = 25 % 28 + 72 = 97 and alpha = 255 - 227 = 28, a faint ring near the edge;
        // once progress + 25 reaches 28 it wraps back to 72 at full alpha.
        float val = (progress + (radius / 4)) % waveRange + innerRadius;
        wavePaint.setAlpha(255 - (int) (((val - innerRadius) / waveRange) * 255));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, val, wavePaint);

        // The offset radius/8 (12 for radius 100) puts this ring at 84 with alpha 146 when
        // progress is 0, out of phase with the first.
        float val2 = (progress + (radius / 8)) % waveRange + innerRadius;
        secondWavePaint.setAlpha(255 - (int) (((val2 - innerRadius) / waveRange) * 255));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, val2, secondWavePaint);


        // Drawn after the rings so the disc covers their parts inside innerRadius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, centerPaint);

        // Inset by half the stroke so the arc's stroke stays inside the disc edge.
        RectF oval = new RectF(getWidth() / 2 - innerRadius + strokeWidth / 2, getHeight() / 2 - innerRadius + strokeWidth / 2,
                getWidth() / 2 + innerRadius - strokeWidth / 2, getHeight() / 2 + innerRadius - strokeWidth / 2);

        // Skipped at 0 and at 360 or more, where neither the arc nor the tip dot is drawn.
        if (sweepAngle < 360 && sweepAngle > 0) {
            Path path = new Path();
            path.addArc(oval, -90, sweepAngle);
            canvas.drawPath(path, arcPaint);

            PathMeasure pathMeasure = new PathMeasure(path, false);
            float[] point = new float[2];

            // The position at the full path length is the arc's end point, where the dot is drawn
            // with radius strokeWidth.
            pathMeasure.getPosTan(pathMeasure.getLength(), point, null);

            canvas.drawCircle(point[0], point[1], strokeWidth, dotPaint);
        }
    }
}
