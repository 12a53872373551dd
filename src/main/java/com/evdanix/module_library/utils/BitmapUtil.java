/*
 * Downscales bitmaps to save memory and draws rounded-corner copies with an optional border.
 * compressBitmap shrinks a bitmap that is already loaded, using a side ratio worked out from its
 * byte size. decodeSampledBitmap first decodes only the bounds, gets an integer factor from
 * calculateInSampleSize (which passes the work to calculateSampleSize), then decodes again at that
 * factor. roundCorner paints the source through a shader into a new bitmap with the same size and
 * config.
 */
package com.evdanix.module_library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class BitmapUtil {

    /**
     * 压缩bitmap大小到指定KB
     * @param bitmap
     * @param maxSize
     * @return 压缩后的bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        // Pixel memory in KB, taken from the byte count rather than from any file size.
        int size = (int) (bitmap.getByteCount() / 1024);
        if (size > maxSize) {
            double rate = size * 1.0F / maxSize;
            //边长压缩率算面积压缩率
            rate = Math.sqrt(Math.ceil(rate));
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / rate), (int) (bitmap.getHeight() / rate), true);
            Log.i("BitmapUtil", "THe size of small Bitmap  is " + bitmap.getByteCount() / 1024);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(View view, int resId) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(view.getResources(), resId, options);
        // The logged size assumes 4 bytes per pixel.
        Log.i("BitmapUtil", "压缩之前图片的宽：" + options.outWidth + "--压缩之前图片的高：" + options.outHeight + "--压缩之前图片大小:" + ((options.outWidth * options.outHeight * 4) / 1024) + "KB");
        // The view must already be measured; with a width or height of 0, calculateSampleSize
        // returns 1 and the image decodes at full size.
        options.inSampleSize = calculateInSampleSize(options, view.getMeasuredWidth(), view.getMeasuredHeight());
        Log.i("BitmapUtil", "inSampleSize:" + options.inSampleSize);
        // Must be cleared before the second decode, or that decode would again return no pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(view.getResources(), resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        return calculateSampleSize(options.outWidth, options.outHeight, viewWidth, viewHeight);
    }

    /**
     * The loop steps the factor by one while both halved dimensions divided by it still reach the
     * request; e.g. halves 1000x1000 with request 300x300 stop at 4, since 1000/4 = 250. It
     * returns 1 if a request is 0 or below, or if the source is not larger.
     */
    public static int calculateSampleSize(int height, int width, int reqHeight, int reqWidth) {
        // 源图片的高度和宽度
        // 计算出实际宽高和目标宽高的比率
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            int resHeight = height;
            int resWidth = width;
            if (resHeight > reqHeight || resWidth > reqWidth) {
                int halfHeight = resHeight / 2;
                int halfWidth = resWidth / 2;
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize++;
                }
            }
        }
        return inSampleSize;
    }
    public static Bitmap roundCorner(Bitmap src, float radius, int width, int color, boolean recycleOnRound) {
        int w = src.getWidth();
        int h = src.getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap dst = Bitmap.createBitmap(w, h, src.getConfig());
        BitmapShader shader = new BitmapShader(src, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        Canvas canvas = new Canvas(dst);
        RectF rect = new RectF(0, 0, w, h);
        // Insets by half the stroke width so the border, which is centred on the rect edge, stays
        // inside the bitmap; with width 0 there is no inset.
        rect.inset(width / 2f, width / 2f);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The shader is cleared so the border stroke uses the solid colour instead of the image.
        if (width > 0) {
            paint.setShader(null);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The source is recycled only on request and only if it is still live and not the returned
        // bitmap.
        if (recycleOnRound && !src.isRecycled() && (dst != src)) {
            src.recycle();
        }
        return dst;
    }
    /**
     * Rounds the corners with no border and leaves the source bitmap alive.
     */
    public static Bitmap roundCorner(Bitmap src, float radius) {
        return roundCorner(src, radius, 0, 0, false);
    }
}
