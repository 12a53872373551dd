/*
 * Lets the user trace a letter stroke by stroke over shapes loaded from an SVG file. loadSvg
 * scales every path to the view width, sorts the paths by index and files them by type into
 * background, letter, route and guide-line lists, then starts the guide animation for the first
 * stroke. Touches go through the single-finger helper: a down near the trace point arms writing,
 * each move projects the drag onto the route tangent and advances mCurrentDistance, and the
 * gesture end either moves on after 90% of a stroke is traced or counts an interruption.
 * advanceRoute and drawGuideLine share the offscreen activeBitmap, which draw() shows whole before
 * tracing and masked to the traced part afterwards. mCurrentRouteIndex indexes the per-stroke
 * lists in parallel, and reaching letterPaths.size marks the letter as finished.
 */
package com.evdanix.module_phonics.letter_sound.view.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.SingleFingerOnTouchHelper
import com.evdanix.module_library.utils.getPathsFromSvgFile
import com.evdanix.module_library.utils.SvgPath
import com.evdanix.module_library.utils.createFillPaint
import com.evdanix.module_library.utils.createStrokePaint
import com.evdanix.module_phonics.R
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt

class LetterPathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : View(context, attrs, defStyleAttr), QueuedMediaPlayer.MediaStatusListener {

    companion object {
        /**
         * Pixel radius around the trace point: a touch down or move farther than this from it is
         * not treated as writing.
         */
        private const val MAX_DRAG_DISTANCE = 200
    }

    private val logTag = this.javaClass.simpleName

    private var svgFileName = ""
    private var letterAudioPath = ""
    /**
     * Counts gestures that ended before the current stroke reached its completion threshold; it is
     * only ever incremented.
     */
    var interruptCount = 0
    /**
     * Invoked by mNoticeTask with the first-guide flag, which is true only for the call made from
     * the first guide frame and false afterwards.
     */
    var noticeCallback: ((isFirst: Boolean) -> Unit)? = null
    var writingCallback: (() -> Unit)? = null
    var finishCallback: (() -> Unit)? = null

    /**
     * Passing this view as the listener means onCompletion clears the spin effects when playback
     * ends.
     */
    private val soundEffectPlayer = QueuedMediaPlayer(this)

    /**
     * Defaults to true; drawGuideLine stores false under the same key the first time a guide frame
     * is drawn.
     */
    private var mShowFirstGuide =
        PreferenceStoreCache.get("").getBoolean("phonics_guide_letter_write", true)

