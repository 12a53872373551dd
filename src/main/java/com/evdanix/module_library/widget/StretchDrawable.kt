/*
 * Scales a wrapped drawable so its height fills the bounds, then covers the canvas width by
 * drawing it several times under separate clips. A narrow image gets left, stretched middle and
 * right slices, while a wide one shows its left end in the left half and its right end in the
 * right half.
 */
package com.evdanix.module_library.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Drawable类用于拉伸图片。
 *
 * hasMutate为true时，为该Drawable设置MULTIPLY颜色滤镜
 *
 * hasMutate的默认值为false
 */
private class StretchDrawable(var drawable: Drawable?, hasMutate: Boolean = false) : Drawable() {
    /**
     * Filter from setColorFilter, lent to the wrapped drawable only while draw runs.
     */
    private var mColorFilter: ColorFilter? = null


     init{
         if (hasMutate){
             // mutate() returns this object, so the filter goes through setColorFilter below and
             // lands in mColorFilter.
             mutate().setColorFilter(-0x333334, PorterDuff.Mode.MULTIPLY)
         }
     }

    override fun draw(canvas: Canvas) {

        drawable ?: return

        drawable?.colorFilter = mColorFilter


        //bounds在scaleType为Matrix时为父容器的宽高

        //缩放后的图片宽高
        val realHeight = 1.0f * bounds.height() / drawable!!.intrinsicHeight
        // realHeight is actually the scale factor: for a 100x50 image in 400x100 bounds it is 2.0,
        // giving a 200x100 scaled rect.
        val realWidth = drawable!!.intrinsicWidth * realHeight
        val realHeight2 = drawable!!.intrinsicHeight * realHeight
        val newRect = Rect(0, 0, realWidth.toInt(), realHeight2.toInt())

        //裁剪容器的宽高
        val clipWidth = canvas.clipBounds.width()
        val clipHeight = canvas.clipBounds.height()



        //拉伸图片
        if (realWidth < bounds.width()) {
            //分包九宫格
            val cornerWidth = newRect.width() / 2 - 5
            //左边
            canvas.save()
            canvas.clipRect(0, 0, cornerWidth, clipHeight)
            drawable!!.bounds = newRect
            drawable!!.draw(canvas)
            canvas.restore()
            //中间点
            canvas.save()
            canvas.clipRect(cornerWidth, 0, clipWidth - cornerWidth, clipHeight)
            // With clip width 400 and cornerWidth 95, this rect spans -1900 to 2300, so the middle
            // clip shows only a stretched band from the image centre.
            val rect = Rect(-((clipWidth - cornerWidth * 2) / 10.0f * realWidth - clipWidth).toInt() / 2, newRect.top, clipWidth + ((clipWidth - cornerWidth * 2) / 10.0f * realWidth - clipWidth.toFloat()).toInt() / 2, newRect.bottom)
            drawable!!.bounds = rect
            drawable!!.draw(canvas)
            canvas.restore()
            //右边
            canvas.save()
            canvas.clipRect(clipWidth - cornerWidth, 0, clipWidth, clipHeight)
            // Right-aligns the scaled image so its right end fills the last cornerWidth pixels.
            val rect2 = Rect((clipWidth - realWidth).toInt(), newRect.top, clipWidth, newRect.bottom)
            drawable!!.bounds = rect2
            drawable!!.draw(canvas)
            canvas.restore()
        } else { //图片宽度足够，左右两半分别绘制
            //左边
            canvas.save()
            canvas.clipRect(0, 0, clipWidth / 2, clipHeight)
            drawable!!.bounds = newRect
            drawable!!.draw(canvas)
            canvas.restore()
            //右边
            canvas.save()
            canvas.clipRect(clipWidth / 2, 0, clipWidth, clipHeight)
            val newRect2 = Rect((clipWidth - realWidth).toInt(), newRect.top, clipWidth, newRect.bottom)
            drawable!!.bounds = newRect2
            drawable!!.draw(canvas)
            canvas.restore()
        }

        drawable!!.colorFilter = null


    }

    override fun setAlpha(alpha: Int) {
        drawable?.alpha = alpha
    }

    override fun getOpacity(): Int {
        return drawable?.opacity ?: PixelFormat.UNKNOWN
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        this.mColorFilter = colorFilter
    }

}
