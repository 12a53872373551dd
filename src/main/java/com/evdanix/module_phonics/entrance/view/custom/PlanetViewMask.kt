/*
 * Draws a half-transparent dark disk over a planet, with holes cut out for SVG shapes that are
 * unlocked and a blinking glow around the shape being highlighted. Layout fixes the disk's
 * diameter and offset. parseSvgPath then scales the loaded SVG paths into view coordinates and
 * builds click regions from them. draw rebuilds two off-screen square bitmaps, the mask and the
 * halo, only while regenerateGraphs is set, then paints both every frame, the halo at the animated
 * haloAlpha. Int.MAX_VALUE in splashIndex or unlockProgress means everything is unlocked.
 */
package com.evdanix.module_phonics.entrance.view.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.evdanix.module_library.utils.SingleFingerOnTouchHelper
import com.evdanix.module_library.utils.SvgData
import com.evdanix.module_library.utils.getPathsFromSvgFile
import com.evdanix.module_library.utils.SvgPath
import com.evdanix.module_library.utils.createFillAndStrokePaint
import com.evdanix.module_library.utils.createFillPaint
import com.evdanix.module_library.utils.createStrokePaint
import com.evdanix.module_phonics.R
import kotlin.math.min

/**
 * 蒙版类
 * 画圆和蒙版,实现思路：
 * 1. 控件的大小改变时,重新生成画布的大小
 * 2. 根据圆的直径,缩放画布，根据画布缩放比例生成缩放矩阵
 * 3. 把所有的 path一次根据缩放矩阵生成新的color_mask_path
 * 4. 蒙版由遮罩层和闪烁层组成
 * 5. 亮边由周围一圈黄色边框和内层的较细白色边框组成
 *
 */
