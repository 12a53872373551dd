/*
 * Pulls a box aside along an arc, then shrinks both the box and a character and moves them onto
 * two target views inside a layout while a dimming layer fades in, and finally starts a Lottie
 * treasure view. takeTreasureAndScale reads the current sizes and positions of every view it gets,
 * so it must run after layout. It builds both phases into the shared allSet. release removes the
 * end listener from that set.
 */
package com.evdanix.module_maincourse.kidsPlay.logic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.evdanix.module_library.widget.SimpleLottieAnimationView

class OpenTreasureAnimNormalController(openTreasureView: SimpleLottieAnimationView, treasureView: View? = null, treasureTextView: View? = null, mListener: OpenTreasureAnimListener) : OpenTreasureAnimController(openTreasureView, treasureView, treasureTextView, mListener) {
    private val allSet: AnimatorSet = AnimatorSet()

    fun takeTreasureAndScale(box: View, tony: View, boxEnd: View, tonyEnd: View, openTreasureLayout: View, openTreasureLayer: View) {
        //1 伸手拿箱子动画(单独执行)
        val s = box.width
        // Example: for a box 200 px wide, X slides to -210 px while the Y animator lifts the box
        // to -80 px and back to 0, which traces an arc.
        val boxXAnim = ObjectAnimator.ofFloat(box, "TranslationX", 0f, -1.05f * s)
        val boxYAnim = ObjectAnimator.ofFloat(box, "TranslationY", 0f, -0.4f * s, 0f)
        boxYAnim.interpolator = AccelerateDecelerateInterpolator()
        val takeAtBoxSet = AnimatorSet()
        //批量动画
        takeAtBoxSet.play(boxXAnim).with(boxYAnim)
        takeAtBoxSet.duration = 1600

        //2 1)箱子缩放动画 2)谭尼缩放动画 3)箱子平移动画 4)谭尼平移动画 5)背景遮罩透明度动画
        //2.1.1)箱子缩放
        var boxScaleX = boxEnd.width.toFloat() / box.width.toFloat()
        // Each scale is the target size over the current size; for example, a 100 px target for a
        // 200 px box gives 0.5. The source views need a nonzero size here.
        var boxScaleY = boxEnd.height.toFloat() / box.height.toFloat()
        val boxScaleXAnim = ObjectAnimator.ofFloat(box, "scaleX", 1f, boxScaleX)
        val boxScaleYAnim = ObjectAnimator.ofFloat(box, "scaleY", 1f, boxScaleY)
        //2.1.2)谭尼缩放
        var tonyScaleX = tonyEnd.width.toFloat() / tony.width.toFloat()
        var tonyScaleY = tonyEnd.height.toFloat() / tony.height.toFloat()
        val tonyScaleXAnim = ObjectAnimator.ofFloat(tony, "scaleX", 1f, tonyScaleX)
        val tonyScaleYAnim = ObjectAnimator.ofFloat(tony, "scaleY", 1f, tonyScaleY)
        //2.2.1)箱子平移
        box.pivotX = 0f
        tony.pivotX = 0f
        box.pivotY = 0f
        tony.pivotY = 0f
        //计算箱子平移到终点位置的距离
        var boxTranX = (openTreasureLayout.left + boxEnd.left).toFloat() - box.left
        var boxTranY = (openTreasureLayout.top + boxEnd.top).toFloat() - box.top
        // X starts at -1.05 * s, where the first phase left the box, and Y starts at 0, where the
        // arc ended, so the motion continues without a jump.
        val boxTranXAnim = ObjectAnimator.ofFloat(box, "TranslationX", -1.05f * s, boxTranX)
        val boxTranYAnim = ObjectAnimator.ofFloat(box, "TranslationY", 0f, boxTranY)
        //2.2.2)谭尼平移
        //计算tony平移到终点位置的距离
        var tonyTranX = (openTreasureLayout.left + tonyEnd.left).toFloat() - tony.left
        var tonyTranY = (openTreasureLayout.top + tonyEnd.top).toFloat() - tony.top
        val tonyTranXAnim = ObjectAnimator.ofFloat(tony, "TranslationX", 0f, tonyTranX)
        val tonyTranYAnim = ObjectAnimator.ofFloat(tony, "TranslationY", 0f, tonyTranY)
        //2.3 背景遮罩alpha
        val openTreasureLayerAnim = ObjectAnimator.ofFloat(openTreasureLayer, "alpha", 0f, 0.4f)
        //配置第二组动画：缩放、平移及背景遮罩
        val boxAndTonyFilnalSet = AnimatorSet()
        // All nine animators start together, so the box and the character shrink and travel while
        // the mask darkens.
        boxAndTonyFilnalSet.play(boxScaleXAnim).with(boxScaleYAnim)
                .with(tonyScaleXAnim).with(tonyScaleYAnim)
                .with(tonyTranXAnim).with(tonyTranYAnim)
                .with(boxTranXAnim).with(boxTranYAnim)
                .with(openTreasureLayerAnim)
        // The duration set on each inner set applies to its children. The full sequence therefore
        // runs 1600 ms and then 1500 ms, 3100 ms in all.
        boxAndTonyFilnalSet.duration = 1500
        //---------------------------------------------------------
        //3 先取箱子，再缩放平移
        allSet.play(takeAtBoxSet).before(boxAndTonyFilnalSet)
        //---------------------------------------------------------

        //4 添加监听事件
        allSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The treasure view appears only after both phases finish, and the box and the
                // character are hidden in the same step that starts playback.
                openTreasureView.visibility = View.VISIBLE
                openTreasureView.progress = 0.01f
                tony.visibility = View.GONE
                box.visibility = View.GONE
                openTreasureView.playAnimation()
            }
        })

        allSet.start()
    }

    override fun release() {
        super.release()
        // Only the set's end listener is removed; the child animators here have no listeners of
        // their own.
        allSet.removeAllListeners()
    }
}
