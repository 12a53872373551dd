package com.evdanix.module_library.utils.infiniteAnimatorUtil

import androidx.lifecycle.LifecycleOwner

/**
 * 动画无限循环构造器
 */
class InfiniteAnimatorFactory {

    /**
     * Kept in creation order; the index taken by pauseAnimation and resumeAnimation refers to this
     * order.
     */
    private val managers = mutableListOf<InfiniteAnimatorManager>()

    /**
     * Create an InfiniteAnimatorManager
     */
    fun getInfiniteAnimator(buildAnimator: InfiniteAnimatorManager.Builder.() -> Unit): InfiniteAnimatorManager {
        val animatorBuilder = InfiniteAnimatorManager.Builder()
        buildAnimator(animatorBuilder)
        val infiniteAnimatorManager = animatorBuilder.build()
        managers.add(infiniteAnimatorManager)
        return infiniteAnimatorManager
    }


    /**
     * Stop and clear all InfiniteAnimatorManager
     */
    fun clearAnimation() {
        managers.forEach { it.stopAnimation() }
        // Cleared after stopping, so later index calls do nothing until new managers are created.
        managers.clear()
    }

    /**
     * Pause all animation managers
     */
    fun pauseAnimation() {
        managers.forEach { it.pauseAnimation() }
    }

    /**
     * When the animation manager of a certain index needs to be paused
     */
    fun pauseAnimation(index: Int) {
        // An out-of-range index is ignored rather than throwing.
        managers.getOrNull(index)?.pauseAnimation()
    }

    /**
     * Resume all animation managers
     */
    fun resumeAnimation() {
        managers.forEach { it.resumeAnimation() }
    }

    /**
     * When the animation manager of a certain index needs to be resumed
     */
    fun resumeAnimation(index: Int) {
        managers.getOrNull(index)?.resumeAnimation()
    }

    /**
     * Bind every animation manager to the given lifecycle owner
     */
    fun bindLifecycle(lifecycleOwner: LifecycleOwner? = null) {
        // Only managers created so far are bound; later ones are not.
        managers.forEach { it.bindLifecycle(lifecycleOwner) }
    }

}