class PlanetViewMask @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    //相当于这个星球的ID
    var planetIndex = -1;

    /**
     * Holds the blurred outline of the highlighted path; it is redrawn only on regeneration and
     * its visibility comes from haloAlpha at draw time.
     */
    private var haloBitmap: Bitmap? = null
    private var haloCanvas: Canvas? = null
    /**
     * Driven between 50 and 255 by animator; clearAllMask fixes it at 255.
     */
    private var haloAlpha = 50
    /**
     * Dirty flag: draw clears it and then rebuilds both bitmaps, so setters only need to set it
     * and invalidate.
     */
    private var regenerateGraphs = true
    private val TAG = "PlanetViewMask"
    /**
     * Last measured size; computeSize compares against it to skip work when the size is unchanged.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    //控件和圆的间隔,表示获取的比例
    private var viewMargin = 0f

    //蒙版直径
    private var bitmapDiameter = 0

    //蒙版直径
    private var maskDiameter = 0f

    //SVG的尺寸、缩放比例和画布的偏移
    private var svgWidth = 0f
    private var svgHeight = 0f
    /**
     * Computed from the width alone: a maskDiameter of 360 and an SVG 720 wide give 0.5 on both
     * axes.
     */
    private var svgScale = 0f
    private var canvasTranslateX = 0f
    private var canvasTranslateY = 0f

    //镂空遮罩的图片
    private var maskBitmap: Bitmap? = null
    /**
     * Translated in createBitmap so view coordinates land correctly inside the square maskBitmap.
     */
    private var maskCanvas: Canvas? = null

    /**
     * Name of the file actually parsed; loadSvgMask skips a name equal to it and computeSize
     * reloads from it.
     */
    private var currentSvgFileName="";//当前svg的路径
    //SVG图片的路径，先只支持SVG文件
    var svgFileName: String? = null
        set(value) {
            // Every assignment calls loadSvgMask, which ignores null, empty or already loaded
            // names.
            field = value
            loadSvgMask()

        }
    //SVG图形数据
    private var svgData: SvgData? = null;

    //画布放大缩小的矩阵
    private val svgMatrix = Matrix()

    //svg中所有的 path
    private val maskPaths: ArrayList<SvgPath> = ArrayList()

    //svg中所有的空间域
    private val maskPathRegions: ArrayList<Region> = ArrayList()

    //点击区域的回调
    var onAreaClickCallback: ((index: Int) -> Unit)? = null
    /**
     * Shared paint whose alpha is changed by generateMask and draw; draw resets it to 255 at the
     * end.
     */
    private val commonPaint: Paint by lazy { Paint().createFillPaint(Color.parseColor("#000000")) }
    /**
     * White 25px stroke drawn over the wider yellow 50px stroke below it.
     */
    private val haloForegroundPaint: Paint by lazy { Paint().createStrokePaint(Color.parseColor("#FFFFFF"), 25f) }
    private val haloBackgroundPaint: Paint by lazy { Paint().createStrokePaint(Color.parseColor("#FFFF00"), 50f) }
    /**
     * init gives this paint DST_OUT, so anything drawn with it erases pixels instead of adding
     * them.
     */
    private val svgPaint: Paint by lazy { Paint().createFillAndStrokePaint(Color.BLACK, 1f) }
    //点击事件
    private val singleTouchHelper: SingleFingerOnTouchHelper by lazy {
        SingleFingerOnTouchHelper().apply {
            //抬起了
            onSingleTapUp = {
                val index = findAreaIndex(it.x.toInt(), it.y.toInt())
                if (index >= 0) {
                    // With no regions findAreaIndex returns Int.MAX_VALUE, which passes the check,
                    // so the callback then receives Int.MAX_VALUE.
                    onAreaClickCallback?.invoke(index)
                }
            }
        }
    }

    //光圈闪烁的透明度动画
    private val animator by lazy {
        // Alpha runs from 50 to 255 in 800 ms, then back, forever.
        ValueAnimator.ofInt(50, 255).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                // Only invalidates; the halo bitmap is not rebuilt, only its drawing alpha
                // changes.
                haloAlpha = it.animatedValue as Int
                invalidate()
            }
        }
    }

    /**
     * 当前正在亮起来的path所在的索引
     */
    var splashIndex:Int = -1
        set(value) {
            // Int.MAX_VALUE is stored without starting the animator or setting regenerateGraphs,
            // so the existing bitmaps stay as they are.
            if (value != Int.MAX_VALUE) {
                field = value
                startShining()
                regenerateGraphs = true
            }else{
                field = Int.MAX_VALUE
            }
            invalidate()
        }
    /**
     * 根据这个值进行mask的解锁展示
     */
    var unlockProgress: Int = -1
        set(value) {
            // Each path whose index is at or below this value is cut out in generateMask.
            field = value
            if (value == Int.MAX_VALUE) {
                clearAllMask()//全部解锁
            }
            // Set after clearAllMask, so the next draw finds null canvases, recreates the bitmaps
            // and redraws them.
            regenerateGraphs = true
            invalidate()
        }

    init {
        // The margin attribute is read only when attributes are supplied; otherwise viewMargin
        // stays 0.
        attrs?.apply { initAttributes(context, this) }
        svgPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        // Draws this view in a software layer, where the blur filters and DST_OUT erasing are
        // applied.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite animator so it no longer invalidates a detached view.
        animator.cancel()
    }

    /**
     * 开始闪光效果
     */
    fun startShining() {
        // A negative splashIndex means no shape is highlighted, so no blinking.
        if(splashIndex>=0){
            animator.start()
        }

    }

    /**
     * 初始化自定义属性
     */
    private fun initAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PlanetViewMask)
        if (typedArray.hasValue(R.styleable.PlanetViewMask_planet_margin)) {
            // A fraction of the smaller side: 0.1 makes the disk 90% of min(width, height).
            viewMargin = typedArray.getFloat(R.styleable.PlanetViewMask_planet_margin, 0f)
        }
        typedArray.recycle()
    }

    /**
     * 加载SVG的
     */
    private fun loadSvgMask() {
        if (!svgFileName.isNullOrEmpty()) {
            if (currentSvgFileName != svgFileName) {
                // Parsing is posted, and svgFileName is read again inside, so the value current
                // when it runs is what gets loaded.
                post {
                    val fileName = svgFileName
                    if (fileName != null) {
                        currentSvgFileName = fileName
                        svgData = getPathsFromSvgFile(context, fileName);
                        parseSvgPath()
                    }
                }
            }
        }
    }

    /**
     * 解析所有的svg图形
     * 根据蒙版直径和SVG宽度计算缩放比例
     */
    private fun parseSvgPath() {
        val svgImage = svgData?:return
        // The animator is stopped while paths are rebuilt and restarted below only if a shape is
        // active.
        if(animator.isStarted){
            animator.cancel()
        }
        // Both lists are refilled in the same order, so a region's position matches its path's
        // position.
        maskPaths.clear()
        maskPathRegions.clear()

        svgWidth = svgImage.width*1f
        svgHeight = svgImage.height*1f
        svgMatrix.reset()
        svgScale = maskDiameter / svgWidth
        svgMatrix.postScale(svgScale, svgScale)
        // Scale first, then shift, so the SVG origin lands on the disk's top-left corner inside
        // the view.
        svgMatrix.postTranslate(canvasTranslateX, canvasTranslateY)
        for (path in svgImage.paths) {
            val apCopy = path.copy().apply {
                this.path.transform(svgMatrix, this.path)
            }
            maskPaths.add(apCopy)

            // The path's bounds become the clip that Region.setPath needs to turn the path into a
            // hit area.
            val bounds = RectF().apply { apCopy.path.computeBounds(this, true) }
            val region = Region().apply {
                setPath(
                    apCopy.path,
                    Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
                )
            }
            maskPathRegions.add(region)
        }
        invalidate()

        //开始星球闪动
        if (isActive()) {
            animator.start()
            regenerateGraphs = true
        }else{
            // Without an active shape, graphics are regenerated unless splashIndex is
            // Int.MAX_VALUE.
            regenerateGraphs = splashIndex != Int.MAX_VALUE
        }
    }

    /**
     * 如果星球正在活动,返回true
     */
    private fun isActive(): Boolean {
        // True for 0 up to Int.MAX_VALUE - 1; -1 and the unlock value are both inactive.
        return splashIndex in 0..(Int.MAX_VALUE - 1)
    }

    private fun clearAllMask() {
        // With the bitmaps gone, draw paints neither layer until something recreates them.
        maskBitmap = null
        maskCanvas = null
        haloBitmap = null
        haloCanvas = null
        haloAlpha = 255
        regenerateGraphs = false
        Log.i(TAG,"第 $planetIndex 个星球 clearAllMask ")
    }

    /**
     * 找到点击点所在的area的索引
     */
    private fun findAreaIndex(x: Int, y: Int): Int {
        // The first region containing the point wins, so overlapping shapes resolve to the earlier
        // one.
        maskPathRegions.forEachIndexed { index, region ->
            if (region.contains(x, y)) {
                return index
            }
        }
        //全部解锁
        if (maskPathRegions.size == 0) {
            return Int.MAX_VALUE
        }
        return -1//  -1 表示没有点中任何区域
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        computeSize()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return singleTouchHelper.onTouchEvent(event)
    }

    /**
     * 重新计算大小、放大缩小
     */
    private fun computeSize() {
        // Runs only on an actual size change, so repeated layout passes cost nothing.
        if (viewWidth != measuredWidth || viewHeight != measuredHeight) {
            regenerateGraphs = splashIndex != Int.MAX_VALUE
            viewWidth = measuredWidth
            viewHeight = measuredHeight
            bitmapDiameter = min(measuredWidth, measuredHeight)
            // For 400x300 with margin 0.2: bitmapDiameter 300, maskDiameter 240, translateX 80,
            // translateY 30.
            maskDiameter = min(measuredWidth, measuredHeight) * (1 - viewMargin)
            canvasTranslateX = ((viewWidth - maskDiameter) / 2)
            canvasTranslateY = ((viewHeight - maskDiameter) / 2)

            //生成遮罩和光圈的图片
            createBitmap()
            // Reloads and re-parses so the paths take the new scale and offset.
            if (svgData != null && currentSvgFileName.isNotEmpty()) {
                svgData = getPathsFromSvgFile(context, currentSvgFileName)
                parseSvgPath()
            }

        }
    }

    /**
     * 重新生成图片和画布
     */
    private fun createBitmap() {
        maskBitmap = Bitmap.createBitmap(bitmapDiameter, bitmapDiameter, Bitmap.Config.ARGB_4444)
        maskCanvas = Canvas(maskBitmap!!)
        // For 400x300 this shifts by (-50, 0), mapping view coordinates into the 300x300 bitmap;
        // draw then places it at (50, 0).
        maskCanvas?.translate((bitmapDiameter - viewWidth) / 2f, (bitmapDiameter - viewHeight) / 2f)
        haloBitmap = Bitmap.createBitmap(bitmapDiameter, bitmapDiameter, Bitmap.Config.ARGB_4444)
        haloCanvas = Canvas(haloBitmap!!)
        haloCanvas?.translate((bitmapDiameter - viewWidth) / 2f, (bitmapDiameter - viewHeight) / 2f)
    }

    /**
     * 画河道和空洞
     */
    private fun generateMask() {
        // Cleared first because the bitmap is reused between regenerations.
        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Half-alpha black disk, its radius shrunk to 99% of maskDiameter / 2.
        commonPaint.alpha = 255 / 2
        maskCanvas?.drawCircle(
            canvasTranslateX + maskDiameter / 2,
            canvasTranslateY + maskDiameter / 2,
            maskDiameter / 2 * 0.99f,
            commonPaint
        )
        commonPaint.alpha = 255
        // With the default unlockProgress of -1, paths with non-negative indices are not cut.
        maskPaths.forEachIndexed { index, apCopy ->
            if (apCopy.index <= unlockProgress) {
                maskCanvas?.drawPath(apCopy.path, svgPaint)
            }
        }
    }

    /**
     * 画亮边
     */
    private fun generateHalo() {
        // Only the path whose index equals splashIndex gets a halo; otherwise the layer stays
        // empty.
        haloCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        maskPaths.forEachIndexed { index, svgPath ->
            if (svgPath.index == splashIndex) {
                //画光圈
                haloBackgroundPaint.maskFilter = BlurMaskFilter(35f, BlurMaskFilter.Blur.NORMAL)
                haloCanvas?.drawPath(svgPath.path, haloBackgroundPaint)
                haloForegroundPaint.maskFilter = BlurMaskFilter(18f, BlurMaskFilter.Blur.NORMAL)
                haloCanvas?.drawPath(svgPath.path, haloForegroundPaint)
                //同时挖去内部的事务
                haloCanvas?.drawPath(svgPath.path, svgPaint)
            }
        }
    }


    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (regenerateGraphs) {
            regenerateGraphs = false
            // Canvases are null after clearAllMask, so they are recreated before drawing into
            // them.
            if (maskCanvas == null || haloCanvas == null) {
                createBitmap();
            }
            //画镂空的河道和空洞
            generateMask()
            //画亮边
            generateHalo()
        }
        //画遮罩
        maskBitmap?.apply {
            // Offset back by half the size difference, undoing the canvas translation.
            canvas.drawBitmap(
                this,
                ((viewWidth - bitmapDiameter) / 2f),
                ((viewHeight - bitmapDiameter) / 2f),
                commonPaint
            )
        }
        //画亮边
        haloBitmap?.apply {
            // The animated alpha makes the halo blink without rebuilding its bitmap.
            commonPaint.alpha = haloAlpha
            canvas.drawBitmap(
                this,
                ((viewWidth - bitmapDiameter) / 2f),
                ((viewHeight - bitmapDiameter) / 2f),
                commonPaint
            )
        }

        //当还没有解锁的时候,显示原始的大圆
        if(splashIndex < Int.MAX_VALUE && maskBitmap == null && haloBitmap== null){
            commonPaint.alpha = 255 / 2
            canvas.drawCircle(
               measuredWidth/2f,measuredHeight/2f,
                maskDiameter / 2 * 0.99f,
                commonPaint
            )
        }
        // Restored so the next generateMask or draw starts from opaque.
        commonPaint.alpha = 255
    }

}
