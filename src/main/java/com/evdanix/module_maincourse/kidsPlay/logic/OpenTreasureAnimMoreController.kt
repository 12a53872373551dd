/*
 * Fades a box and a character out over a dimming layer, then fades a Lottie treasure view in while
 * sliding it up into place, and starts its playback. takeTreasureAndScale builds every animator
 * into the one shared allSet, attaches two listeners that show the treasure view and hide the
 * other two views, and starts the set. release clears those listeners from the set and from its
 * children.
 */
package com.evdanix.module_maincourse.kidsPlay.logic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.evdanix.module_library.widget.SimpleLottieAnimationView

class OpenTreasureAnimMoreController(openTreasureView: SimpleLottieAnimationView, treasureView: View? = null, treasureTextView: View? = null, mListener: OpenTreasureAnimListener) : OpenTreasureAnimController(openTreasureView, treasureView, treasureTextView, mListener) {
    private val allSet: AnimatorSet = AnimatorSet()

    fun takeTreasureAndScale(box: View, tony: View, openTreasureLayer: View) {

        //------第一段(透明度动画)------
        // 1 背景alpha
        val openTreasureLayerAnim = ObjectAnimator.ofFloat(openTreasureLayer, "alpha", 0f, 0.4f)
        // 2 箱子消失
        val boxAnim = ObjectAnimator.ofFloat(box, "alpha", 1f, 0f)
        // 3 tony消失
        val tonyAnim = ObjectAnimator.ofFloat(tony, "alpha", 1f, 0f)
        // 4 统一aniView的alpha值
        val openTreasureViewAnim = ObjectAnimator.ofFloat(openTreasureView, "alpha", 0f, 1f)
        //------第二段(平移动画)------
        // 5 将aniView从底部移到居中位置
        val aniViewTransY = ObjectAnimator.ofFloat(openTreasureView, "TranslationY", openTreasureView.height.toFloat(), 0f)

        //配置动画顺序
        allSet.interpolator = DecelerateInterpolator()
        // The three fades start together, and both treasure-view animators wait until they end and
        // then run together. The 1500 ms set below applies to each child, so the whole sequence
        // lasts about 3000 ms.
        allSet.play(openTreasureLayerAnim).with(boxAnim).with(tonyAnim).before(openTreasureViewAnim).before(aniViewTransY)
        allSet.duration = 1500

        openTreasureViewAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                // The view is made visible only when its fade-in starts, so it stays hidden during
                // the first phase.
                openTreasureView.visibility = View.VISIBLE
                openTreasureView.progress = 0.01f
            }
        })

        allSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                tony.visibility = View.GONE
                box.visibility = View.GONE
                openTreasureView.playAnimation()
            }
        })
        allSet.start()
    }

    override fun release() {
        super.release()
        allSet.removeAllListeners()
        // Children are cleared as well, because the start listener sits on openTreasureViewAnim
        // rather than on the set.
        allSet.childAnimations.forEach {
            it.removeAllListeners()
        }
    }


}
