/*
 * Clears the activity's animation-playing flag when an animation ends, then triggers the next
 * animation group.
 */
package com.evdanix.module_phonics.picture_park.view

// 动画结束回调
internal class AnimatorEndCallback(private val owner: AnimatorListenerFactory) : () -> Unit {
    override fun invoke() {
        // 动画播放完成
        setAnimatorPlaying(owner.activity, false)
        // 尝试播放下一组动画
        playNextAnim(owner.activity)
    }
}
