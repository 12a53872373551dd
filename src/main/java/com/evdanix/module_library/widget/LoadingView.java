/*
 * Draws a two-circle loading animation: a larger circle fixed at the view's centre and a smaller
 * one that travels a closed figure-eight track through that centre. The two are joined by a curved
 * bridge while their full-radius circles meet, and the fill is a linear gradient from startColor
 * to endColor. Layout builds the circles, the track and the first frame's shapes. The first onDraw
 * starts a Handler loop that every frameDelay ms moves the small circle, resizes the big one,
 * recomputes intersections, tangent points, gradient and outline, then invalidates. The loop ends
 * on the first tick after the view or window stops being VISIBLE, and the next onDraw restarts it.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LoadingView extends View {
    /**
     * Frames taken on the current lap; movePointAlongPath keeps it in 1..period/frameDelay, which
     * is 1..50 with these values.
     */
    private int step=0;
    /**
     * Milliseconds per lap of the track; with frameDelay 20 a lap is 50 frames, which
     * buildTrackPath uses to size stepLength.
     */
    private final int period=1000;
    private int frameDelay=20;
    private final int startColor= Color.parseColor("#fdd14b");
    private final int endColor= Color.parseColor("#fe6656");
    /**
     * Measures the closed track built in buildTrackPath; stepLength is that track's length divided
     * by the 50 frames of a lap, so it is the distance moved per frame.
     */
    private PathMeasure pathMeasure;
    private float stepLength;
    /**
     * Written by both visibility callbacks and read by each frame; when false the loop does no
     * work and does not repost itself.
     */
    private boolean visible=true;
    /**
     * True while the frame loop is running, so the repeated onDraw calls caused by invalidate do
     * not start a second loop.
     */
    private boolean animating=false;
    private int minSize;
    /**
     * The outer circle stays centred and is passed as c1 to the geometry helpers; the inner circle
     * moves along the track and is c2.
     */
    private Circle outerCircle;
    private Circle innerCircle;
    /**
     * Distance between the two centres, set by computeDistances; countIntersections,
     * computeTangents, buildGradient and getPath read this field instead of measuring, so it must
     * be refreshed before them.
     */
    private double centerDistance;
    /**
     * Zero to two crossing points of the full-radius circles, filled by computeIntersections.
     */
    private ArrayList<Point> intersections;
    /**
     * Four points on the drawn (scaled) circles: indices 0 and 1 on the outer circle, 2 and 3 on
     * the inner one.
     */
    private ArrayList<Point> tangentPoints;
    /**
     * Index 0 is the outer circle's point facing the inner circle; index 1 is the inner circle's
     * point facing away from the outer one; both are candidate gradient ends.
     */
    private ArrayList<Point> gradientPoints;
    /**
     * Absolute horizontal gap between the centres; updateRadius resizes the outer circle from it.
     */
    private double horizontalDistance;
    /**
     * Sine of the direction from the outer centre to the inner one; its sign decides which
     * intersection getPath uses on which side.
     */
    private double sweepDirection;
    private Path path;
    private LinearGradient gradient;
    private Paint paint;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass rebuilds circles, track and paint from the current size; the inner
        // circle is reset to the centre and the lap restarts from wherever step was.
        initShapes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint is null until the first layout, so nothing is drawn and no loop starts before
        // then.
        if (paint!=null){
            // The colour only shows when gradient is null, because then setShader clears the
            // shader and the shapes fill solid startColor.
            paint.setColor(startColor);
            paint.setShader(gradient);
            if (path!=null){
                canvas.drawPath(path,paint);
            }
            if( !animating) {
                animating = true;
                scheduleNextFrame();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // changedView may be this view or an ancestor; both callbacks write the same flag, so the
        // latest call wins.
        visible = visibility == VISIBLE;
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        visible = visibility == VISIBLE;
        super.onWindowVisibilityChanged(visibility);
    }

    private void scheduleNextFrame(){
        // new Handler() binds to the calling thread's Looper; the calls come from onDraw and from
        // this runnable itself, so frames stay on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( visible ){
                    // Order matters: the new position feeds the distances, which feed the radius,
                    // intersections and tangents; tangents set sweepDirection and tangentPoints,
                    // which buildGradient and getPath read.
                    movePointAlongPath( innerCircle );
                    computeDistances();
                    updateRadius( outerCircle );
                    computeIntersections(outerCircle, innerCircle);
                    computeTangents( outerCircle, innerCircle );
                    buildGradient();
                    getPath();
                    if( visible ) {
                        invalidate();
                        scheduleNextFrame();
                    }
                } else {
                    // No repost here; clearing the flag lets the next onDraw start a fresh loop.
                    animating = false;
                }
            }
        },frameDelay);
    }
    private void initShapes(){
        // Example: a 700×350 view gives minSize 350, an outer radius of 100 and an inner radius of
        // 87, both centred at (350,175).
        minSize=Math.min(getWidth(),getHeight());
        outerCircle = new Circle ((int) ( getWidth()/ 2f ),(int) (getHeight()/ 2f),(int) (minSize/3.5f),0.9f);
        innerCircle = new Circle ((int) ( getWidth()/ 2f ),(int)(getHeight() / 2f),(int) (minSize/4f),0.8f);
        // The track is laid out around the outer centre and scaled by the outer radius at this
        // moment, so later radius changes do not move it.
        buildTrackPath(outerCircle.getX(), outerCircle.getY());
        // On the first layout centerDistance is still 0 and both centres coincide, so no
        // intersections are found and buildGradient leaves gradient null (0 is not above 0.8·87).
        computeTangents( outerCircle, innerCircle );
        computeIntersections(outerCircle, innerCircle);
        buildGradient();
        getPath();
        paint=new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
    }
    private void movePointAlongPath( Circle c) {
        if (pathMeasure!=null){
            step += 1;
            // Trace: step 50 gives the full track length, which on the closed track is the start
            // point again; step 51 gives 51·20 = 1020 > 1000, so step restarts at 1 and distance
            // becomes one stepLength.
            float distance = stepLength * step;
            if( period < step * frameDelay ) {
                step = 0;
                distance = ( step += 1 ) * stepLength;
            }
            float[] xy = { 0, 0 };
            // Only the position at that distance is wanted, so no tangent array is passed; the
            // coordinates are truncated to whole pixels.
            pathMeasure.getPosTan(distance, xy, null);
            c.centerX = (int) xy[0];
            c.centerY = (int) xy[1];
        }
    }
    private void updateRadius( Circle c ){
        // When both centres share an x coordinate the previous radius is kept.
        if( horizontalDistance > 0 ){
            // size is the outer circle's base radius, recomputed from minSize rather than read
            // from c, so the changes never compound. Example with size 100: a gap of 100 gives 150
            // − 10000/250·0.4 = 134, a gap of 250 gives 150 − 10000/100·0.4 = 110, and any gap
            // above 300 gives 110.
            double size = minSize/ 3.5f;
            if( horizontalDistance > 3*size )
                c.radius = (int) (size * ( 1.1f ));
            else
                c.radius = (int) ( 1.5 * size - Math.pow( size, 2) / ( size*3.5 - horizontalDistance ) * 0.4 );
        }
    }
    private void buildGradient(){
        // Cleared first so the shapes fall back to a flat colour whenever the condition below
        // fails, e.g. centres closer than 0.8·87 ≈ 69.6 px.
        gradient = null;
        if( tangentPoints.size() == 4 && centerDistance > innerCircle.getRadius() * 0.8){
            Point a = new Point();
            // a is the midpoint of the outer circle's two tangent points and b the midpoint of the
            // inner circle's two.
            a.x=(tangentPoints.get( 0).x+tangentPoints.get( 1).x)/2;
            a.y=(tangentPoints.get( 0).y+tangentPoints.get( 1).y)/2;
            Point b = new Point();
            b.x=(tangentPoints.get( 2).x+tangentPoints.get( 3).x)/2;
            b.y=(tangentPoints.get( 2).y+tangentPoints.get( 3).y)/2;
            Point center = new Point();
            center.x=(a.x+b.x)/2;
            center.y=(a.y+b.y)/2;
            Point start = gradientPoints.get( 0);
            Point end = new Point();
            // end lies three quarters of the way from a to b, since center is halfway and end is
            // halfway again toward b.
            end.x=(center.x+b.x)/2;
            end.y=(center.y+b.y)/2;
            // classifyPoint returns 1 only for points strictly inside the full outer radius; the
            // end then moves to the inner centre, and if that is also inside, to the far side of
            // the inner circle.
            if( classifyPoint(toArray(end), outerCircle) == 1 ) {
                end =new Point( innerCircle.getX(),innerCircle.getY());
                if( classifyPoint( toArray(end), outerCircle ) == 1 )
                    end = gradientPoints.get( 1);
            }
            // With CLAMP, pixels before start stay startColor and pixels past end stay endColor.
            gradient = new LinearGradient(start.x, start.y, end.x, end.y, startColor, endColor, Shader.TileMode.CLAMP);
        }
    }

    private void computeDistances(){
        // Squares of int differences: fine for view-sized coordinates.
        centerDistance = Math.sqrt((outerCircle.getX()-innerCircle.getX())*(outerCircle.getX()-innerCircle.getX()) +
                (outerCircle.getY()-innerCircle.getY())*(outerCircle.getY()-innerCircle.getY()));
        horizontalDistance = Math.sqrt((outerCircle.getX() - innerCircle.getX())*(outerCircle.getX() - innerCircle.getX()));

    }
    private void buildTrackPath(int x, int y){
        // offset is r·√2/2, the x and y offset of the 45° point on a circle of radius r; for r =
        // 100 it is about 70.71.
        float offset = (float) (outerCircle.getRadius() * Math.sqrt(2) / 2);
        Path path = new Path();
        // Trace: from the centre a diagonal runs up-right to (x+o, y−o), a cubic loops out to the
        // right with controls at x+3r, y∓1.8r and ends at (x+o, y+o), a diagonal runs back through
        // the centre to (x−o, y−o), a mirrored loop ends at (x−o, y+o), and a line returns to the
        // centre.
        path.moveTo(x,y);
        path.lineTo(add((float) x, offset), add((float) y, -offset));
        path.cubicTo(
                add((float) x, outerCircle.getRadius() * 3f),
                add((float) y, -outerCircle.getRadius() * 1.8f),
                add((float) x, outerCircle.getRadius() * 3f),
                add((float) y, outerCircle.getRadius() * 1.8f),
                add((float) x, offset),
                add((float) y, offset));
        path.lineTo(add((float) x, -offset), add((float) y, -offset));
        path.cubicTo(
                add((float) x, outerCircle.getRadius() * -3f),
                add((float) y, -outerCircle.getRadius() * 1.8f),
                add((float) x, outerCircle.getRadius() * -3f),
                add((float) y, outerCircle.getRadius() * 1.8f),
                add((float) x, -offset),
                add((float) y, offset));
        path.lineTo(x,y);
        // forceClosed makes the measure treat the contour as closed, so distances up to the full
        // length stay on the track.
        pathMeasure = new PathMeasure(path, true);
        // period/frameDelay is integer division, 1000/20 = 50.
        stepLength = pathMeasure.getLength() / ( period/frameDelay );
    }
    private void getPath(){
        path = new Path();
        // Example: with an inner radius of 87 the bridge needs the full-radius circles to meet and
        // the centres to be more than 78.3 px apart; otherwise only the two discs are drawn.
        if(intersections.size() != 0 && centerDistance > innerCircle.getRadius()*0.9) {
            Point left,right;
            if(intersections.size() == 1) {
                // One intersection means the circles just touch, so both curved sides bend toward
                // the same point.
                left = intersections.get( 0);
                right = left;
            }
            else {
                // The index order from computeIntersections follows its candidate order, not the
                // side, so the sign of sweepDirection picks which crossing controls the side from
                // tangent 0 to tangent 3.
                if( sweepDirection > 0 ) {
                    left = intersections.get( 0);
                    right = intersections.get( 1);
                } else {
                    left = intersections.get( 1);
                    right = intersections.get( 0);
                }
            }
            // Outline: tangent 0 on the outer circle, a quadratic curve bent toward right to
            // tangent 3 on the inner circle, a straight edge to tangent 2, a curve bent toward
            // left to tangent 1, then back to tangent 0.
            path.moveTo(tangentPoints.get( 0).x,tangentPoints.get( 0).y);
            path.quadTo(right.x,right.y, tangentPoints.get( 3).x, tangentPoints.get( 3).y);
            path.lineTo(tangentPoints.get( 2).x, tangentPoints.get( 2).y);
            path.quadTo(left.x,left.y, tangentPoints.get( 1).x, tangentPoints.get( 1).y);
            path.lineTo(tangentPoints.get( 0).x,tangentPoints.get( 0).y);
        }
        // Both discs are always added at their scaled radius, so the drawn circles are smaller
        // than the full radii used for the intersection and bridge tests.
        path.addCircle(outerCircle.getX(), outerCircle.getY(), outerCircle.getScaledRadius(), Path.Direction.CCW);
        path.addCircle(innerCircle.getX(), innerCircle.getY(), innerCircle.getScaledRadius(), Path.Direction.CCW);

    }
    /**
     * Returns 1 when p is inside c, 2 when it is on the circle within 1e-10, and 3 when outside,
     * always against the unscaled radius.
     */
    private int classifyPoint( double[] p, Circle c ) {
        double distance = Math.sqrt(( p[0] - c.getX())*(p[0] - c.getX()) + ( p[1] - c.getY() )*( p[1] - c.getY() ));
        int result = sign( distance - c.getRadius());
        if( result < 0)
            return 1;
        if( result == 0)
            return 2;
        return 3;
    }
    /**
     * Point at the given cosine and sine of angle on c's full radius.
     */
    private double[] pointOnCircle( Circle c, double costheta, double sintheta ) {
        double[] p = {0,0};
        p[0] = costheta * c.getRadius() + c.getX();
        p[1] = sintheta * c.getRadius() + c.getY();
        return p;
    }
    /**
     * Same as pointOnCircle but on the drawn radius, so tangent and gradient points lie on the
     * visible outlines.
     */
    private double[] pointOnScaledCircle( Circle c, double costheta, double sintheta ) {
        double[] p = {0,0};
        p[0] = costheta * c.getScaledRadius() + c.getX();
        p[1] = sintheta * c.getScaledRadius() + c.getY();
        return p;
    }
    private int countIntersections( Circle c1, Circle c2 ) {
        // Uses the centerDistance field, not c1 and c2, so computeDistances must run first.
        // Example with radii 100 and 87: d = 150 lies between 13 and 187, giving 2; d = 187 or d =
        // 13 gives 1; d = 10 gives 0.
        if( sign(Math.abs( c1.getRadius() - c2.getRadius()) - centerDistance ) <= 0 && sign(c1.getRadius() + c2.getRadius() - centerDistance ) >= 0 )
            return sign(centerDistance-(c1.getRadius() + c2.getRadius())) == 0 || sign(centerDistance -Math.abs( c1.getRadius() - c2.getRadius())) == 0 ? 1 : 2;
        return 0;
    }
    private int sign( double number ) {
        // Values within 1e-10 of zero count as zero.
        if( Math.abs( number ) < 0.0000000001 )
            return 0;
        return number < 0 ? -1 : 1;
    }
    private void computeTangents( Circle c1, Circle c2 ) {
        tangentPoints = new ArrayList<>();
        gradientPoints= new ArrayList<>();
        double alpha, beta;
        alpha = beta = 0;
        double d = centerDistance;
        double v_x = c2.getX()-c1.getX();
        double v_y = c2.getY()-c1.getY();
        double w_x = c1.getX()-c2.getX();
        double w_y = c1.getY()-c2.getY();
        // Centres more than twice the radius sum apart leave both spread angles at 0, so each pair
        // of tangent points collapses to a single point.
        if(centerDistance>(c1.getRadius()+c2.getRadius())*2){
        }else {
            // Example with radii 100 and 87 and d = 150: alpha = π/4·187/150 − 150/187·π/16 ≈
            // 0.979 − 0.158 = 0.822 rad, and beta = 187·0.8975979/150 ≈ 1.119 rad.
            alpha = Math.PI / 4 * ( c1.getRadius() + c2.getRadius() ) / d - d / ( c1.getRadius() + c2.getRadius() ) * Math.PI / 16;
            beta = ( c1.getRadius() + c2.getRadius() ) * 0.8975979010256552 / d;
        }
        double cos_v = v_x/d;
        double sin_v = v_y/d;
        double cos_w = w_x/d;
        double sin_w = w_y/d;
        sweepDirection = sin_v;
        // Turns the unit direction into an angle in [0, 2π]; for v = (0, −1), inner circle
        // straight above on screen, sin is −1 and the angle is 2π − π/2 = 3π/2.
        double rotate_alpha=sin_v>0?Math.acos(cos_v):2 * Math.PI - Math.acos(cos_v);
        double rotate_beta = sin_w>0?Math.acos(cos_w):2 * Math.PI - Math.acos(cos_w);
        // Outer points at the outer-to-inner direction ± alpha, then inner points at the
        // inner-to-outer direction ± beta; getPath and buildGradient depend on this index order.
        tangentPoints.add( toPoint( pointOnScaledCircle( c1, Math.cos(rotate_alpha+alpha), Math.sin(rotate_alpha + alpha))));
        tangentPoints.add( toPoint( pointOnScaledCircle( c1, Math.cos(rotate_alpha-alpha), Math.sin(rotate_alpha - alpha))));
        tangentPoints.add( toPoint( pointOnScaledCircle( c2, Math.cos(rotate_beta+beta), Math.sin(rotate_beta + beta))));
        tangentPoints.add( toPoint( pointOnScaledCircle( c2, Math.cos(rotate_beta-beta), Math.sin(rotate_beta - beta))));

        gradientPoints.add( toPoint( pointOnScaledCircle( c1, Math.cos( rotate_alpha ), Math.sin( rotate_alpha ))));
        // Adding π turns the inner-to-outer direction around, so this point faces away from the
        // outer circle.
        gradientPoints.add( toPoint( pointOnScaledCircle( c2, Math.cos(rotate_beta+Math.PI), Math.sin(rotate_beta + Math.PI))));
    }
    private void computeIntersections( Circle c1, Circle c2 ){
        intersections= new ArrayList<>();
        int n = countIntersections(c1, c2);
        if( n > 0 ) {
            // A point of c1 is its centre plus r1·(cos, sin); putting it into c2's circle equation
            // and expanding leaves a·cos + b·sin = c with these coefficients.
            double a = 2 * ( c1.getRadius() )* ( c1.getX()-c2.getX() );
            double b = 2 * ( c1.getRadius() )* ( c1.getY()-c2.getY() );
            double c = c2.getRadius()*c2.getRadius()- c1.getRadius()*c1.getRadius()
                    -(c1.getX()-c2.getX())*(c1.getX()-c2.getX())-
                    (c1.getY()-c2.getY())*(c1.getY()-c2.getY());
            // a*cos + b*sin = c, solved as a quadratic in cos
            double quadA = a*a + b*b;
            // Squaring b·sin = c − a·cos and replacing sin² by 1 − cos² gives quadA·cos² +
            // quadB·cos + (c² − b²) = 0, whose constant term appears in the discriminant.
            double quadB = a * -2 * c;
            double discriminant = quadB*quadB - 4*quadA*(c*c - b*b);
            double cosx;
            double sinx;
            double[] p;
            // A negative discriminant adds no points even if countIntersections reported some.
            if(discriminant >= 0) {
                double root = Math.sqrt(discriminant);
                cosx = (root - quadB) / quadA / 2;
                // Squaring lost the signs, so sinx is taken non-negative and all four sign pairs
                // are tried; a candidate is kept only if it lies on c2 within 1e-10, and no more
                // than n are kept.
                sinx = Math.sqrt(1- cosx * cosx);
                p = pointOnCircle( c1, cosx, sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, -cosx, sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, cosx, -sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, -cosx, -sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                // The second root of the quadratic is checked the same way, after the first root's
                // candidates, which fixes their index order.
                cosx = (-root - quadB) / quadA / 2;
                sinx = Math.sqrt(1- cosx * cosx);
                p = pointOnCircle( c1, cosx, sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, -cosx, sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, cosx, -sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
                p = pointOnCircle( c1, -cosx, -sinx);
                if(classifyPoint( p, c2 ) == 2 && intersections.size() < n)
                    intersections.add(toPoint(p));
            }
        }

    }

    private float add(float a,float b){
        return a+b;
    }

    private Point toPoint(double[] f){
        // Casting truncates toward zero, so stored points can be up to a pixel off the exact ones.
        return new Point((int)f[0],(int)f[1]);
    }

    private double[] toArray(Point point){
        double[] a={point.x,point.y};
        return a;
    }

    /**
     * Position and radius are whole pixels; scale affects only the drawn radius and the points
     * placed on it.
     */
    private class Circle {
        private int centerX;
        private int centerY;
        private int radius;
        private float scale;
        Circle(int x,int y,int radius,float scale){
            this.centerX=x;
            this.centerY=y;
            this.radius=radius;
            this.scale=scale;
        }

        public int getX() {
            return centerX;
        }

        public int getY() {
            return centerY;
        }

        public int getRadius() {
            return radius;
        }
        int getScaledRadius(){
            // Truncates: 100·0.9 gives 90 and 87·0.8 gives 69.
            return (int)(radius*scale);
        }
    }

}
