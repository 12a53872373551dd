/*
 * Image view that flies along a quadratic curve from its current window position to a target
 * point, spinning twice and shrinking to a given block width on the way. When the flight ends it
 * hides itself and forwards the end event to the caller's listener.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

public class PlayResultStartView extends AppCompatImageView {
    public PlayResultStartView(Context context) {
        super(context);
    }

    public PlayResultStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the curve's control point. Its y equals the end's y. Its x lies right of the start by
     * half the straight distance divided by sin 45°, times sin(45° plus the line's angle). E.g.
     * start (0,0) and end (300,400) give length 500, arm 353.6 and angle 53.13°, so x = 353.6 ×
     * sin 98.13° ≈ 350 and the point is (350,400).
     */
    private Point computeControlPoint(int[] startXY, Point end) {
        double lineLength = Math.sqrt(Math.pow(end.x - startXY[0], 2) + Math.pow(end.y - startXY[1], 2));
        double controlLineLength = lineLength / 2 / Math.sin(Math.toRadians(45));

        double controlSin = Math.asin(Math.abs(end.y - startXY[1]) / lineLength);
        double controlDegree = Math.toDegrees(controlSin);

        int controlX = startXY[0] + (int) (controlLineLength * Math.sin(Math.toRadians(45 + controlDegree)));
        int controlY = end.y;

        return new Point(controlX, controlY);
    }

    public void flyTo(Point localEnd, int cardWidth, Size blockSize, final AnimatorListenerAdapter adapter) {
        Rect screenRect = new Rect();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRectSize(screenRect);

        // Shifts the target left by how far cardWidth exceeds the screen width, e.g. card 1200 and
        // screen 1080 give 120, so local x 500 becomes 380.
        final int topRightEndX = cardWidth - screenRect.width();
        // Final scale factor, e.g. a 60 px block and a 120 px view give 0.5.
        final float scale = blockSize.getWidth() * 1.0f / getMeasuredWidth();

        //视图自身坐标转换到窗口坐标
        final Point endXY = new Point(localEnd.x - topRightEndX, localEnd.y);

        int[] locationXY = new int[2];
        getLocationInWindow(locationXY);

        Path path = new Path();
        path.reset();
        path.moveTo(locationXY[0] + getMeasuredWidth() / 2, locationXY[1] + getMeasuredHeight() / 2);
        Point controlPoint = computeControlPoint(locationXY, endXY);
        path.quadTo(controlPoint.x, controlPoint.y, endXY.x, endXY.y);
        final PathMeasure pathMeasure = new PathMeasure(path, false);

        // With no target and no property, the animator only supplies a 0 to 1 fraction to the
        // update listener.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(null, "", 0f, 1f);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //得到0-1之前的当前的百分比
                float value = animation.getAnimatedFraction();
                //测量的长度乘以当前百分比，得到此刻应该到达的点
                float[] point = new float[2];
                pathMeasure.getPosTan(pathMeasure.getLength() * value, point, null);
                setX(point[0] - getMeasuredWidth() / 2);
                setY(point[1] - getMeasuredHeight() / 2);

                setPivotX(getMeasuredWidth() / 2);
                setPivotY(getMeasuredHeight() / 2);

                // At fraction 0.5 with scale 0.5, the view has turned 360° and is drawn at 0.75 of
                // its size.
                setRotation(720 * value);
                setScaleX(1 - (1 - scale) * value);
                setScaleY(1 - (1 - scale) * value);
            }
        });

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                PlayResultStartView.this.setVisibility(INVISIBLE);
                if (adapter != null)
                    adapter.onAnimationEnd(animation);
            }
        });
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }


    public long getAnimDuration() {
        return 500;
    }
}
