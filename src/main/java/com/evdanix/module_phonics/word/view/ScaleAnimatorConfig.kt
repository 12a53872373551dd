/*
 * Builder settings for an infinite animation that scales X to 1.1 over 1000 ms and rotates a full
 * 360 degrees over 4000 ms, without resetting the pivot.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorManager

internal val ScaleAnimatorConfig: InfiniteAnimatorManager.Builder.() -> Unit = {
    scaleXTo = 1.1f
    rotateTo = 360f
    rotateDuration = 4_000L
    scaleDuration = 1_000L
    pivotReset = false
}
