/*
 * Clips an image view to a rounded rectangle whose four corners each take their own radius, read
 * as whole-number attributes and scaled by screen density once in init. init fills the radii array
 * and creates the path and bounds objects, onMeasure rebuilds the path from the measured size, and
 * onDraw clips the canvas to that path before the image is drawn. init must run before the first
 * measure, because onMeasure and onDraw use the objects it creates.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.R;

/**
 * @Des:变圆角矩形ImageView
 */
public class RoundedRectangleImageView extends AppCompatImageView{

    private int topLeftRadius = 0; //左上角圆角半径
    private int topRightRadius = 0; //右上角圆角半径
    private int bottomLeftRadius = 0; //左下方圆角半径
    private int bottomRightRadius = 0; //右下方圆角半径
    private Path path;
    private RectF bounds;
    /**
     * Four x and y radius pairs in pixels for Path.addRoundRect; a slot stays 0, a square corner,
     * unless its attribute is non-zero.
     */
    private float[] radii = {0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f,0.0f};

    /**
     * This constructor reads no attributes, so all four corners stay square.
     */
    public RoundedRectangleImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectangleImageView);
        // Values are multiplied by density in init, e.g. top_left 8 at density 2.75 gives a 22 px
        // radius.
        topLeftRadius = array.getInt(R.styleable.RoundedRectangleImageView_top_left, 0);
        topRightRadius = array.getInt(R.styleable.RoundedRectangleImageView_top_right, 0);
        bottomLeftRadius = array.getInt(R.styleable.RoundedRectangleImageView_bottom_left, 0);
        bottomRightRadius = array.getInt(R.styleable.RoundedRectangleImageView_bottom_right, 0);
        array.recycle();
        init(context);
    }

    public RoundedRectangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedRectangleImageView);
        topLeftRadius = array.getInt(R.styleable.RoundedRectangleImageView_top_left, 0);
        topRightRadius = array.getInt(R.styleable.RoundedRectangleImageView_top_right, 0);
        bottomLeftRadius = array.getInt(R.styleable.RoundedRectangleImageView_bottom_left, 0);
        bottomRightRadius = array.getInt(R.styleable.RoundedRectangleImageView_bottom_right, 0);
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        // Each radius fills both its x and y slot, so corners are circular arcs rather than
        // elliptical ones.
        float density = context.getResources().getDisplayMetrics().density;
        if (topLeftRadius!=0) {
            radii[0] = topLeftRadius*density;
            radii[1] = topLeftRadius*density;
        }
        if (topRightRadius!=0) {
            radii[2] = topRightRadius*density;
            radii[3] = topRightRadius*density;
        }
        if (bottomLeftRadius!=0) {
            radii[4] = bottomLeftRadius*density;
            radii[5] = bottomLeftRadius*density;
        }
        if (bottomRightRadius!=0) {
            radii[6] = bottomRightRadius*density;
            radii[7] = bottomRightRadius*density;
        }
        path = new Path();
        bounds = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The path follows the measured size, so a view that is remeasured at a new size gets
        // corners placed at its new edges.
        bounds.set(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
        // Without the reset, each measure would add another rectangle to the same path.
        path.reset();
        path.addRoundRect(bounds,radii, Path.Direction.CCW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping before super.onDraw confines the image to the path; View.draw paints the
        // background before onDraw, so the background is not clipped here.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
