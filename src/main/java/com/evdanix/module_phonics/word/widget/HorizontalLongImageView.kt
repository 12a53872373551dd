/*
 * A custom View that shows a very wide image and scrolls it leftward inside a fixed-height view,
 * decoding only one strip of the image at a time through LongImageLoader. The image comes from a
 * raw resource named in the styled attributes at construction, or from a file through
 * setBackgroundImage. Both paths record the image size and create the loader. onLayout then sets
 * up the rectangles and the first strip once the view has a size. startScrollLeft sets a target
 * and a per-frame step, and scrollLeftTask reposts itself every 10 ms. Each pass moves the drawn
 * slice across the held bitmap, swaps in the next strip when the slice would pass the bitmap's
 * right edge, and reports progress to upDateListener until endListener fires.
 */
package com.evdanix.module_phonics.word.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_phonics.R
import java.io.File
import java.io.FileInputStream
import kotlin.math.min

class HorizontalLongImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private val tag = "HorizontalLongImageView"
    /**
     * 缩放比例
     * */
    private var scale = 0f
    /**
     * 每次往源Bitmap添加的剪切宽度
     * */
    private var cacheWidth: Int = 0
    /**
     * 达到目标位置时的回调
     * */
    var endListener: (() -> Unit)? = null
    /**
     * 界面更新时的回调
     * */
    var upDateListener: ((Float) -> Unit)? = null
    /**
     * 需要加载显示的Bitmap
     * */
    private var bitmap: Bitmap? = null
    /**
     * 源Bitmap在原图中对应的区域
     * */
    private val srcRect = Rect()
    /**
     * 绘制时从Bitmap中截取的区域
     * */
    private val destRect = Rect()
    /**
     * 视口在原图中的位置
     * */
    private val scrollRect = Rect()
    /**
     * 绘制区域
     * */
    private val viewRect = Rect()
    /**
     * 当前空闲状态
     * */
    private var isIdle = true
    /**
     * 本次滚动的目标位置
     * */
    private var destPosition = 0
    /**
     * 每次开始动画离本次动画需要滚动到的的位置的总距离
     * */
    private var totalDistance = 0
    /**
     * 每次刷新滚动的距离
     * */
    private var scrollDistance = 0
    /**
     * 往左滚动动画每次循环刷新间隔
     * */
    private val intervalTime = 10L
    /**
     * 背景图宽度
     * */
    private var imageWidth: Int = 0
    /**
     * 背景图高度
     * */
    private var imageHeight: Int = 0
    /**
     * 是否已加载到图片末尾
     * */
    private var looping = false
    /**
     * 图片区域加载管理器
     * */
    private var regionLoader: LongImageLoader? = null

    init {
        context!!.obtainStyledAttributes(attrs, R.styleable.HorizontalLongImageView).apply {
            // The TypedArray is recycled as soon as the id is read. A missing attribute gives -1,
            // so no loader is created and onLayout skips initialisation.
            getResourceId(R.styleable.HorizontalLongImageView_hlv_background_resource, -1)
                    .also { recycle() }
                    .takeIf { it != -1 }
                    ?.let {
                        val inputStream = this@HorizontalLongImageView.resources.openRawResource(it)
                        BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                            // A bounds-only decode fills outWidth and outHeight without allocating
                            // pixels.
                            BitmapFactory.decodeStream(inputStream, null, this)
                        }.let {
                            imageWidth = it.outWidth
                            imageHeight = it.outHeight
                        }
                        regionLoader = LongImageLoader(BitmapRegionDecoder.newInstance(inputStream, false))
                        inputStream.close()
                    }
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * 开始向左滚动一点
     * [destRatio]本次向左滚动的距离占可滚动总距离的比例
     * [times]动画分多少次刷新完成
     * */
    fun startScrollLeft(destRatio: Float, times: Int) {
        //理论上只能在空闲状态下才能开始动画
        if (isIdle.not()) return
        // width / scale is the viewport width in image pixels. For a 3000x600 image in a 400x200
        // view, scale is 1/3, the viewport is 1200 and 1800 is scrollable, so a destRatio of 0.25
        // moves the target 450 further.
        isIdle = false
        //图片中可滚动的总距离
        val totalScrollDistance = imageWidth - width / scale
        //本次要滚动到的位置，不超过图片宽度
        val targetPosition = min(destPosition + (totalScrollDistance * destRatio).toInt(), imageWidth)
        // The distance is measured from the viewport's actual right edge, which can sit past the
        // old destPosition when the last step overshot.
        totalDistance = targetPosition - scrollRect.right
        LogUtil.logVerbose(tag, StringBuilder().append("\n初始化后需要滚动的总距离:$totalScrollDistance")
                .append("\n本次要滚动到的位置:$targetPosition")
                .append("\n本次动画总距离:$totalDistance")
                .append("\n本次滚动的目标位置:$destPosition")
                .append("\n滚动前所在位置:${scrollRect.toShortString()}")
                .toString()
        )
        // This is integer division, and the loop stops at the first pass that reaches the target.
        // With 450 and 40 times, each step is 11 and the viewport ends at 451 past its start.
        scrollDistance = totalDistance / times
        // destPosition is replaced only after totalDistance is computed from it, because
        // scrollLeftTask reads the new value.
        destPosition = targetPosition
        post(scrollLeftTask)
    }

    /**
     * 这个动画是由左向右滚动
     * */
    private val scrollLeftTask = object : Runnable {
        override fun run() {
            // Finishing or calling release sets isIdle, so a run already posted exits without
            // reposting.
            if (isIdle) return
            when {
                //滚动区域的右边达到动画的目标横坐标，说明滚动动画结束
                scrollRect.right >= destPosition -> {
                    upDateListener?.invoke(1f)
                    endListener?.invoke()
                    isIdle = true
                    return
                }
                //本次已移动距离占本次总移动距离的比例，回调进度
                else -> (totalDistance - (destPosition - scrollRect.right)).toFloat().div(totalDistance).let {
                    upDateListener?.invoke(min(it, 1f))
                }
            }
            // This assumes initRect has already produced a bitmap.
            bitmap!!.width.let {
                //如果将要保存在destRect的右+滚动距离的值大于图片宽度值，需要更新源Bitmap
                if (destRect.right + scrollDistance >= it) {
                    //已加载到图片末尾，无法继续剪切
                    if (looping) {
                        //滚动到Bitmap的最右边
                        destRect.left += (it - destRect.right)
                        // The slice is pinned to the bitmap's last pixels, and scrollRect does not
                        // advance in this branch.
                        destRect.right = it
                        invalidate()
                        //解决极端情况下第一次滚动时，既需要更新Bitmap也有达到目标距离的情况回调问题
                        if (scrollRect.right < destPosition) {
                            upDateListener?.invoke(1f)
                            endListener?.invoke()
                            isIdle = true
                        }
                        // No repost, so the loop ends here. This branch has already set isIdle.
                        return
                    }
                    // The copy lets a failed decode restore srcRect so the same strip is retried.
                    val tempSrcRect = Rect(srcRect)
                    // Three cases are handled. Once srcRect already reaches the image end, the
                    // last strip is loaded and looping is set. Otherwise the strip shifts by
                    // cacheWidth, with its right edge clamped to imageWidth when it would overrun.
                    val tempBitmap = when {
                        //源Bitmap的右 >= 图片宽度值时, 说明剪切完成
                        //(注意起始值和结果值)
                        //                    |         |
                        //|-----------------|---------|-------->
                        //|                             |
                        srcRect.right >= imageWidth -> regionLoader?.loadLast()?.also { looping = true }
                        //源Bitmap的右 + 剪切值宽度 >= 图片宽度时, 说明剪切前添加宽度后，刚好到最后一屏幕
                        //(注意起始值和结果值)
                        //         ||           |  |       |
                        //|-----------------|---------|-------->
                        //|                             |
                        srcRect.right + cacheWidth >= imageWidth -> {
                            srcRect.left += cacheWidth
                            srcRect.right = imageWidth
                            regionLoader?.load(srcRect)
                        }
                        //(注意起始值和结果值)
                        //                    |   ||     |
                        //|-----------------|---------|-------->
                        //|                             |
                        //srcRect末尾加载
                        else -> {
                            srcRect.left += cacheWidth
                            srcRect.right += cacheWidth
                            regionLoader?.load(srcRect)
                        }
                    }
                    //剪切失败后等待下次循环
                    if (tempBitmap == null) {
                        LogUtil.logInfo(tag, "tempBitmap loaded fail!! ")
                        srcRect.set(tempSrcRect)
                        postDelayed(this, intervalTime)
                        return
                    }
                    bitmap = tempBitmap
                    // 目标区域重置到左边然后接着滚动
                    scrollRect.left += (it - destRect.right)
                    scrollRect.right += (it - destRect.right)
                    // The slice restarts at the left edge of the new strip, one viewport wide in
                    // image pixels.
                    destRect.set(0, 0, (width / scale).toInt(), imageHeight)
                } else {
                    //不需要剪切直接滚动
                    destRect.left += scrollDistance
                    destRect.right += scrollDistance
                    scrollRect.left += scrollDistance
                    scrollRect.right += scrollDistance
                }
                invalidate()
            }
            // Every path that does not finish or fail reschedules itself here, which keeps the
            // loop running.
            postDelayed(this, intervalTime)
        }
    }

    /**
     * 依赖控件尺寸，在[onLayout]中调用
     * */
    private fun initRect() {
        //初始化每次剪切的长度
        cacheWidth = width / 3
        //初始化缩放比例
        scale = measuredHeight.toFloat() / imageHeight
        //初始化滚动目标区域
        destRect.set(0, 0, (width / scale).toInt(), imageHeight)
        // The first bitmap begins at image x = 0, so the viewport's image position equals the
        // slice.
        scrollRect.set(destRect)
        //初始化滚动目标位置
        destPosition = (width / scale).toInt() + 2
        //初始化绘制区域
        viewRect.set(0, 0, width, measuredHeight)
        //        |       ||         | |
        //|-----------------|---------|-------->
        //|                 |         |
        srcRect.set(cacheWidth, 0, min(imageWidth, (width / scale).toInt() + cacheWidth * 2), imageHeight)
        //创建源Bitmap
        //        |         | |
        //|-----------------|-------->
        //|                 |
        min(imageWidth, (width / scale).toInt() + cacheWidth).also {
            // With a 400-wide view and scale 1/3, cacheWidth is 133. The first bitmap covers image
            // x 0..1333, and srcRect holds the next strip at 133..1466, each clamped to
            // imageWidth.
            bitmap = regionLoader?.load(Rect(0, 0, it, imageHeight), srcRect)
        }
    }

    /**
     * 释放相关内存
     * */
    fun release() {
        // Setting isIdle stops the scroll loop at its next run. After that, onDraw draws nothing
        // because the bitmap is null.
        isIdle = true
        bitmap = null
        regionLoader?.release()
    }

    /**
     * 设置一张自定义图片作为背景，宽度必须大于控件宽度
     * */
    fun setBackgroundImage(path: String) {
        val imageFile = File(path)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The first stream only reads the dimensions and is closed before the decoder gets its own
        // stream.
        val fin = FileInputStream(imageFile)
        BitmapFactory.decodeStream(fin, null, options)
        imageWidth = options.outWidth
        imageHeight = options.outHeight
        fin.close()
        // use closes the second stream once the region decoder has been built from it.
        regionLoader = LongImageLoader(FileInputStream(imageFile).use { BitmapRegionDecoder.newInstance(it, false) })
        // The layout pass reaches onLayout, which builds the rectangles if they are still empty.
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Without a loader there is nothing to decode. Initialisation runs only while any
        // rectangle is still empty, so later layouts keep the scroll state.
        if (regionLoader == null) return
        //开始位置初始化
        if (srcRect.isEmpty || destRect.isEmpty || viewRect.isEmpty) initRect()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bitmap?.let {
            // The image-pixel slice is scaled into the whole view, which fits the image height to
            // the view height.
            canvas?.drawBitmap(it, destRect, viewRect, null)
        }
    }
}
