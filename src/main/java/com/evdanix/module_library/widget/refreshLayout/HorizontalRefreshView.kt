/*
 * A horizontal pull-to-refresh and load-more container: a header is placed just off the left edge
 * and a footer just off the right edge, with the content child between them. onInterceptTouchEvent
 * claims a horizontal drag once the content cannot scroll further in that direction. onTouchEvent
 * then scrolls the whole container by damped amounts and moves mState through RefreshState,
 * telling the indicator views when the header or footer width is crossed. On release a Scroller
 * animates either back to 0 or to rest with the indicator fully shown, driven by computeScroll.
 * The caller ends a refresh or load with finishRefresh or finishLoadMore.
 */
package com.evdanix.module_library.widget.refreshLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Scroller
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class HorizontalRefreshView : FrameLayout {

    private val TAG = "HorizontalRefreshView"

    var reFreshView: IRefreshView
    var loadMoreView: IRefreshView
    /**
     * Base damping. The effective factor is mDamp*(maxW-|scrollX|)/maxW; for example, at
     * scrollX=-300 it is 0.7*700/1000=0.49, so a 10px finger move scrolls (-10*0.49).toInt() =
     * -4px.
     */
    val mDamp = 0.7f

    /**
     * Caps the pull distance: damping falls to zero as |scrollX| approaches maxW, and the scroll
     * helpers stop once it is reached.
     */
    private var maxW = 1000

    private val mScroller : Scroller

    /**
     * Shared by interception, touch handling, the child listener, computeScroll and the finish
     * methods, so every transition must keep these paths consistent.
     */
    private var mState: RefreshState = RefreshState.NORMAL
    //todo 属性设置 是否能够刷新 是否能够加载 刷新样式 加载样式 刷新高度 加载高度
    var canRefresh = true
    var canLoadMore = true

    /**
     * Read from the measured widths in onLayout, so both stay 0 until the first layout; each is
     * the release threshold and the resting offset while refreshing or loading.
     */
    var mHeaderWidth = 0//刷新头宽
    var mFooterWidth = 0//加载底宽

    /**
     * One instance, reattached to the content child on every layout.
     */
    private val childTouchListener = MChildTouchListener()

    /**
     * firstX is the down position and fixes the drag direction for the whole gesture; lastX is
     * updated on every down and move for per-event deltas.
     */
    private var firstX = 0f
    private var lastX = 0

    constructor(context: Context) : super(context){}

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){}

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr){}

    /**
     * Runs after super() in each secondary constructor, so header and footer are children 0 and 1
     * and anything added later counts as content in onLayout.
     */
    init {
        reFreshView = StarKidsRefreshView(context)
        loadMoreView = StarKidsRefreshView(context)
        //添加刷新头
        val refreshViewParam = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT)
        addView(reFreshView as StarKidsRefreshView, refreshViewParam)//WRAP_CONTENT外面需要套一层用来居中啊
        //添加加载底
        val loadMoreViewParam = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        addView(loadMoreView as StarKidsRefreshView, loadMoreViewParam)
        maxW = 1000

        //实例化
        mScroller = Scroller(context)
    }

//    todo 外面是不是应该写个recyclerView做子View 现在横向刷新没法做 这个头有了就行做了
    private var mChildView: View? = null //外面放的内容主要是写横向的recyclerView

    //设置子view的位置和大小
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // FrameLayout places every child first; header and footer are then moved outside the
        // visible bounds, so they show only when scrollX is negative (header) or positive
        // (footer).
        super.onLayout(changed, l, t, r, b)
        val width = r -l
        val height = b-t
        val count = childCount
        for (index in 0 until count){
            val child = getChildAt(index)
            when {
                //刷新头不动
                (child == reFreshView) -> {
                    mHeaderWidth = child.measuredWidth
                    child.layout(-mHeaderWidth,0,0,height)
                }
                //加载底不动且设置成 width+左侧位移 不用设置layout的四个值就是竖直居中了
                (child == loadMoreView) -> {
                    mFooterWidth = child.measuredWidth
                    child.layout(width,0,width+mFooterWidth,height)
                }
                else -> {
                    // Any child that is neither indicator becomes the content; with several, the
                    // last one in child order wins.
                    mChildView = child
                    child?.setOnTouchListener(childTouchListener)
                }
            }
        }
    }

