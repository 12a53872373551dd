/*
 * Shows a full-screen, step-by-step guide overlay on top of a root layout that the caller
 * supplies. Callers set the root, queue pairs of highlight and tip views, optionally register
 * listeners, and then call showLayer. One GuideView is built for the first pair and added to the
 * root. Each tap on it reuses that same overlay, swapping in the next pair's views, until the
 * steps run out. At that point the overlay is removed and dismissListener fires.
 */
package com.evdanix.module_library.widget.guideview

import android.app.Activity
import android.view.View
import android.view.ViewGroup

/**
 * 新手引导类
 */
class GuideViewManager(private val context: Activity) {
    private var content: ViewGroup? = null
    private val tag = "GuideViewManager"
    //是否正在显示
    var isShowing: Boolean = false
    private var clickListener: ((Int) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null
    //当前显示的步骤
    private var curShow = 0
    /**
     * Steps in insertion order, indexed by curShow; the list is never cleared, so calling
     * showLayer again replays every step from the first.
     */
    private val highLightList: MutableList<GuideViews> = ArrayList()

    /**
     * 设置布局

     * @param rootView 父布局
     */
    fun setContentView(rootView: ViewGroup) {
        this.content = rootView
    }

    fun addHighLightView(highLightView: View, textView: View? = null) {
        highLightList.add(GuideViews(highLightView, textView))
    }


    /**
     * 添加监听器

     * @param clickListener 点击监听器
     *
     * *
     * @param dismissListener 消失监听器
     */
    fun addListener(clickListener: ((Int) -> Unit)? = null, dismissListener: (() -> Unit)? = null) {
        this.clickListener = clickListener
        this.dismissListener = dismissListener
    }

    fun showLayer() {
        // isShowing stops a second overlay being stacked while one is already up.
        if (isShowing) return
        val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        curShow = 0

        val root = content
        // If no root was set or no steps were added, nothing is shown and isShowing stays false.
        if (highLightList.isNotEmpty() && root != null) {
            isShowing = true
            val view = getGuideView(highLightList.first())
            (view).setOnClickListener { v -> guideClickEvent(v as GuideView) }
            root.addView(view, params)
        }
    }

    private fun guideClickEvent(v: GuideView) {
        val view1 = v.textView
        // Hides the current step's tip before moving on, so only one tip is visible at a time.
        view1?.visibility = View.GONE
        // Pre-increment: with 3 steps, the first two taps move curShow to 1 and then 2; the third
        // makes it 3, which is not below the size, so the overlay is removed.
        if (highLightList.size > ++curShow) {
            (v).highLightView = highLightList[curShow].highLightView
            val view = highLightList[curShow].textView
            view?.visibility = View.VISIBLE
            (v).textView = highLightList[curShow].textView
            (v).invalidate()
        } else {
            content?.removeView(v)
            isShowing = false
            dismissListener?.invoke()
        }
        // Receives the new curShow, so after the last step it gets highLightList.size, one past
        // the last index.
        clickListener?.invoke(curShow)
    }

    private fun getGuideView(guideViews: GuideViews): GuideView {
        val result = GuideView(context)
        result.highLightView = guideViews.highLightView
        val tips = guideViews.textView
        // A step without a tip leaves result.textView unassigned.
        if (tips != null) {
            tips.visibility = View.VISIBLE
            result.textView = tips
        }
        result.tag = tag
        return result
    }
}
