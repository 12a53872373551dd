/*
 * Extension functions that reconfigure an existing Paint in place for fill, stroke or
 * fill-and-stroke drawing. Each one enables anti-aliasing and dithering and returns the same Paint
 * for chaining.
 */
package com.evdanix.module_library.utils

import android.graphics.Paint

fun Paint.createFillPaint(color:Int):Paint{
    setColor(color)
    style = Paint.Style.FILL
    isAntiAlias = true
    isDither = true
    return this
}

fun Paint.createStrokePaint(color:Int, strokeWidth:Float):Paint{
    setColor(color)
    style = Paint.Style.STROKE
    setStrokeWidth(strokeWidth)
    isAntiAlias = true
    isDither = true
    return this
}


fun Paint.createFillAndStrokePaint(color:Int, strokeWidth:Float):Paint{
    setColor(color)
    style = Paint.Style.FILL_AND_STROKE
    setStrokeWidth(strokeWidth)
    isAntiAlias = true
    isDither = true
    return this
}
