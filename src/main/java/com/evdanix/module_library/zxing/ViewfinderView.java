/*
 * Reads the framing rect from a bound CameraPreview and paints, in order: a laser-and-shadow layer
 * clipped to a rounded rect, the frame bitmap stretched over the rect, and a mask colour with the
 * rounded opening cut out. A ValueAnimator sweeps laserY from the rect's top to its bottom and
 * back, invalidating on each step, and each repeat flips the side of the laser the shadow is drawn
 * on. The first draw that has both rects starts the animation; stopAnimation lets the next draw
 * start a new one. Nothing is drawn until a preview is bound and reports both rects.
 */
package com.evdanix.module_library.zxing;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evdanix.module_library.R;
import com.evdanix.module_library.zxing.view.CameraPreview;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫码取景框 view。
 * 绘制取景框周围的遮罩、圆角矩形取景框以及带阴影的动画扫描线。
 */
public class ViewfinderView extends View {
    protected static final String TAG = "ViewfinderView";

    protected static final int[] ALPHA_STEPS = {0, 64, 128, 192, 255, 192, 128, 64};

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Source of both framing rects; null until setCameraPreview, which makes every draw return
     * early.
     */
    protected CameraPreview cameraPreview;
    protected Rect framingRect;
    protected Rect previewFramingRect;
    protected int maskColor;
    /**
     * Each colour comes from the XML attribute, or from the library colour resource when the
     * attribute is absent.
     */
    protected final int resultColor;
    protected final int laserColor;
    protected final int resultPointColor;
    protected int resultPointCursor;
    protected List<ResultPoint> possibleResultPoints;
    protected List<ResultPoint> lastResultPoints;

    /**
     * DST_OUT erases the destination wherever the source paints, which cuts the opening in the
     * mask. SRC_IN keeps the source only where the destination is already painted, which clips the
     * laser layer.
     */
    private Xfermode clearXfermode;
    private Xfermode srcInXfermode;

    /** 取景框区域圆角矩形 */
    private Bitmap cornerBitmap;
    /** 扫描线 */
    private Bitmap laserBitmap;
    /** 扫描线阴影 */
    private Bitmap shadowBitmap;
    /** 旋转 180 度后的扫描线阴影 */
    private Bitmap flippedShadowBitmap;
    /** y 方向，取景框四个角圆角半径 */
    private int cornerRadiusY;
    /** x 方向，取景框四个角圆角半径 */
    private int cornerRadiusX;
    private Paint bitmapPaint;
    /** 用于把扫描线图层裁剪到圆角取景框内的画笔 */
    private Paint maskPaint;
    /** 扫描线 ValueAnimator */
    private ValueAnimator laserAnimator;
    /** 用于记录动画当前位置的坐标 */
    private int laserY;
    /** true 则阴影画在扫描线下方，否则画在上方 */
    private boolean shadowBelowLaser;
    /** false 说明当前动画 stop */
    private boolean animating;

