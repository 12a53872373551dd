package com.evdanix.module_library.widget.refreshLayout

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.evdanix.module_library.R

/**
 * The app's pull header and footer: the loading animation, half shown once the pull is far enough
 * and looping while loading.
 */
class StarKidsRefreshView(context: Context) : FrameLayout(context), IRefreshView {

    private val lottie = LottieAnimationView(context).apply {
        setAnimation(R.raw.lib_lottie_loading)
        repeatCount = LottieDrawable.INFINITE
    }

    init {
        val size = (64 * resources.displayMetrics.density).toInt()
        addView(lottie, LayoutParams(size, size, Gravity.CENTER))
    }

    override fun onPullOverThreshold() {
        lottie.progress = 0.5f
    }

    override fun onPullUnderThreshold() {
        lottie.progress = 0f
    }

    override fun onLoading() {
        lottie.playAnimation()
    }

    override fun onHandleOver() {
        lottie.cancelAnimation()
        lottie.progress = 0f
    }
}
