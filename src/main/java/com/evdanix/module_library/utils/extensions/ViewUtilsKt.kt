/*
 * Extension helpers for views. Two of them round a view's corners by installing an outline
 * provider and turning on outline clipping. Another renders the view into a new bitmap at a forced
 * size, and the last returns the view's position in its window.
 */
package com.evdanix.module_library.utils.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

fun View.clipToRound(radiusRatio: Float){
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The radius follows the height each time the outline is computed. For example, a
                // ratio of 0.5 on a 100 px tall view gives 50 px, which makes fully round ends.
                val radiusPx: Float = view.height * radiusRatio
                outline.setRoundRect(0, 0, view.width, view.height, radiusPx)
            }
        }
        clipToOutline = true
}

/**
 * 设置裁剪圆度（px）
 */
fun View.clipToRoundByPx(radiusPx: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radiusPx)
        }
    }
    clipToOutline = true
}

fun View.toBitmap(width: Int = 0, height: Int = 0) : Bitmap{
    val width_ = if (width <= 0 && layoutParams != null) layoutParams.width else width
    val height_ = if (height <= 0 && layoutParams != null) layoutParams.height else height
    // A size of zero or less falls back to the layout params value. Measuring exactly and laying
    // out at the origin gives the view that size before draw() paints into a bitmap of the same
    // size.
    measure(View.MeasureSpec.makeMeasureSpec(width_,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(height_,View.MeasureSpec.EXACTLY))
    layout(0,0,width_,height_)
    val bitmap = Bitmap.createBitmap(width_, height_, Bitmap.Config.ARGB_8888)!!
    val canvas = Canvas(bitmap)
    draw(canvas)
    return bitmap

}

fun View.getLocationInWindow():IntArray{
    val intArray = IntArray(2)
    // Index 0 receives x and index 1 receives y.
    getLocationInWindow(intArray)
    return intArray
}