    /*
    复用的绘制区域，避免每次 onDraw 重新创建
    */
    private Rect maskSrcRect;
    private RectF maskDstRectF;
    private Rect cornerSrcRect;
    private Rect cornerDstRect;
    private Rect shadowSrcRect;
    private Rect shadowDstRect;
    private Rect laserDstRect;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        // 此处获取View中设置的值
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.zxing_finder);
        maskColor = attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_mask,
                resources.getColor(R.color.zxing_viewfinder_mask));
        resultColor = attributes.getColor(R.styleable.zxing_finder_zxing_result_view,
                resources.getColor(R.color.zxing_result_view));
        laserColor = attributes.getColor(R.styleable.zxing_finder_zxing_viewfinder_laser,
                resources.getColor(R.color.zxing_viewfinder_laser));
        resultPointColor = attributes.getColor(R.styleable.zxing_finder_zxing_possible_result_points,
                resources.getColor(R.color.zxing_possible_result_points));
        // Must follow all the colour reads, since the typed array cannot be used after recycling.
        attributes.recycle();

        resultPointCursor = 0;
        possibleResultPoints = new ArrayList<>(20);
        lastResultPoints = new ArrayList<>(20);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // The casts require these drawables to be bitmap drawables; the bitmaps are loaded once
        // and reused on every draw.
        cornerBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.lib_zxing_rect, null)).getBitmap();
        laserBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.lib_zxing_line, null)).getBitmap();
        shadowBitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.lib_zxing_shadow, null)).getBitmap();
        // The upward-sweep shadow is the downward shadow turned 180 degrees, built once here
        // rather than per frame.
        flippedShadowBitmap = rotateBitmap(shadowBitmap, 180);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Filtering smooths the bitmaps when they are stretched to the framing rect's size.
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // Plain paint: in onDraw it first fills the rounded rect opaquely, then receives SRC_IN,
        // and is reset after each use.
        maskPaint = new Paint();

    }

    /**
     * 用作展示，可以实现不同角度的 flip
     *
     * @param bitmap Source data
     * @param degree The angle of image flipped
     */
    Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        Bitmap filpedBitmap;

        // The matrix rotates about the bitmap centre, and postTranslate then sets its translation
        // to the chosen offset so the result starts at the output origin. Example for 180 degrees
        // on a w by h bitmap: the rotation's translation is already (w, h), the shift is zero, and
        // (x, y) maps to (w-x, h-y). For 90 degrees the translation ends as (h, 0), sending (x, y)
        // to (h-y, x).
        matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        float rotationOffset;
        float rotationOffsetY;
        if (degree == 90) {
            rotationOffset = (float) bitmap.getHeight();
            rotationOffsetY = 0;
        } else {
            rotationOffset = (float) bitmap.getWidth();
            rotationOffsetY = (float) bitmap.getHeight();
        }
        float[] values = new float[9];
        matrix.getValues(values);
        matrix.postTranslate(rotationOffset - values[2], rotationOffsetY - values[5]);

        // Create dst bitmap and get result of flipping bitmap
        filpedBitmap = Bitmap.createBitmap(degree == 90 ? bitmap.getHeight() : bitmap.getWidth(), degree == 90 ? bitmap.getWidth() : bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(filpedBitmap);
        canvas.drawBitmap(bitmap, matrix, paint);
        return filpedBitmap;
    }

    /**
     * 绑定相机预览，预览尺寸确定后更新取景框区域并重绘。
     *
     * @param cameraPreview
     */

    public void setCameraPreview(final CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        // Only onPreviewSized acts: it copies the new rects and redraws. The other camera events
        // are ignored here.
        cameraPreview.addStateListener(new CameraPreview.CameraStateListener() {
            @Override
            public void onPreviewSized() {
                updateFramingRects();
                invalidate();
            }

            @Override
            public void onCameraError(Exception e) {
            }

            @Override
            public void onPreviewStarted() {
            }

            @Override
            public void onPreviewStopped() {
            }

            @Override
            public void onCameraClosed() {
            }
        });
    }

    /**
     * Previous rects are kept unless both new ones are non-null, so the two fields are always
     * updated together.
     */
    protected void updateFramingRects() {

        if (cameraPreview == null) {
            return;
        }

        Rect framingR = cameraPreview.getFramingRect();
        Rect previewFramingR = cameraPreview.getPreviewFramingRect();
        if (framingR != null && previewFramingR != null) {
            framingRect = framingR;
            previewFramingRect = previewFramingR;
        }
    }

    /**
     * 动画开始
     */
    private void startLaserAnimation() {
        // The range is taken from the rect at start time. If the framing rect changes later, the
        // sweep keeps the old bounds until stopAnimation and the next draw.
        laserAnimator = ValueAnimator.ofInt(framingRect.top, framingRect.bottom);
        laserAnimator.setDuration(2000);
        laserAnimator.setInterpolator(new LinearInterpolator());
        laserAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                laserY = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });

        laserAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // The sweep first moves down with shadowBelowLaser false, so the shadow sits above
                // the laser. Since REVERSE turns the direction at each repeat, flipping here keeps
                // the shadow trailing behind the moving laser.
                shadowBelowLaser = !shadowBelowLaser;
            }
        });

        // -1 is ValueAnimator.INFINITE, so the sweep runs until cancelled.
        laserAnimator.setRepeatCount(-1);
        laserAnimator.setRepeatMode(ValueAnimator.REVERSE);
        laserAnimator.start();
    }

    /**
     * 动画停止
     */
    public void stopAnimation() {
        if (laserAnimator != null) {
            laserAnimator.cancel();
        }
        // The flags go back to the state of a fresh downward sweep; the next onDraw builds a new
        // animator because animating is false.
        animating = false;
        shadowBelowLaser = false;
    }

    public void refresh() {
        // Only schedules a redraw; the rects are re-read in onDraw.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rects are re-read every frame, so the view can still appear after a missed
        // onPreviewSized.
        updateFramingRects();
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Each corner radius is 0.1132 of its side, truncated. Example: a 600 by 400 rect gives
        // radii 67 and 45.
        cornerRadiusX = (int) ((framingRect.right - framingRect.left) * 0.1132);
        cornerRadiusY = (int) ((framingRect.bottom - framingRect.top) * 0.1132);
        // Offscreen layer the size of the view, holding only the laser and its shadow, before they
        // are clipped to the rounded rect.
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas dstCanvas = new Canvas(dstBitmap);

        if (laserDstRect == null) {
            // The laser is stretched to the rect's width at its own bitmap height, with its top at
            // laserY.
            laserDstRect = new Rect(framingRect.left, laserY, framingRect.right, laserY + laserBitmap.getHeight());
        } else {
            laserDstRect.set(framingRect.left, laserY, framingRect.right, laserY + laserBitmap.getHeight());
        }
        dstCanvas.drawBitmap(laserBitmap, null, laserDstRect, bitmapPaint);

        if (shadowBelowLaser) {
            if (shadowSrcRect == null) {
                // The shadow below is cut off at the rect's bottom: its height is the smaller of
                // the bitmap height and the room below the laser. Example: bottom 800, laserY 700,
                // laser 10 high and shadow 150 high give 90 rows from the top of the shadow, drawn
                // from y 710 to 800.
                shadowSrcRect = new Rect(0, 0, shadowBitmap.getWidth(), Math.min(shadowBitmap.getHeight(), framingRect.bottom - (laserY + laserBitmap.getHeight())));
            } else {
                shadowSrcRect.set(0, 0, shadowBitmap.getWidth(), Math.min(shadowBitmap.getHeight(), framingRect.bottom - (laserY + laserBitmap.getHeight())));
            }
            if (shadowDstRect == null) {
                shadowDstRect = new Rect(framingRect.left, laserY + laserBitmap.getHeight(), framingRect.right, laserY + laserBitmap.getHeight() + Math.min(shadowBitmap.getHeight(), framingRect.bottom - (laserY + laserBitmap.getHeight())));
            } else {
                shadowDstRect.set(framingRect.left, laserY + laserBitmap.getHeight(), framingRect.right, laserY + laserBitmap.getHeight() + Math.min(shadowBitmap.getHeight(), framingRect.bottom - (laserY + laserBitmap.getHeight())));
            }
            dstCanvas.drawBitmap(shadowBitmap, shadowSrcRect, shadowDstRect, bitmapPaint);
        } else {
            if (shadowSrcRect == null) {
                // The shadow above uses the bottom rows of the turned bitmap, limited by the room
                // between the rect's top and laserY, and ends at laserY. Example: top 200, laserY
                // 260 and height 150 give source rows 90 to 150, drawn at y 200 to 260.
                shadowSrcRect = new Rect(0, flippedShadowBitmap.getHeight() - Math.min(flippedShadowBitmap.getHeight(), laserY - framingRect.top), flippedShadowBitmap.getWidth(), flippedShadowBitmap.getHeight());
            } else {
                shadowSrcRect.set(0, flippedShadowBitmap.getHeight() - Math.min(flippedShadowBitmap.getHeight(), laserY - framingRect.top), flippedShadowBitmap.getWidth(), flippedShadowBitmap.getHeight());
            }
            if (shadowDstRect == null) {
                shadowDstRect = new Rect(framingRect.left, laserY - Math.min(flippedShadowBitmap.getHeight(), laserY - framingRect.top), framingRect.right, laserY);
            } else {
                shadowDstRect.set(framingRect.left, laserY - Math.min(flippedShadowBitmap.getHeight(), laserY - framingRect.top), framingRect.right, laserY);
            }
            dstCanvas.drawBitmap(flippedShadowBitmap, shadowSrcRect, shadowDstRect, bitmapPaint);
        }

        // Inside this layer, the opaque rounded rect is painted first; with SRC_IN, the laser
        // layer then survives only there, so the laser and shadow never pass the rounded corners.
        int maskSaveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(framingRect.left, framingRect.top, framingRect.right, framingRect.bottom, cornerRadiusX, cornerRadiusY, maskPaint);
        maskPaint.setXfermode(srcInXfermode);

        if (maskSrcRect == null || maskDstRectF == null) {
            maskSrcRect = new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
            maskDstRectF = new RectF(maskSrcRect);
        } else {
            maskSrcRect.set(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
            maskDstRectF.set(maskSrcRect);
        }
        canvas.drawBitmap(dstBitmap, maskSrcRect, maskDstRectF, maskPaint);
        canvas.restoreToCount(maskSaveCount);

        // Reset removes SRC_IN, so the next frame's rounded rect is painted normally.
        maskPaint.reset();

        // The source covers the whole frame bitmap and is created once, since that bitmap never
        // changes.
        if (cornerSrcRect == null) {
            cornerSrcRect = new Rect(0, 0, cornerBitmap.getWidth(), cornerBitmap.getHeight());
        }
        // The destination follows the current framing rect.
        if (cornerDstRect == null) {
            cornerDstRect = new Rect(framingRect);
        } else {
            cornerDstRect.set(framingRect);
        }
        canvas.drawBitmap(cornerBitmap, cornerSrcRect, cornerDstRect, bitmapPaint);

        // Draw semitransparent background
        int saveCount = canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setXfermode(clearXfermode);
        canvas.drawRoundRect(framingRect.left, framingRect.top, framingRect.right, framingRect.bottom, cornerRadiusX, cornerRadiusY, paint);
        // Clearing the mode leaves paint ready for the next frame's plain mask fill.
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);

        // Started here because framingRect is first known during a draw; the flag keeps it to one
        // animator.
        if (!animating) {
            startLaserAnimation();
            animating = true;
        }
    }

    /**
     * Add a possible result point, at most 20 are kept.
     *
     * @param point The point to add.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        // Once 20 points are stored, later points are ignored rather than replacing older ones.
        if (possibleResultPoints.size() < 20) {
            possibleResultPoints.add(point);
        }
    }

    public void setMaskColor(int color) {
        // Takes effect on the next draw; no redraw is requested here.
        maskColor = color;
    }
}
