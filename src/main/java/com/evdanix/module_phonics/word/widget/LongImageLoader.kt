package com.evdanix.module_phonics.word.widget

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect

/**
 * 长图区域加载：按区域解码 HorizontalLongImageView 的背景长图，并记下最后解码的区域，滚到图片末尾时复用
 */
class LongImageLoader(private val decoder: BitmapRegionDecoder) {

    private var last: Bitmap? = null

    /** The part rect of the picture, or null once released or when rect lies outside it. */
    fun load(rect: Rect): Bitmap? = decode(rect)?.also { last = it }

    /** The part shown first (rect); the part next to it (next) is decoded ahead and kept for loadLast. */
    fun load(rect: Rect, next: Rect): Bitmap? {
        val shown = decode(rect)
        last = decode(next) ?: shown
        return shown
    }

    /** The last part decoded: the end of the picture once scrolling has reached it. */
    fun loadLast(): Bitmap? = last

    fun release() {
        last = null
        decoder.recycle()
    }

    private fun decode(rect: Rect): Bitmap? {
        if (decoder.isRecycled || rect.isEmpty) return null
        val inside = Rect(rect)
        if (!inside.intersect(0, 0, decoder.width, decoder.height)) return null
        return decoder.decodeRegion(inside, BitmapFactory.Options())
    }
}
