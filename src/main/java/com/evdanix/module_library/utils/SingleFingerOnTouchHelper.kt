package com.evdanix.module_library.utils

import android.view.MotionEvent
import kotlin.math.abs

/**
 * Follows only the finger that touched first: other fingers are ignored, and lifting the first
 * finger while another is down ends the gesture as cancelled. A touch that ends within [TAP_SLOP]
 * pixels of where it began is also a tap.
 */
class SingleFingerOnTouchHelper {

    private var onDown: ((MotionEvent) -> Boolean)? = null
    private var onMove: ((MotionEvent, Float, Float) -> Boolean)? = null
    private var onUp: ((MotionEvent) -> Unit)? = null
    private var onCancel: ((MotionEvent) -> Unit)? = null

    var onSingleTapUp: ((MotionEvent) -> Unit)? = null

    private var pointerId = -1
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f

    /**
     * down decides whether the gesture is followed; move gets the event and the distance since the
     * last one (dx, dy).
     */
    fun setCallbacks(
        down: (MotionEvent) -> Boolean,
        move: (MotionEvent, Float, Float) -> Boolean,
        up: (MotionEvent) -> Unit,
        cancel: (MotionEvent) -> Unit
    ) {
        onDown = down
        onMove = move
        onUp = up
        onCancel = cancel
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pointerId = event.getPointerId(0)
                downX = event.x
                downY = event.y
                lastX = downX
                lastY = downY
                val follow = onDown?.invoke(event) ?: true
                if (!follow) pointerId = -1
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(pointerId)
                if (pointerId == -1 || index < 0) return true
                val dx = event.getX(index) - lastX
                val dy = event.getY(index) - lastY
                lastX = event.getX(index)
                lastY = event.getY(index)
                return onMove?.invoke(event, dx, dy) ?: true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (pointerId != -1 && event.getPointerId(event.actionIndex) == pointerId) {
                    pointerId = -1
                    onCancel?.invoke(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (pointerId != -1) {
                    pointerId = -1
                    onUp?.invoke(event)
                    if (abs(event.x - downX) < TAP_SLOP && abs(event.y - downY) < TAP_SLOP) {
                        onSingleTapUp?.invoke(event)
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (pointerId != -1) {
                    pointerId = -1
                    onCancel?.invoke(event)
                }
            }
        }
        return true
    }

    companion object {
        const val TAP_SLOP = 20f
    }
}