    /**
     * Needs at least one letter-route path, since the posted block ends with advanceRoute(0f),
     * which reads the first route measure. The audio path is stored at once, while parsing runs in
     * post so that measuredWidth and measuredHeight are already set when paths are scaled and
     * bitmaps sized.
     */
    fun loadSvg(fileName: String, animalPic: String, letterAudioPath: String) {
        this.letterAudioPath = letterAudioPath
        post {
            this.svgFileName = fileName
            // Clearing every list and resetting index and distance lets the same view load another
            // letter without leftovers.
            backgroundPaths.clear()
            letterPaths.clear()
            letterRoutePaths.clear()
            letterRoutePathMeasures.clear()
            guideLinePathMeasures.clear()
            guideLinePaths.clear()
            mCurrentDistance = 0f
            mCurrentRouteIndex = 0

            val parseResult = getPathsFromSvgFile(context, fileName)

            svgWidth = parseResult.width.toFloat()
            svgHeight = parseResult.height.toFloat()

            svgMatrix.reset()
            // The scale is fitted to the width only and applied to both axes. For example, a
            // 200-unit-wide SVG in a 1000 px view gives 5. The SVG height does not affect it.
            svgScale = measuredWidth / svgWidth
            svgMatrix.postScale(svgScale, svgScale)

            parseResult.paths.let {
                if (it.size > 1) {
                    // Sorting by index makes list position follow stroke order, which lets
                    // mCurrentRouteIndex address the letter, route and guide-line lists in
                    // parallel.
                    it.sortWith(SvgPathComparator())
                }
                it.forEach { path ->
                    when (path.type) {
                        "background" -> {
                            // Types other than these four are ignored; route and guide-line
                            // entries also get a PathMeasure at the same list position.
                            val newPath = path.copy()
                            backgroundPaths.add(newPath)
                            newPath.path.transform(svgMatrix, newPath.path)
                        }
                        "letter" -> {
                            val newPath = path.copy()
                            letterPaths.add(newPath)
                            newPath.path.transform(svgMatrix, newPath.path)
                        }
                        "letter-route" -> {
                            val newPath = path.copy()
                            letterRoutePaths.add(newPath)
                            newPath.path.transform(svgMatrix, newPath.path)
                            letterRoutePathMeasures.add(PathMeasure(newPath.path, false))
                        }
                        "guide-line" -> {
                            val newPath = path.copy()
                            guideLinePaths.add(newPath)
                            newPath.path.transform(svgMatrix, newPath.path)
                            guideLinePathMeasures.add(PathMeasure(newPath.path, false))
                        }
                    }
                }
            }

            // The view-sized offscreen bitmap is drawn at 0,0. It holds either the animated guide
            // line or the whole current letter.
            activeBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_4444)
            activeCanvas = Canvas(activeBitmap!!)
            // The arrow side scales with view width and parse scale, e.g. 1000 px × 0.1 × 0.4
            // gives a 40 px square.
            val arrowSize = (measuredWidth * parseResult.scale * 0.4).toInt()
            arrowBitmap = Bitmap.createBitmap(arrowSize, arrowSize, Bitmap.Config.ARGB_4444)
            arrowCanvas = Canvas(arrowBitmap!!)

            // draw the arrow
            drawArrow()

            val animalBitmap = BitmapFactory.decodeFile(animalPic)
            // The tracing marker and the spin drawable each decode the image separately, so their
            // bounds and alpha can change independently.
            paintPointDrawable = BitmapDrawable(resources, animalBitmap)

            rotateDrawable = RotateDrawable().apply {
                this.drawable = BitmapDrawable(resources, BitmapFactory.decodeFile(animalPic))
                this.fromDegrees = 0f
                toDegrees = 180f
            }
            // rotatePicsWidth is the half-side of the marker bounds. rotatePicsOffset is the
            // horizontal span of the spin arc, e.g. 30/65 of a 650 px view is 300 px.
            rotatePicsWidth = (measuredWidth * parseResult.scale).toInt()
            rotatePicsOffset = measuredWidth * 30 / 65f
            rotatePath.run {
                moveTo(0f, 0f)
                // The control point sits a third of the view height above the midpoint, so the arc
                // bulges upward before returning to y 0 at the far end.
                quadTo(rotatePicsOffset / 2, -(measuredHeight / 3f), rotatePicsOffset, 0f)
            }
            rotatePathMeasure.setPath(rotatePath, false)

            // Distance of the look-ahead point beyond the trace point along the route, e.g. 1000
            // px × 0.1 × 0.625 gives 62.5 px. handleMove also adds it when jumping forward from
            // that point.
            aheadDistanceOffset = measuredWidth * parseResult.scale * 0.625f

            // A zero advance places currentPos at the route start and computes the tangents
            // without repainting activeBitmap, which the guide animation then owns.
            advanceRoute(0f)
            startAnimation()
        }
    }

    private val svgMatrix = Matrix()

    private var svgWidth = 0f
    private var svgHeight = 0f
    private var svgScale = 0f

    private var backgroundPaths = arrayListOf<SvgPath>()

    private var letterPaths = arrayListOf<SvgPath>()
    private var letterRoutePaths = arrayListOf<SvgPath>()
    private var letterRoutePathMeasures = arrayListOf<PathMeasure>()

    private var guideLinePaths = arrayListOf<SvgPath>()
    private var guideLinePathMeasures = arrayListOf<PathMeasure>()

    /**
     * Index of the stroke being traced. Once it reaches letterPaths.size, new touches and guide
     * drawing stop.
     */
    private var mCurrentRouteIndex = 0
    /**
     * Set by advanceRoute once 90% of the current route is traced; read and cleared when the
     * gesture ends.
     */
    private var mCurrentRouteComplete = false

    private val commonPaint = Paint().createFillPaint(Color.WHITE)
    private val routePaint = Paint().createStrokePaint(Color.BLACK, 0f)

    /**
     * SRC_IN keeps the letter bitmap only where the traced mask stroke is already drawn in the
     * layer.
     */
    private val routeXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val routeMaskPath = Path()

    private val guidelineTempPath = Path()

    /**
     * currentPos is the trace point and currentAheadPos the look-ahead point, both in view
     * coordinates; they share currentTan as scratch.
     */
    private var currentPos = FloatArray(2)
    private var currentAheadPos = FloatArray(2)
    private var currentTan = FloatArray(2)

    private var currentDegree = 0f
    /**
     * Set to NaN when the look-ahead distance passes the route end. That makes the 30 degree check
     * in handleMove false and turns off the forward jump.
     */
    private var currentAheadDegree = 0f
    private var mCurrentDistance = 0f
    private var aheadDistanceOffset = 50f

    /**
     * Trace point in the parent's coordinates, offset by the view's own x and y.
     */
    val currentPoint: Point
        get() = Point((currentPos[0] + getX()).toInt(), (currentPos[1] + getY()).toInt())

    private var activeBitmap: Bitmap? = null
    private var activeCanvas: Canvas? = null

    private var arrowBitmap: Bitmap? = null
    private var arrowCanvas: Canvas? = null

    /**
     * Runs from 0 to 1, and each frame redraws the guide line at that fraction; any finger move
     * cancels it.
     */
    private val mAnimator = ValueAnimator.ofFloat(0f, 1f)

    private var arrowDegree = 0f
    private val arrowPos = FloatArray(2)
    private val arrowTan = FloatArray(2)

    /**
     * Multiplies the spin image's half-side, so it is drawn at 80% of the tracing marker.
     */
    private var rotatePicScale = 0.8f
    private var rotatePicsOffset = 0f
    private var rotatePath = Path()
    private var rotatePathMeasure = PathMeasure()
    private var paintPointDrawable: BitmapDrawable? = null
    private var rotateDrawable: RotateDrawable? = null
    private var rotatePics = arrayListOf<RotatePic>()
    private var rotateAnimators = arrayListOf<RotatePicAnimator>()
    /**
     * Incremented for each spin, so successive spins alternate between type 0 and type 1, which
     * draw() runs in opposite directions.
     */
    private var currentRotatePicType = 0
    private var rotatePicsWidth = 0

    /**
     * True during the 300 ms pause between strokes; touch downs are ignored while it is set.
     */
    private var mWaitToNextRoute = false
    /**
     * Set by a down near the trace point and kept only while each move stays within
     * MAX_DRAG_DISTANCE; reset when the gesture ends.
     */
    private var mValidWriting = false

    private var mSingleFingerOnTouchHelper = SingleFingerOnTouchHelper()
    /**
     * Posted with a 5 s delay after a gesture ends or a new stroke starts, and removed by a valid
     * down, so it fires only after 5 s without writing.
     */
    private val mNoticeTask = Runnable {
        noticeCallback?.invoke(mShowFirstGuide)
    }

    init {
        // The same handler is registered as both of the last two helper callbacks. A completed
        // stroke schedules the next one after 300 ms. On the last stroke it instead pushes the
        // index past the end, so draw() renders every letter path, and calls finishCallback. An
        // incomplete stroke counts an interruption and schedules the notice.
        val finished: (MotionEvent) -> Unit = {
            if (mCurrentRouteComplete) {
                mCurrentRouteComplete = false
                if (mCurrentRouteIndex + 1 < letterPaths.size) {
                    mWaitToNextRoute = true
                    postDelayed({
                        mCurrentRouteIndex++
                        mCurrentDistance = 0f
                        advanceRoute(0f)
                        startAnimation()
                        postDelayed(mNoticeTask, 5000L)
                        mWaitToNextRoute = false
                    }, 300L)
                } else {
                    mCurrentRouteIndex++
                    invalidate()
                    finishCallback?.invoke()
                }
            } else {
                interruptCount += 1
                postDelayed(mNoticeTask, 5000L)
            }
            mValidWriting = false
        }
        // Reports true only for a valid start: not between strokes, not finished, and within 200
        // px of the trace point.
        val down: (MotionEvent) -> Boolean = {
            if (!mWaitToNextRoute && mCurrentRouteIndex < letterPaths.size) {
                val dis = computeMoveDistance(it, currentPos)
                if (dis < MAX_DRAG_DISTANCE) {
                    mValidWriting = true
                    removeCallbacks(mNoticeTask)
                    writingCallback?.invoke()
                }
            }
            mValidWriting
        }
        mSingleFingerOnTouchHelper.setCallbacks(
            down,
            { event, _, _ ->
                if (mAnimator.isStarted) {
                    mAnimator.cancel()
                }
                if (mValidWriting) {
                    // Once a move strays out of range, writing stays off for the rest of the
                    // gesture.
                    mValidWriting = handleMove(event)
                }
                true
            },
            finished,
            finished
        )

        mAnimator.addUpdateListener {
            drawGuideLine(it.animatedFraction)
        }
    }

    private fun startAnimation() {
        if (mAnimator.isStarted) {
            mAnimator.cancel()
        }
        // With a repeat count of 2 the guide sweeps three times at 1.5 s each, after a 0.6 s
        // delay.
        mAnimator.duration = 1500L
        mAnimator.startDelay = 600L
        mAnimator.repeatCount = 2
        mAnimator.repeatMode = ValueAnimator.RESTART
        mAnimator.start()
    }

    /**
     * Advances by the drag's projection onto the route tangent: distance × cos of the angle
     * between the drag direction and the tangent. For example, a finger 100 px away at 60 degrees
     * off the tangent advances 50 px, and beyond 90 degrees nothing moves. Each move measures from
     * the latest trace point. Returns false only when the finger is out of range.
     */
    private fun handleMove(event: MotionEvent): Boolean {
        val distance = computeMoveDistance(event, currentPos)
        if (distance < MAX_DRAG_DISTANCE) {

            val degree = computeMoveDegree(event, distance)

            // 逻辑是拖动的向量和当前点的正切的夹角小于 90度（即角度相差 90）才能实际移动
            val degreeDiff = (currentDegree - degree).toDouble()
            val invalidMove = Math.PI / 180 * degreeDiff

            val offsetDistance = computeMoveDistance(event, currentPos) * cos(Math.abs(invalidMove))
            if (offsetDistance > 0) {
                advanceRoute(offsetDistance.toFloat())
            } else {
                // A backward drag that lies within 30 degrees of the look-ahead tangent is
                // projected from the look-ahead point instead. Adding aheadDistanceOffset moves
                // the trace point to or past that point.
                val b = Math.abs(currentAheadDegree - degree) < 30
                if (b) {

                    val aheadDistance = computeMoveDistance(event, currentAheadPos)
                    val aheadDegree = computeMoveDegree(event, aheadDistance, currentAheadPos)

                    val aheadInvalidMove = (currentAheadDegree - aheadDegree).toDouble() * Math.PI / 180
                    val aheadOffsetDistance = aheadDistance * cos(Math.abs(aheadInvalidMove))
                    if (aheadOffsetDistance > 0) {
                        advanceRoute(aheadOffsetDistance.toFloat() + aheadDistanceOffset)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Straight-line distance from the touch to pos, with NaN mapped to 0.
     */
    private fun computeMoveDistance(event: MotionEvent, pos: FloatArray): Float {
        val pow = (event.x - pos[0]).toDouble().pow(2).toFloat()
        val pow1 = (event.y - pos[1]).toDouble().pow(2).toFloat()
        val sqrt = sqrt((pow + pow1).toDouble()).toFloat()
        return if (sqrt.isNaN()) 0f else sqrt
    }

    /**
     * Returns the drag direction in the -180 to 180 range that atan2 gives for the tangents. asin
     * alone gives -90 to 90, so left-half directions are mirrored: dx -1, dy 1 gives 45, returned
     * as 135; dx -1, dy -1 gives -45, returned as -135. A zero distance yields NaN, so every
     * comparison in handleMove fails and nothing advances.
     */
    private fun computeMoveDegree(event: MotionEvent, distance: Float, pos: FloatArray = currentPos): Double {
        val eventOffsetX = event.x - pos[0]
        val eventOffsetY = event.y - pos[1]

        val degree = asin(eventOffsetY / distance) * 180 / Math.PI
        if (eventOffsetY < 0 && eventOffsetX < 0) return -180 - degree

        return if (eventOffsetY > 0 && eventOffsetX < 0) 180 - degree else degree
    }

    /**
     * Orders paths by ascending index; sortWith is stable, so equal indices keep their file order.
     */
    internal class SvgPathComparator : Comparator<SvgPath> {
        override fun compare(path1: SvgPath, path2: SvgPath): Int {
            return when {
                path1.index > path2.index -> 1
                path1.index < path2.index -> -1
                else -> 0
            }
        }

    }


    /**
     * Fills the arrow bitmap with an upward-pointing triangle. Callers add 90 degrees to the
     * tangent angle, so a tangent of 0 (rightwards) turns the apex to the right. The colour is the
     * first guide-line's fill, else its stroke; with neither, commonPaint keeps its previous
     * settings.
     */
    private fun drawArrow() {
        if (guideLinePaths.size == 0) {
            return
        }

        val can = arrowCanvas
        if (can != null) {
            // A new Canvas on a bitmap clips to that bitmap, so these are the arrow bitmap's
            // dimensions.
            val width = can.clipBounds.width().toFloat()
            val height = can.clipBounds.height().toFloat()
            val path = Path().apply {
                moveTo(width / 2f, 0f)
                lineTo(0f, height)
                lineTo(width, height)
                close()
            }

            // 获取 arrow 的颜色
            guideLinePaths[0].let {
                if (it.fillColor.isNotEmpty()) {
                    commonPaint.createFillPaint(Color.parseColor(it.fillColor))
                } else if (it.strokeColor.isNotEmpty()) {
                    commonPaint.createFillPaint(Color.parseColor(it.strokeColor))
                }
            }
            can.drawPath(path, commonPaint)
        }
    }

    /**
     * getPosTan clamps distances to the route length, so an overshoot leaves currentPos at the
     * route end.
     */
    private fun advanceRoute(distance: Float) {
        val currentRoute = letterRoutePathMeasures[mCurrentRouteIndex]

        mCurrentDistance += distance

        currentAheadDegree = if ((mCurrentDistance + aheadDistanceOffset) <= currentRoute.length) {
            currentRoute.getPosTan(mCurrentDistance + aheadDistanceOffset, currentAheadPos, currentTan)
            (atan2(currentTan[1], currentTan[0]) * 180 / Math.PI).toFloat()
        } else {
            Float.NaN
        }

        currentRoute.getPosTan(mCurrentDistance, currentPos, currentTan)
        currentDegree = (atan2(currentTan[1], currentTan[0]) * 180 / Math.PI).toFloat()

        routeMaskPath.rewind()
        // routeMaskPath runs from the route start to the trace point; draw() strokes it as the
        // mask for the letter.
        currentRoute.getSegment(0f, mCurrentDistance, routeMaskPath, true)
        //////////// 开始拖动时的滚轮动画、音效
        if (rotatePics.size == 0 && mCurrentDistance > 0) {
            // 只在第一次拖动时触发一次
            RotatePic(Point(currentPos[0].toInt(), currentPos[1].toInt()), currentRotatePicType++ % 2, 0f).let {
                rotatePics.add(it)
                RotatePicAnimator(it) {
                    invalidate()
                }.let { a ->
                    rotateAnimators.add(a)
                    a.start()
                }
            }
            // These sounds are queued together with the spin. After playback completes,
            // onCompletion empties rotatePics, so the next positive advance starts a new spin and
            // queues both sounds again.
            soundEffectPlayer.enqueueRawResources(R.raw.phs_letter_write_rolling)
            // 字母发声（首次只读一次）
            soundEffectPlayer.enqueuePaths(letterAudioPath)
        }

        // For example, a 500 px route is complete once 450 px are traced. The ratio can exceed 1
        // because mCurrentDistance is not capped.
        mCurrentRouteComplete = (mCurrentDistance / currentRoute.length) >= 0.9
        LogUtil.logInfo(logTag, "mCurrentRouteComplete: $mCurrentRouteComplete")

        // Zero advances leave activeBitmap alone, so the guide animation drawn there is not wiped.
        if (distance <= 0) {
            return
        }

        // Replaces the guide animation with the whole current letter; draw() shows only the part
        // under routeMaskPath.
        activeCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        letterPaths[mCurrentRouteIndex].let {
            applyPaint(it)
            activeCanvas?.drawPath(it.path, commonPaint)
        }

        invalidate()
    }

    /**
     * Draws the guide line up to fraction of its length into activeBitmap, places the arrow at its
     * tip, and pulses the marker size during the first half of the sweep.
     */
    private fun drawGuideLine(fraction: Float) {

        if (mCurrentRouteIndex >= guideLinePathMeasures.size) {
            return
        }

        // The first guide frame fires the notice at once with isFirst true and stores false, so
        // later notices get false.
        if (mShowFirstGuide) {
            // 已经展示过导航提示了
            PreferenceStoreCache.get("").put("phonics_guide_letter_write", false).apply()
            mNoticeTask.run()
            mShowFirstGuide = false
        }

        activeCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val currentGuideLine = guideLinePathMeasures[mCurrentRouteIndex]

        val distance = currentGuideLine.length * fraction
        guidelineTempPath.rewind()
        currentGuideLine.getSegment(0f, distance, guidelineTempPath, true)

        currentGuideLine.getPosTan(distance, arrowPos, arrowTan)
        arrowDegree = (atan2(arrowTan[1], arrowTan[0]) * 180 / Math.PI + 90).toFloat()

        // 让旋转动画以收缩效果呈现
        if (fraction < 0.5f) {
            // Adds a sawtooth between 0 and 0.125. Fractions 0.0625, 0.1875, 0.3125 and 0.4375 all
            // give 1.0625, while 0.125, 0.25 and 0.375 give 1, so the marker grows and shrinks
            // twice. After 0.5 the bounds keep their last value.
            var multiple = 1f
            multiple += when {
                fraction > 3 * 0.125f -> {
                    0.125f - fraction % 0.125f
                }

                fraction > 0.125f && fraction < 2 * 0.125f -> {
                    0.125f - fraction % 0.125f
                }
                else -> {
                    fraction % 0.125f
                }
            }
            val absMultiple = rotatePicsWidth * multiple

            paintPointDrawable?.run {
                bounds = Rect(
                    (currentPos[0] - absMultiple).toInt(), (currentPos[1] - absMultiple).toInt(),
                    (currentPos[0] + absMultiple).toInt(), (currentPos[1] + absMultiple).toInt()
                )
            }
        }

        activeCanvas?.also {
            // applyPaint runs while the paint argument is evaluated, so the paint is set from the
            // current guide-line before the segment is drawn.
            it.drawPath(guidelineTempPath, commonPaint.also { _ ->
                guideLinePaths[mCurrentRouteIndex].let { path ->
                    applyPaint(path)
                }
            })

            // Translating to the tip and drawing at minus half the size centres the rotated arrow
            // on the tip.
            arrowBitmap?.run {
                it.save()
                it.translate(arrowPos[0], arrowPos[1])
                it.rotate(arrowDegree)
                it.drawBitmap(this, -width / 2.0f, -height / 2.0f, null)
                it.restore()
            }
        }
        invalidate()
    }

    /**
     * The stroke colour wins over the fill colour, and the stroke width is scaled by svgScale like
     * the geometry. With neither colour the paint falls back to a black fill. Colours must be
     * strings Color.parseColor accepts, since it throws otherwise.
     */
    private fun applyPaint(svgPath: SvgPath) {
        svgPath.strokeColor.apply {
            if (isNotEmpty()) {
                commonPaint.createStrokePaint(Color.parseColor(this), svgPath.strokeWidth * svgScale)
            } else svgPath.fillColor.apply {
                if (isNotEmpty()) {
                    commonPaint.createFillPaint(Color.parseColor(this))
                } else
                    commonPaint.createFillPaint(Color.BLACK)
            }
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Strokes before mCurrentRouteIndex are drawn whole; after the last stroke this covers
        // every letter path.
        for (i in 0 until mCurrentRouteIndex) {
            letterPaths[i].run {
                applyPaint(this)
                canvas.drawPath(this.path, commonPaint)
            }
        }

        if (mCurrentDistance > 0) {
            // 绘制当前待描的 path 的背景辅助导航线
            for (i in 0 until guideLinePaths.size) {
                // The match uses the index field, while the measure is picked by list position, so
                // guide-line indices must equal their sorted positions. The arrow sits at the
                // guide line's end.
                if (guideLinePaths[i].index == mCurrentRouteIndex) {
                    guideLinePaths[i].run {
                        applyPaint(this)
                        canvas.drawPath(this.path, commonPaint)

                        guideLinePathMeasures[mCurrentRouteIndex].run {
                            getPosTan(this.length, arrowPos, arrowTan)
                            arrowDegree = (atan2(arrowTan[1], arrowTan[0]) * 180 / Math.PI + 90).toFloat()
                            arrowBitmap?.run {
                                canvas.save()
                                canvas.translate(arrowPos[0], arrowPos[1])
                                canvas.rotate(arrowDegree)
                                canvas.drawBitmap(this, -width / 2.0f, -height / 2.0f, null)
                                canvas.restore()
                            }
                        }
                    }
                }
            }

            if (letterRoutePathMeasures.size > mCurrentRouteIndex) {
                // 具体描写的 path
                val currentRoute = letterRoutePathMeasures.get(mCurrentRouteIndex)
                // Within a separate layer the mask stroke is drawn first, then the letter bitmap
                // with SRC_IN. Letter pixels survive only under the mask, so a half-traced stroke
                // shows only its first half.
                val tempSaveLayer = canvas.saveLayer(null, null)
                routePaint.apply {
                    strokeWidth = letterRoutePaths.get(mCurrentRouteIndex).strokeWidth * svgScale
                }
                canvas.drawPath(routeMaskPath, routePaint)

                routePaint.apply {
                    xfermode = routeXfermode
                }

                activeBitmap?.let {
                    canvas.drawBitmap(it, 0f, 0f, routePaint)
                }

                routePaint.apply {
                    xfermode = null
                }
                canvas.restoreToCount(tempSaveLayer)
            }
        }

        // background 帧背景
        for (it in backgroundPaths) {
            // Background paths are drawn after the letters and guide lines, so they lie on top of
            // them.
            it.apply {
                applyPaint(this)

                canvas.drawPath(this.path, commonPaint)
            }
        }

        // Before any tracing, activeBitmap holds the guide animation, and the marker uses the
        // pulsing bounds set by drawGuideLine.
        if (mCurrentDistance <= 0) {
            activeBitmap?.let {
                canvas.drawBitmap(it, 0f, 0f, commonPaint)

                paintPointDrawable?.draw(canvas)
            }
        }

        // 旋转动画
        for (i in 0 until rotatePics.size) {
            val it = rotatePics[i]
            // Each spin moves along the arc as progress goes from 0 to 1. Type 1 runs the arc
            // backwards, shifted left by its span, and turns to -180 degrees, mirroring type 0.
            // The level maps progress onto RotateDrawable's 0 to 10000 rotation range.
            if (it.progress < 1) {
                val pos = floatArrayOf(0f, 0f)
                val pathMeasure = rotatePathMeasure
                var dist = pathMeasure.length * it.progress
                var offsetX = 0f
                var toDegrees = 180f
                if (it.type == 1) {
                    dist = pathMeasure.length - dist
                    offsetX = -rotatePicsOffset
                    toDegrees = -180f
                }
                rotateDrawable?.toDegrees = toDegrees
                rotateDrawable?.level = (10000 * it.progress).toInt()
                pathMeasure.getPosTan(dist, pos, null)

                rotateDrawable?.bounds = Rect(
                    (it.point.x + pos[0] - rotatePicsWidth * rotatePicScale + offsetX).toInt(),
                    (it.point.y + pos[1] - rotatePicsWidth * rotatePicScale).toInt(),
                    (it.point.x + pos[0] + rotatePicsWidth * rotatePicScale + offsetX).toInt(),
                    (it.point.y + pos[1] + rotatePicsWidth * rotatePicScale).toInt()
                )
                // Fades out over the last 15%, e.g. progress 0.925 gives alpha 127; the shared
                // drawable's alpha is reset to 255 after drawing.
                if (it.progress > 0.85f) {
                    rotateDrawable?.alpha = ((1 - it.progress) / 0.15 * 255).toInt()
                }
                rotateDrawable?.draw(canvas)
                rotateDrawable?.alpha = 255
            }
        }

        // Once tracing has started, the marker follows the trace point at a fixed half-side of
        // rotatePicsWidth. It is no longer drawn after the last stroke.
        if (mCurrentDistance > 0 && mCurrentRouteIndex < letterPaths.size) {
            paintPointDrawable?.alpha = 255
            paintPointDrawable?.bounds = Rect(
                (currentPos[0] - rotatePicsWidth).toInt(), (currentPos[1] - rotatePicsWidth).toInt(),
                (currentPos[0] + rotatePicsWidth).toInt(), (currentPos[1] + rotatePicsWidth).toInt()
            )
            paintPointDrawable?.draw(canvas)
        }
    }

    private fun clearRotatePics() {
        rotatePics.clear()
        rotateAnimators.clear()
    }


    /**
     * All touch handling goes through the helper, whose callbacks were set in init.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mSingleFingerOnTouchHelper.onTouchEvent(event)

    }

    /**
     * Called by the media player; emptying the spin lists re-arms the spin and sound trigger in
     * advanceRoute.
     */
    override fun onCompletion() {
        clearRotatePics()
    }
}
