/*
 * Shows a resource image that, on API 25 and below, is decoded here as a mutable RGB_565 bitmap,
 * while newer levels pass the resource straight to ImageView. setImageResource reads only the
 * image size. decodeBackground then either decodes into a bitmap from the shared BitmapCachePool
 * or scales toward the screen size. When the owner stops, the current bitmap goes to the pool, and
 * the next start decodes again into what the pool returns.
 */
package com.evdanix.module_library.widget.background_imageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.R
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.BitmapUtil
import com.evdanix.module_library.utils.LogUtil

/**
 * 通过backgroundResource设置背景图片的ImageView，在N_MR1及以下版本自行解码并可复用缓存的bitmap
 */
class BackgroundImageView : AppCompatImageView {
    private val tag = "BackGroundImageView"
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var backgroundBitmap: Bitmap? = null

    /**
     * Comes from the layout attribute and is false for the one-argument constructor; when false,
     * decodes skip both pool reuse and screen scaling.
     */
    private var needCache: Boolean = true
    /**
     * -1 means no resource is set yet, so restoreBitmap does nothing.
     */
    private var resourceId: Int = -1
    /**
     * Set on stop so that only a start following a stop triggers a redecode.
     */
    private var needRestore: Boolean = false

    constructor(context: Context?) : super(context) {
        needCache = false
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let {
            val a = context!!.obtainStyledAttributes(it, R.styleable.BackgroundImageView)
            val backgroundResId = a.getResourceId(R.styleable.BackgroundImageView_backgroundResource, -1)
            // Read before setImageResource below, since that call already branches on needCache.
            needCache = a.getBoolean(R.styleable.BackgroundImageView_backgroundNeedCache, true)
            a.recycle()
            if (backgroundResId != -1) {
                setImageResource(backgroundResId)
            } else if (drawable != null || background != null) {
                // A plain src or background would bypass the custom decode, so it is rejected
                // unless backgroundResource is given.
                throw  IllegalArgumentException("please set backgroundResource instead of src/background to use BackgroundImageView!")
            }

        }

        // The observer is added only where the pool is used: a LifecycleOwner context, caching on,
        // and API 25 or lower.
        if (context is LifecycleOwner && needCache && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            context.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    if (needRestore) {
                        needRestore = false
                        restoreBitmap(BitmapCachePool.instance.getRestoreBitmap())
                    }
                }

                override fun onStop(owner: LifecycleOwner) {
                    needRestore = true
                    BitmapCachePool.instance.cacheBitmap(backgroundBitmap)
                }
            })
        }
    }

    override fun setImageResource(resId: Int) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, outWidth and outHeight are filled without allocating
            // pixels.
            BitmapFactory.decodeResource(resources, resId, options)
            imageWidth = options.outWidth
            imageHeight = options.outHeight
            resourceId = resId
            if (needCache) {
                // With fewer than two pooled bitmaps this passes null, and decodeBackground falls
                // back to screen-based scaling.
                restoreBitmap(BitmapCachePool.instance.getRestoreBitmap())
            } else {
                decodeBackground(resId)
            }
        } else {
            super.setImageResource(resId)
        }
    }

    private fun decodeBackground(resId: Int, inBitmap: Bitmap? = null) {
        if (resId != -1) {
            val options = BitmapFactory.Options()
            inBitmap?.let {
                options.inBitmap = inBitmap
                //inSampleSize的采样阀值必须是2次幂
                options.inSampleSize = BitmapUtil.calculateSampleSize(imageWidth, imageHeight, inBitmap.width, inBitmap.height)
                if (options.inSampleSize == 1) {
                    options.inScaled = true
                    // Picks the smaller of the two scale ratios so the result fits inside
                    // inBitmap; e.g. image 2000x1000 into 1080x1920 gives ratios 0.54 and 1.92, so
                    // it scales by 1080/2000 to 1080x540.
                    if ((inBitmap.width.toFloat() / imageWidth) > (inBitmap.height.toFloat() / imageHeight)) {
                        options.inDensity = imageHeight
                        options.inTargetDensity = inBitmap.height
                    } else {
                        options.inDensity = imageWidth
                        options.inTargetDensity = inBitmap.width
                    }
                }
                LogUtil.logWarn(tag, "option:$imageWidth $imageHeight bitmap:${inBitmap.width} ${inBitmap.height} inSampleSize:${options.inSampleSize}")
            } ?: let {
                //这里以系统分辨率为目标
                if (needCache) {
                    val resolutionWidth = ScreenUtils.getScreenWidth(context)
                    val resolutionHeight = ScreenUtils.getScreenHeight(context)
                    // Only shrinks, and picks the larger ratio so both sides still cover the
                    // screen; e.g. image 3240x3840 on 1080x1920 gives ratios 0.33 and 0.5, so it
                    // scales by 1920/3840 to 1620x1920.
                    if (resolutionWidth < imageWidth || resolutionHeight < imageHeight) {
                        options.inScaled = true
                        if ((resolutionWidth.toFloat() / imageWidth) > (resolutionHeight.toFloat() / imageHeight)) {
                            options.inDensity = imageWidth
                            options.inTargetDensity = resolutionWidth
                        } else {
                            options.inDensity = imageHeight
                            options.inTargetDensity = resolutionHeight
                        }
                    }
                }
            }
            // Mutable output lets this bitmap later serve as inBitmap; RGB_565 uses two bytes per
            // pixel instead of four.
            options.inMutable = true
            options.inPreferredConfig = Bitmap.Config.RGB_565
            try {
                backgroundBitmap = BitmapFactory.decodeResource(resources, resId, options)
                LogUtil.logWarn(tag, "backgroundBitmap:${backgroundBitmap?.width} ${backgroundBitmap?.height} ")
            } catch (e: IllegalArgumentException) {
                LogUtil.logWarn(tag, "bitmap reuse fail!")
                val optionsNew = BitmapFactory.Options()
                optionsNew.inMutable = true
                optionsNew.inPreferredConfig = Bitmap.Config.RGB_565
                backgroundBitmap = BitmapFactory.decodeResource(resources, resId, optionsNew)
            }
            setImageBitmap(backgroundBitmap)
        }
    }


    //清空显示并交出当前bitmap以供缓存
    fun getAndCacheBitmap(): Bitmap? {
        setImageBitmap(null)
        // apply returns the old reference, so the caller gets the bitmap while the field is
        // cleared.
        return backgroundBitmap.apply { backgroundBitmap = null }
    }

    fun restoreBitmap(bitmap: Bitmap?) {
        if(resourceId!=-1){
            decodeBackground(resourceId,bitmap)
        }
    }
}