//    思路：1.判断是不是刷新和加载的位移过程中，2.是否到刷新的临界点，
//   3.是否到了内部View的右边，加载的那部分应该自己渐变显示
    /**
     * 是否拦截触摸事件，如果拦截就由本view处理
     * 先禁止掉原本的touch事件，通过调用onTouch方法自己来处理touch事件
     * 如果不在刷新的范围内且不调用super.onInterceptTouchEvent(event)的话
     * 子view就不会响应手势
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        //为false时拦截全部事件
        if (!interceptAllEventAndDoNothing) return true
        // While closing, or with no listener, nothing is intercepted and children receive all
        // events.
        if (mState == RefreshState.HANDLE_OVER || onRefreshListener == null) {
            return false
        }
        when (event?.action) {
            // Only records positions; falling through to super lets the content still get the down
            // event.
            MotionEvent.ACTION_DOWN -> {
                //如果子view不拦截 down不置为true
                lastX = event.rawX.toInt()
                firstX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                lastX = event.rawX.toInt()
                // Once open, every move is claimed so the user can drag the shown header or
                // footer.
                if (mState == RefreshState.REFRESHING || mState == RefreshState.LOADING) {
                    return true
                }
                // Measured from the down point, not the last move: firstX=100 and rawX=130 give
                // 30, a rightward drag that starts a refresh pull if the content is at its left
                // edge.
                val mDistanceX = event.rawX - firstX
                if (mDistanceX > 0 && !canScrollLeft()) {//右滑,左侧已经到头且下拉刷新可用
                    if (mState == RefreshState.NORMAL) {
                        reFreshView.onPullOverThreshold()//todo 这两个方法呢位置不是用在onTouch里的 不然要出错
                    }
                    mState = RefreshState.PULL_REFRESH
                    return true
                } else if (mDistanceX < 0 && !canScrollRight()) {//左滑,右侧已经到头且上拉加载可用
                    if (mState == RefreshState.NORMAL) {
                        loadMoreView.onPullOverThreshold()
                    }
                    mState = RefreshState.PULL_LOAD_MORE
                    return true
                }
            }
            else -> {
            }
        }
        // 未拦截事件
        return super.onInterceptTouchEvent(event)
    }

//    思路：1.1.down位置的x 和 move时x的差值 2.down move 时x的大小 3.阻尼d
    // 级别：具体哪里使用回调，怎么做的体验效果，这几个位移怎么算/mScrollY + dy * mDamp.toInt()
    var interceptAllEventAndDoNothing = true
    /**
     * Always returns true so this view keeps receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // Below the threshold the view animates back to 0 under HANDLE_OVER; beyond it, it
            // notifies the listener and settles at the indicator width. For example, scrollX=-250
            // with mHeaderWidth=180 in UP_REFRESH gives dx=70, ending at -180.
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (mState == RefreshState.PULL_REFRESH) {
                    mState = RefreshState.HANDLE_OVER
                    reFreshView.onHandleOver()
                    mScroller.startScroll(scrollX, 0, -scrollX, 0)
                } else if (mState == RefreshState.UP_REFRESH) {
                    mState = RefreshState.REFRESHING
                    reFreshView.onLoading()
                    onRefreshListener?.onRefresh()
                    mScroller.startScroll(scrollX, 0, -scrollX - mHeaderWidth, 0)
                } else if (mState == RefreshState.PULL_LOAD_MORE) {
                    mState = RefreshState.HANDLE_OVER
                    loadMoreView.onHandleOver()
                    mScroller.startScroll(scrollX, 0, -scrollX, 0)
                } else if (mState == RefreshState.UP_LOAD_MORE) {
                    mState = RefreshState.LOADING
                    loadMoreView.onLoading()
                    onRefreshListener?.onLoadMore()
                    mScroller.startScroll(scrollX, 0, -scrollX + mFooterWidth, 0)
                } else if (mState == RefreshState.REFRESHING) {
                    // Drags further out snap back to -mHeaderWidth; max(...,0) leaves a partly
                    // closed header where it is (scrollX=-100, width 180: -80 becomes 0). LOADING
                    // mirrors this with min.
                    mScroller.startScroll(scrollX, 0, max(-scrollX - mHeaderWidth,0), 0)
                } else if (mState == RefreshState.LOADING) {
                    mScroller.startScroll(scrollX, 0, min(-scrollX + mFooterWidth,0), 0)
                }
                // Schedules a redraw, which calls computeScroll to start the animation.
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                //1.实际移动的x
                val difX = event.rawX.toInt() - lastX
                lastX = event.rawX.toInt()
                //2.阻尼递减 3.mDamp挺小，所以有阻力
                val damp = mDamp * (maxW - abs(scrollX)) / maxW
                // The threshold is checked before scrolling, against the position left by the
                // previous move; each crossing switches between PULL_* and UP_* and calls the
                // indicator once.
                if (mState == RefreshState.PULL_REFRESH) {
                    if (abs(scrollX) >= mHeaderWidth) {
                        reFreshView.onPullOverThreshold()
                        mState = RefreshState.UP_REFRESH
                    }
                    refreshScroll(difX,damp)
                } else if (mState == RefreshState.UP_REFRESH) {
                    if (abs(scrollX) < mHeaderWidth) {
                        reFreshView.onPullUnderThreshold()
                        mState = RefreshState.PULL_REFRESH
                    }
                    refreshScroll(difX,damp)
                } else if (mState == RefreshState.PULL_LOAD_MORE) {
                    if (abs(scrollX) >= mFooterWidth) {
                        loadMoreView.onPullOverThreshold()
                        mState = RefreshState.UP_LOAD_MORE
                    }
                    loadMoreScroll(difX,damp)
                } else if (mState == RefreshState.UP_LOAD_MORE) {
                    if (abs(scrollX) < mFooterWidth) {
                        loadMoreView.onPullUnderThreshold()
                        mState = RefreshState.PULL_LOAD_MORE
                    }
                    loadMoreScroll(difX,damp)
                } else if (mState == RefreshState.REFRESHING) {
                    refreshScroll(difX,damp)
                } else if (mState == RefreshState.LOADING) {
                    loadMoreScroll(difX,damp)
                }
            }
        }
        return true
    }

    /**
     * A rightward move scrolls toward negative by the damped amount; a leftward move is undamped
     * and clamped so it never passes 0 (scrollX=-20, dx=-50 scrolls by 20 to 0).
     */
    private fun refreshScroll(dx: Int, damp: Float) {
        //下拉
        if (dx > 0) {
            //当scrollx小于最大偏移
            if (abs(scrollX) < maxW) {
                scrollBy((-dx * damp).toInt(), 0)
            }
        } else {
            //当且向右滑时 scroll>=0了 不能再滑动
            if (scrollX < 0) {
                scrollBy(min(abs(dx), abs(scrollX)), 0)
            }
        }
    }

    /**
     * Mirror of refreshScroll: a leftward move pulls scrollX positive with damping, and a
     * rightward move returns toward 0 without crossing it (scrollX=30, dx=50 scrolls by -30).
     */
    private fun loadMoreScroll(dx: Int, damp: Float) {
        //上拉
        if (dx < 0) {
            //当scrollx小于最大偏移,没到最大值还能拉
            if (abs(scrollX) < maxW) {
                scrollBy((-dx * damp).toInt(), 0)
            }
        } else {
            //到达最大值且向左滑时 scroll>=0了 不能再滑动
            if (scrollX >= 0) {
                scrollBy(-min(dx, scrollX), 0)
            }
        }
    }

    //动画实现滑动
    override fun computeScroll() {
        // Returns true while the animation runs; reaching 0 under HANDLE_OVER restores NORMAL,
        // which allows interception again.
        if (mScroller.computeScrollOffset()) {
            if (mState == RefreshState.HANDLE_OVER && mScroller.currX == 0) {
                mState = RefreshState.NORMAL
            }
            //Scroller计算当前在x,y坐标系里的偏移量，不然不会实现滑动啊
            //不然默认一直是0 如果需要实现滑动，则只要传入对应的参数就好了
            scrollTo(mScroller.currX, mScroller.currY)
            invalidate() //这里必须调用invalidate()才能保证computeScroll()会被调用否则不一定会刷新界面，看不到滚动效果
        }
    }

    /**
     * Returns true when canRefresh is false or there is no content child, so a refresh pull is
     * never started in those cases.
     */
    private fun canScrollLeft(): Boolean {
        //真实子view 未定义的话 默认右滑可以
        return if (canRefresh) mChildView?.canScrollHorizontally(-1) ?: true else true
    }

    private fun canScrollRight(): Boolean {
        // Same rule for the right edge and canLoadMore.
        return if (canLoadMore) mChildView?.canScrollHorizontally(1) ?: true else true
    }

    //内部刷新子view实现touch事件分发，外部子view处理touch事件交给本View时不生效，不开放对外自己书写touch处理
    inner class MChildTouchListener : View.OnTouchListener {
        /**
         * Runs on the content child: when a move heads past an edge the content cannot scroll, it
         * allows parent interception again and calls onInterceptTouchEvent directly to enter a
         * PULL_* state, consuming the move; otherwise it returns false and the child handles the
         * event.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when (event?.action) {
                MotionEvent.ACTION_MOVE -> {
                    val mDistanceX = event.rawX - firstX
                    if (mDistanceX > 0 && !canScrollLeft()
                        || mDistanceX < 0 && !canScrollRight()
                    ) {
                        //如果出现了不允许子view拦截事件的现象，可能是因为滑动的时候觉得自己是竖向滑动就拦截了事件总之，在onInterceptTouchEvent做了恰当的处理，这个类就不怕子view踢皮球了
                        requestDisallowInterceptTouchEvent(false)
                        onInterceptTouchEvent(event)
                        //自己处理滑动，这个会调用ontouch方法啊，所以只要有return false 就会往上这样，现在直接做成事件的屏蔽站
                        return true
                    }
                    /**
                    调用requestDisallowInterceptTouchEvent(false)方法后，将只有该view自己的父及以上的view对事件进行拦截，授权失败。
                    requestDisallowInterceptTouchEvent(true);    不允许父或祖父布局拦截事件
                    requestDisallowInterceptTouchEvent(false);    允许父或祖父布局拦截事件
                     */
                }
            }
            return false
        }
    }

    interface OnRefreshListener {

        fun onRefresh()
        fun onLoadMore()
    }

    var onRefreshListener: OnRefreshListener? = null

    /**
     * PULL_* states are below the indicator width, UP_* states are beyond it waiting for release,
     * and REFRESHING or LOADING hold the indicator open.
     */
    sealed class RefreshState {
        object NORMAL : RefreshState()             //正常
        object PULL_REFRESH : RefreshState()     //下拉刷新
        object UP_REFRESH : RefreshState()       //松开刷新
        object REFRESHING : RefreshState()         //刷新中
        object PULL_LOAD_MORE : RefreshState()    //上拉加载
        object UP_LOAD_MORE : RefreshState()        //松开加载
        object LOADING : RefreshState()            //加载中
        object HANDLE_OVER : RefreshState()         //操作完成(加载完成/刷新完成)
    }

    /**
     * 刷新结束
     */
    fun finishRefresh() {
        // Cancels any running animation before animating scrollX back to 0; computeScroll sets
        // NORMAL when it arrives, and interception stays off until then.
        mScroller.forceFinished(true)
        mState = RefreshState.HANDLE_OVER
        mScroller.startScroll(scrollX, 0, -scrollX, 0)
        invalidate()
        reFreshView.onHandleOver()
    }

    /**
     * 加载结束
     */
    fun finishLoadMore() {
        // Same closing sequence for the footer.
        mScroller.forceFinished(true)
        mState = RefreshState.HANDLE_OVER
        mScroller.startScroll(scrollX, 0, -scrollX, 0)
        invalidate()
        loadMoreView.onHandleOver()
    }
}
