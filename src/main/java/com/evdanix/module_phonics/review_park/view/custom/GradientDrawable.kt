/*
 * Stacks two drawables as one background, drawing the base first and the foreground over it at
 * gradientAlpha. Both children share this drawable's bounds, which are copied in when a child is
 * set and on every bounds change.
 */
package com.evdanix.module_phonics.review_park.view.custom

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A background that fades a foreground drawable in over its base drawable: the base is drawn as
 * it is, the foreground over it at the gradient alpha (0..255).
 */
class GradientDrawable : Drawable() {

    /**
     * A new base takes the current bounds at once, so it draws at the right size before the next
     * bounds change.
     */
    var baseDrawable: Drawable? = null
        set(value) {
            field = value
            value?.bounds = bounds
        }

    private var foregroundDrawable: Drawable? = null

    private var gradientAlpha = 0

    fun setForegroundDrawable(drawable: Drawable?) {
        foregroundDrawable = drawable
        drawable?.bounds = bounds
    }

    /**
     * Asks for a redraw at the new alpha. For example, steps of 0, 64, 128 and 255 fade the
     * foreground in over the base.
     */
    fun setGradientAlpha(alpha: Int) {
        gradientAlpha = alpha
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        baseDrawable?.bounds = bounds
        foregroundDrawable?.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        baseDrawable?.draw(canvas)
        foregroundDrawable?.let {
            // This is set on each draw, so the foreground shows at gradientAlpha whatever alpha it
            // was given elsewhere.
            it.alpha = gradientAlpha
            it.draw(canvas)
        }
    }

    override fun setAlpha(alpha: Int) {
        baseDrawable?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        baseDrawable?.colorFilter = colorFilter
        foregroundDrawable?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
