/*
 * Starts an endless meteor animation on the child view with id meteor once that view has been laid
 * out, and forwards clear, pause and resume calls to the same InfiniteAnimatorFactory instance.
 * Call initMainBg first, because the other three methods only act through that factory.
 */
package com.evdanix.starkid.view

import android.graphics.PointF
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.starkid.R

/**

 * Description 流星动画控制器

 */
class MeteorBgController {

    private val infiniteAnimatorFactory = InfiniteAnimatorFactory()

    fun initMainBg(activity: AppCompatActivity, bgView: View) {
        val view = bgView.findViewById<View>(R.id.meteor)
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Global layout fires on every layout pass, so removing the listener here builds
                // and starts the animator only once.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // This runs after layout, so view.height is measured; the path starts one view
                // height above the view's position.
                val manager = infiniteAnimatorFactory.getInfiniteAnimator {
                    // the meteor travels three screen widths along a fixed slope
                    val distance = 3f * ScreenUtils.getScreenWidth(activity)
                    translateMode = 1
                    // For example, a 1080 px wide screen gives distance 3240, so the end point is
                    // about (3240, 1552.5).
                    translates = arrayOf(
                        PointF(0f, -view.height.toFloat()),
                        PointF(distance, 0.479166687f * distance)
                    ).asList()
                    translateDuration = 9000L
                }
                manager.startAnimation(view)
            }
        })
    }

    fun clearAnimation() {
        infiniteAnimatorFactory.clearAnimation()
    }

    fun pauseAnimation() {
        infiniteAnimatorFactory.pauseAnimation()
    }

    fun resumeAnimation() {
        infiniteAnimatorFactory.resumeAnimation()
    }
}
