/*
 * Keeps one shared list of bitmaps with similar width-to-height ratios and hands one back only
 * once two are held.
 */
package com.evdanix.module_library.widget.background_imageview

import android.graphics.Bitmap
import java.util.LinkedList
import kotlin.math.abs

/**
 * 缓存比例相近的bitmap，缓存数量达到cacheSize时才取出复用
 */
class BitmapCachePool private constructor() {
    companion object {
        @JvmField
        val instance = BitmapCachePool()
    }

    private var cacheSize = 2
    private val bitmaps = LinkedList<Bitmap>()

    fun cacheBitmap(bitmap: Bitmap?) {
        bitmap?.let {
            // The first bitmap is always accepted; later ones must lie within 0.3 of the average
            // ratio, e.g. an average of 0.56 admits ratios between 0.26 and 0.86.
            if (abs(it.width.toFloat() / it.height - getAverageRatio()) < 0.3f || bitmaps.size == 0) {
                bitmaps.add(it)
            }
        }
    }

    @Synchronized
    fun getRestoreBitmap(): Bitmap? {
        // pollLast hands out the newest entry.
        return if (bitmaps.size < cacheSize) null else bitmaps.pollLast()
    }

    private fun getAverageRatio(): Float {
        var sumRatio = 0f
        bitmaps.forEach {
            sumRatio += (it.width.toFloat() / it.height)
        }
        return if (bitmaps.size == 0) 0f else sumRatio / bitmaps.size
    }


}
