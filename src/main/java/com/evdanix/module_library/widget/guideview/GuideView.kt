package com.evdanix.module_library.widget.guideview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View

/**
 * The dimmed layer of a guide step, with a clear rounded hole over [highLightView]. The tip
 * ([textView]) is a view of the page that the manager shows and hides.
 */
class GuideView(context: Context) : View(context) {

    var highLightView: View? = null

    var textView: View? = null

    private val dimColor = Color.parseColor("#B3000000")
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val hole = RectF()
    private val ownLocation = IntArray(2)
    private val targetLocation = IntArray(2)

    init {
        // The hole is cut from the layer's own pixels, so it needs an offscreen buffer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(dimColor)
        val target = highLightView ?: return
        getLocationInWindow(ownLocation)
        target.getLocationInWindow(targetLocation)
        val left = (targetLocation[0] - ownLocation[0]).toFloat()
        val top = (targetLocation[1] - ownLocation[1]).toFloat()
        val padding = 8 * resources.displayMetrics.density
        hole.set(left - padding, top - padding, left + target.width + padding, top + target.height + padding)
        canvas.drawRoundRect(hole, padding * 2, padding * 2, clearPaint)
    }
}
