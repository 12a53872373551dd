/*
 * Moves the image along a one-second quadratic curve from its current layout position until it is
 * centered on a given point, then hides itself and calls back. cancelMove stops a flight without
 * hiding the view or calling back.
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
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class PlayChooseStartView extends AppCompatImageView {
    private ObjectAnimator moveAnimator;

    public PlayChooseStartView(Context context) {
        super(context);
    }

    public PlayChooseStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface EndCallback {
        void onEnd();
    }

    public void flyTo(Point startPoint, EndCallback callback){
        // The parameter is the destination. endPoint is the top-left position that centers the
        // view on it.
        Point endPoint = new Point(startPoint.x - getMeasuredWidth()/2,startPoint.y - getMeasuredHeight()/2);
        // Uses the layout position in the parent, so the destination must be in the parent's
        // coordinates too.
        int[] location = new int[]{getLeft(), getTop()};

        Path path = new Path();
        path.reset();
        path.moveTo(location[0], location[1]);
        Point center = computeControlPoint(location, endPoint);
        path.quadTo(center.x, center.y, endPoint.x, endPoint.y);

        PathMeasure measure = new PathMeasure(path, false);
        // The animator has no target and acts as a 0-to-1 timer that drives setX and setY.
        moveAnimator = ObjectAnimator.ofFloat(null, "", 0, 1f);

        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float[] xy = new float[2];
                // The time fraction times the path length gives the point along the curve. For
                // example, at half time the view is at half the arc length.
                measure.getPosTan(fraction * measure.getLength(), xy, null);
                setX(xy[0]);
                setY(xy[1]);
            }
        });

        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view hides itself before the callback runs.
                setVisibility(View.INVISIBLE);
                if (callback != null) {
                    callback.onEnd();
                }
            }
        });

        moveAnimator.setDuration(1000);
        moveAnimator.start();
    }

    /**
     * The control point lies on the end's y, offset from the start's x by C/√2 · sin(45° + angle).
     * From (0,0) to (100,0) it is (50,0), a straight line. From (0,0) to (0,100) it is (50,100),
     * bowing right. The abs values make the offset always add to x.
     */
    private Point computeControlPoint(int[] startPoint, Point endPoint) {
        int[] start = startPoint;
        Point end = endPoint;

        double A = Math.abs(end.y - start[1]);
        double B = Math.abs(end.x - start[0]);
        double C = Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));

        double p = C / 2;
        double q = p / Math.sin(Math.toRadians(45));
        double r = Math.asin(Math.abs(end.y - start[1]) / C);
        double s = 45 + Math.toDegrees(r);
        double t = Math.sin(Math.toRadians(s));

        int x = (int) (q * t) + start[0];
        int y = end.y;
        return new Point(x, y);
    }

    /**
     * 清除飞行动画
     */
    public void cancelMove() {
        if (moveAnimator != null) {
            // Removing the listeners first matters because cancel also fires onAnimationEnd, which
            // would otherwise hide the view and call back.
            moveAnimator.removeAllListeners();
            moveAnimator.cancel();
        }
    }
}
