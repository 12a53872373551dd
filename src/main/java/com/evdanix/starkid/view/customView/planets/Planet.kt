/*
 * FrameLayout base for planets that adds a subclass layout inside itself after XML inflation and
 * sizes its width from its height. Subclasses supply the layout and the travelling and settleDown
 * hooks, while needHoldOn, holdOnNow and releaseNow have overridable defaults.
 */
package com.evdanix.starkid.view.customView.planets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

/**

 * Description 星球基类

 */
abstract class Planet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only in onFinishInflate, so a Planet created in code rather than from XML throws if this
     * is read.
     */
    protected lateinit var mCustomView: View

    override fun onFinishInflate() {
        // With a null root the inflated layout's own layout attributes are dropped, so parameters
        // are set by hand below.
        mCustomView = LayoutInflater.from(context).inflate(getLayoutResource(), null, false)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        mCustomView.layoutParams = params
        addView(mCustomView)
        super.onFinishInflate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is forced to exactly height times the ratio, and the incoming width spec is
        // ignored; for example, height 200 with ratio 1.5 gives width 300.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(
                (MeasureSpec.getSize(heightMeasureSpec) * getDimensionRatio()).toInt(),
                MeasureSpec.EXACTLY
            ), heightMeasureSpec
        )
    }

    //dimension ratio of this planet
    open fun getDimensionRatio(): Float = 1f

    abstract fun getLayoutResource(): Int

    open fun needHoldOn(): Boolean = false

    /**
     * The base body never calls listener.
     */
    open fun holdOnNow(listener: () -> Unit) {

    }

    abstract fun travelling()

    abstract fun settleDown()

    open fun releaseNow(listener: () -> Unit) {

    }
}
