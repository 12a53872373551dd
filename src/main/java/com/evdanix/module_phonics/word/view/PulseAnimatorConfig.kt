/*
 * Builder settings for an infinite animation that scales X to 1.3 over 1000 ms and does not reset
 * the pivot.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorManager

internal val PulseAnimatorConfig: InfiniteAnimatorManager.Builder.() -> Unit = {
    scaleXTo = 1.3f
    duration = 1000L
    pivotReset = false
}
