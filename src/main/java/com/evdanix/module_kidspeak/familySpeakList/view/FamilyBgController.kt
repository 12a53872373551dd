/*
 * Starts three endless drift animations on firefly views, each made by one shared factory from a
 * four-point offset path that begins and ends at (0, 0), and then ties that factory to a lifecycle
 * owner.
 */
package com.evdanix.module_kidspeak.familySpeakList.view

import android.graphics.PointF
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.utils.DensityUtil
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory

/**
 * 背景中的萤火虫动画控制器
 */
internal class FamilyBgController {

    private val infiniteAnimatorFactory = InfiniteAnimatorFactory()

    fun init(
        firefly_one: View, firefly_three: View,
        firefly_six: View, lifecycleOwner: LifecycleOwner
    ) {
        //萤火虫
        infiniteAnimatorFactory.getInfiniteAnimator {
            // Offsets scale with screen density: at 2 px per dp, value is 40, so the path is
            // (0,0), (0,-80), (40,-40), (0,0).
            val value = DensityUtil.dp2px(firefly_one.context, 20f).toFloat()
            translates = listOf(
                PointF(0f, 0f), PointF(0f, -value * 2f),
                PointF(+value, -value), PointF(0f, 0f)
            )
            duration = 9000
            translateMode = 1
        }.startAnimation(firefly_one)

        //萤火虫
        infiniteAnimatorFactory.getInfiniteAnimator {
            val value = DensityUtil.dp2px(firefly_three.context, 20f).toFloat()
            // The second firefly first moves to a point left by two units and down by one unit,
            // then comes back.
            translates = listOf(
                PointF(0f, 0f), PointF(-value * 2f, value),
                PointF(+value / 3, value - value / 5), PointF(0f, 0f)
            )
            duration = 11000
            translateMode = 1
        }.startAnimation(firefly_three)

        //萤火虫
        infiniteAnimatorFactory.getInfiniteAnimator {
            // This firefly uses a smaller 10 dp unit, and 0.66666667 * value puts its third point
            // two-thirds of a unit along y.
            val value = DensityUtil.dp2px(firefly_six.context, 10f).toFloat()
            translates = listOf(
                PointF(0f, 0f), PointF(+value * 2f, -value),
                PointF(+value * 2f, 0.66666667f * value), PointF(0f, 0f)
            )
            duration = 11000
            translateMode = 1
        }.startAnimation(firefly_six)

        // Called once, after all three animators have been created from this factory.
        this.infiniteAnimatorFactory.bindLifecycle(lifecycleOwner)

    }
}
