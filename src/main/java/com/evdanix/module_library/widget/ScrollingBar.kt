/*
 * A custom View that draws a scrollbar track and a thumb drawable for an attached RecyclerView or
 * Api21ScrollView, and can optionally be dragged to scroll that view. Assigning mRecyclerView or
 * mScrollView registers scroll and layout listeners that copy the view's scroll range, extent and
 * offset into shared fields and then call updateThumb. updateThumb turns the offset into a pixel
 * translation using scrollSpace, which onMeasure derives from the bar and thumb sizes.
 * onTouchEvent does the reverse, turning finger movement back into a content scroll through the
 * same ratio. draw paints a centered track strip first and then the thumb; orientation 0 is
 * vertical and 1 is horizontal.
 */
package com.evdanix.module_library.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.evdanix.module_library.R
import com.evdanix.module_library.utils.Api21ScrollView
import androidx.core.math.MathUtils

/**
 * 自定义 ScrollingBar
 */
class ScrollingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    private var backgroundWidth: Int = 0  //滚动背景宽度
    private var backgroundColor: Int = 0  // 滚动背景颜色
    private var backgroundHeight: Int = 0 //滚动背景高度
    /**
     * Set in onMeasure as bar length minus thumb length; while it is 0, dragging does nothing and
     * the thumb stays at translation 0.
     */
    private var scrollSpace: Int = 0      // 滑块可移动的像素
    /**
     * Holds a raw screen coordinate, so the drag delta is not affected by the bar's own position
     * on screen.
     */
    private var lastPosition: Float = 0.toFloat()   // 上一次触摸事件的位置
    var mScrollView: Api21ScrollView? = null
        set(value) {
            field = value
            value?.let {
                value.setScrollViewListener { view, l, t, oldl, oldt ->
                    updateScrollViewState()
                    updateThumb()
                }
            }
            field?.addOnLayoutChangeListener{ v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                post {
                    updateScrollViewState()
                    updateThumb()
                }
            }
            // This first read only refreshes the metrics and visibility; the thumb is positioned
            // on the next scroll or layout callback.
            field?.post { updateScrollViewState() }
        }
    /**
     * 1 while dragging and 0 when idle; the listener is notified only when the value changes.
     */
    private var draggingState: Int = 0 // 滚动状态
    private var thumbDrawable: Drawable? = null         // 滑块的drawable
    var onDraggingListener: OnDraggingListener? = null
    var mRecyclerView: RecyclerView? = null
        set(value) {
            field = value
            value?.let {
                value.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        updateRecyclerState()
                        updateThumb()
                    }
                })
            }
            field?.addOnLayoutChangeListener{ v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                post {
                    updateRecyclerState()
                    updateThumb()
                }
            }
            field?.post { updateRecyclerState() }
        }
    var dragEnable: Boolean = false                     // 是否可以手动拖动, 默认不可以

    /**
     * Thumb length as a fraction of the bar's cross size; onMeasure clamps it to 0..1, and 0
     * leaves the thumb unsized.
     */
    private var thumbPercent: Float = 0.toFloat()       // 滑块占比
    private var thumbRect: Rect = Rect()          // 滑块绘制区域
    private var thumbTranslation: Int = 0               // 滑块偏移
    /**
     * scrollRange, offset and extent fall back to 1 whenever no view is attached.
     */
    private var scrollRange: Int = 1                    // 滚动范围
    private var offset: Int = 1                         // 滚动偏移
    private var extent: Int = 1          // 可见范围

    private var insideMovement: Boolean = false        // 是否在内部移动滑块
    private var backgroundPercent: Float = 0.toFloat()  // 滚动背景百分比
    private var backgroundPaint: Paint = Paint() // 滚动背景画笔
    /**
     * pointDown and pointUp make the first move after a second finger goes down or up be skipped,
     * so the jump in raw coordinate is not turned into a scroll.
     */
    private var pointDown: Boolean = false   // 多点触控
    private var pointUp: Boolean = false    // 多点触控

    private var orientation: Int = 0        //列表滚动条方向(0为纵向，1为横向)

    init {
        if (attrs != null) {
            // Attributes are read only when the view is inflated with an AttributeSet; otherwise
            // it stays vertical, has no thumb or track, and dragging is off.
            val array = context.obtainStyledAttributes(attrs, R.styleable.ScrollingBar)
            dragEnable = array.getBoolean(R.styleable.ScrollingBar_rsb_drag_enable, false)
            thumbDrawable = array.getDrawable(R.styleable.ScrollingBar_rsb_thumb_res)
            thumbPercent = array.getFloat(R.styleable.ScrollingBar_rsb_thumb_percent, 0f)
            backgroundPercent = array.getFloat(R.styleable.ScrollingBar_rsb_background_percent, 0.0f)
            orientation = array.getInt(R.styleable.ScrollingBar_rsb_orientation, 0)
            array.recycle()
        }
    }

    /**
     * 更新 rcy 的状态
     * 更新 rcy 的 scrollRange
     * 更新 rcy 的 extent
     * 更新 rcy 的 offset
     */
    private fun updateRecyclerState() {
        if (orientation == 0 ){
            scrollRange = mRecyclerView?.computeVerticalScrollRange() ?: 1
            extent = mRecyclerView?.computeVerticalScrollExtent() ?: 1
            offset = mRecyclerView?.computeVerticalScrollOffset() ?: 1
        }else{
            scrollRange = mRecyclerView?.computeHorizontalScrollRange() ?: 1
            extent = mRecyclerView?.computeHorizontalScrollExtent() ?: 1
            offset = mRecyclerView?.computeHorizontalScrollOffset() ?: 1
        }
        // Hides the bar when the content fits, for example range 1000 and extent 1000 gives GONE.
        visibility = if (extent < scrollRange) VISIBLE else GONE
    }

    /**
     * 滚动列表
     *
     * @param translation
     */
    private fun scrollRecyclerView(translation: Int) {
        // Drags call both scroll functions; each one returns without effect when its view is null.
        if (orientation == 0 ){
            mRecyclerView?.let {
                    mRecyclerView?.scrollBy(0, translation)
            }
        }else{
            mRecyclerView?.let {
                mRecyclerView?.scrollBy(translation, 0)
            }
        }
    }

    /**
     * 更新 scrollview 的状态
     * 更新 scrollview 的 scrollRange
     * 更新 scrollview 的 extent
     * 更新 scrollview 的 offset
     */
    private fun updateScrollViewState() {
        if (orientation == 0 ){
            scrollRange = mScrollView?.computeVerticalScrollRange() ?: 1
            extent = mScrollView?.computeVerticalScrollExtent() ?: 1
            offset = mScrollView?.computeVerticalScrollOffset() ?: 1
        }else{
            scrollRange = mScrollView?.computeHorizontalScrollRange() ?: 1
            extent = mScrollView?.computeHorizontalScrollExtent() ?: 1
            offset = mScrollView?.computeHorizontalScrollOffset() ?: 1
        }
        visibility = if (extent < scrollRange) VISIBLE else GONE
    }

    /**
     * 滚动列表（scrollview）
     *
     * @param translation
     */
    private fun scrollScrollView(translation: Int) {
        if (orientation == 0 ){
            mScrollView?.let {
                mScrollView?.scrollBy(0, translation)
            }
        }else{
            mScrollView?.let {
                mScrollView?.scrollBy(translation, 0)
            }
        }
    }

    /**
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (thumbDrawable == null)
            return
        // Clamping here means an attribute value such as 1.5 behaves as 1.
        thumbPercent = MathUtils.clamp(thumbPercent, 0f, 1f)
        if (thumbPercent > 0) {
            //滑块的长宽
            val width = thumbDrawable?.intrinsicWidth ?: 0
            val height = thumbDrawable?.intrinsicHeight?:0
            if (width != 0 && height != 0) {
                when(orientation){
                    0 ->{   // 纵向
                        //滑块的长
                        val thumbLength = (measuredWidth * thumbPercent).toInt()
                        thumbRect.set(measuredWidth / 2 - thumbLength / 2, 0,
                                measuredWidth / 2 + thumbLength / 2,
                                (height * thumbLength / (width * 1.0f)).toInt())
                        // Bounds are reapplied with the current translation so a remeasure keeps
                        // the thumb where it was.
                        thumbDrawable?.setBounds(thumbRect.left, thumbRect.top + thumbTranslation, thumbRect.right, thumbRect.bottom + thumbTranslation) //设置滑块绘制区域
                    }
                    1 ->{   // 横向
                        //滑块的长，滑块的宽
                        val thumbLength = (measuredHeight * thumbPercent).toInt()
                        // The horizontal thumb takes thumbPercent of the height, and its width
                        // follows the drawable's aspect ratio; it sits at the top edge, not
                        // centered.
                        val thumbWidth = (thumbLength * width / (height * 1.0f)).toInt()
                        thumbRect.set(0, 0,
                                thumbWidth,
                                (thumbLength))
                        thumbDrawable?.setBounds(thumbRect.left + thumbTranslation, thumbRect.top, thumbRect.right + thumbTranslation, thumbRect.bottom) //设置滑块绘制区域
                    }
                }
                // 滑块可移动的距离
                scrollSpace = if (orientation == 0) measuredHeight - thumbRect.height() else measuredWidth - thumbRect.width()
            }
        }
        // take over the background color.
        val background = background
        // A plain color background is moved into backgroundPaint and the view background is
        // cleared, so only the track strip is painted with that color.
        if (background is ColorDrawable) {
            val color = background.color
            setBackgroundColor(Color.TRANSPARENT)
            // After the takeover the background reads as transparent, so skipping transparent
            // keeps the color on later measures.
            if (color != Color.TRANSPARENT)
                backgroundColor = color
        }
        // set the background color.
        backgroundPaint.color = backgroundColor
        // A negative percent leaves the track size from the previous measure.
        if (backgroundPercent < 0)
            return
        when(orientation){
            0 ->{   // 纵向
                // The vertical track uses a fraction of the width and the full height.
                backgroundWidth = (measuredWidth * backgroundPercent).toInt()
                backgroundHeight = (measuredHeight)
            }
            1 ->{   // 水平
                backgroundWidth = (measuredWidth)
                backgroundHeight = (measuredHeight * backgroundPercent).toInt()
            }
        }
    }

    /**
     * 滑块滑动时的准备操作（计算）
     *
     * @param event
     * @return
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!dragEnable)
            return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The start position is the raw Y for vertical bars and the raw X for horizontal
                // ones.
                lastPosition = if (orientation == 0) event.rawY else event.rawX
                insideMovement = true
            }
            MotionEvent.ACTION_MOVE -> {
                val cur = if (orientation == 0) event.rawY else event.rawX
                val offset = cur - lastPosition
                if (pointDown || pointUp) {
                    pointDown = false
                    pointUp = false
                } else if (0 != scrollSpace) {
                    // Pixel delta is scaled to content distance: 25 px over a scrollSpace of 250
                    // with range 2000 and extent 500 gives 25/250*1500 = 150.
                    val scrollOffset = (offset / scrollSpace * (scrollRange - extent)).toInt()
                    scrollRecyclerView(scrollOffset)
                    scrollScrollView(scrollOffset)
                    // 1 为拖动中
                    if (draggingState != 1) {
                        draggingState = 1
                        onDraggingListener?.onDragging(1)
                    }
                }
                // Updated even on a skipped move, so the next delta starts from the current finger
                // position.
                lastPosition = cur
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                insideMovement = false
                // 0 为空闲
                if (draggingState == 1) {
                    draggingState = 0
                    onDraggingListener?.onDragging(0)
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> pointDown = true
            MotionEvent.ACTION_POINTER_UP -> pointUp = true
        }
        // Returning true claims the whole gesture once dragging is enabled; with dragging off, the
        // false above lets touches pass through.
        return true
    }

    /**
     * 更新滑块，计算滑块的位置及平移滑块 采取滑动最大距离与列表最大可滑动距离
     */
    private fun updateThumb() {
        // Offset maps to pixels as offset/(range-extent)*scrollSpace: offset 750, range 2000,
        // extent 500 and scrollSpace 250 give 0.5*250 = 125.
        thumbTranslation = (offset * 1.0f / (scrollRange - extent) * scrollSpace).toInt()
        // The clamp keeps the thumb inside the bar even when the content is overscrolled or the
        // ratio exceeds 1.
        thumbTranslation = MathUtils.clamp(
            thumbTranslation,
            0,
            if(orientation == 0) measuredHeight - thumbRect.height() else measuredWidth - thumbRect.width()
        )
        if (orientation == 0)
            thumbDrawable?.setBounds(thumbRect.left, thumbRect.top + thumbTranslation,thumbRect.right  , thumbRect.bottom + thumbTranslation)
        else
            thumbDrawable?.setBounds(thumbRect.left + thumbTranslation, thumbRect.top,thumbRect.right + thumbTranslation, thumbRect.bottom)
        // Requests a redraw so draw picks up the new thumb bounds.
        invalidate()
    }

    /**
     * 画背景，画滑块
     *
     * @param canvas
     */
    override fun draw(canvas: Canvas) {
        // The super call paints the view background, which is transparent after onMeasure takes
        // over a plain color.
        super.draw(canvas)
        when (orientation) {
            0 -> {  // 纵向
                // draw the background
                canvas.drawRect(
                    measuredWidth / 2f - backgroundWidth / 2f,
                    0f,
                    measuredWidth / 2f + backgroundWidth / 2f,
                    backgroundHeight.toFloat(),
                    backgroundPaint
                )
            }
            1 -> {  // 横向
                // The horizontal track is centered across the height and spans backgroundWidth
                // from the left.
                canvas.drawRect(
                    0f,
                    measuredHeight / 2f - backgroundHeight / 2f,
                    backgroundWidth.toFloat(),
                    measuredHeight / 2f + backgroundHeight / 2f,
                    backgroundPaint
                )
            }
        }
        // The thumb is drawn last, over the track, at the bounds set by onMeasure or updateThumb.
        thumbDrawable?.draw(canvas)
    }

    //拖动状态监听
    interface OnDraggingListener {
        /**
         * Receives 1 when a drag starts and 0 when it ends.
         */
        fun onDragging(draggingState: Int)
    }
}
