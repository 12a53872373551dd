/*
 * Flies the letter card onto the current round's slot, then either prepares the next round or
 * submits the results and shows the settlement dialog. The slot is taken from letterGroupList at
 * correctTimes before the animation starts. correctTimes is only advanced in the end listener,
 * which then picks a branch by comparing it with mData.round.size.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import com.evdanix.module_library.flutter.toFlutterPage
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.utils.BitmapUtil
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.have_a_exam_level2.view.ReadActivity

class CardFlyAnimation(private val activity: Level2HaveSpellActivity) : () -> Unit {
    override fun invoke() {
        val dstCard = activity.letterGroupList[activity.correctTimes]
        // 卡片飞向目标卡位的动画
        val letterCard = activity.findViewById<WordCardView>(R.id.letter_card)
        letterCard.let {
            // The pivot sits at the top-left corner so scaling keeps that corner fixed, which lets
            // the translation line it up with the slot's top-left corner.
            it.pivotX = 0f
            it.pivotY = 0f
            // The offset is the difference in left positions. For example, a slot left of 600 and
            // a card left of 200 give a translation of 400 px.
            val tX = ObjectAnimator.ofFloat(it, "translationX", 0f, (dstCard.left - it.left).toFloat())
            val tY = ObjectAnimator.ofFloat(it, "translationY", 0f, (dstCard.top - it.top).toFloat())
            // The scale factor is slot size over card size. For example, a 300 px card flying to a
            // 150 px slot ends at scale 0.5; toFloat keeps the division from truncating to an
            // integer.
            val tScaleX = ObjectAnimator.ofFloat(it, "scaleX", 1f, (dstCard.width.toFloat() / it.width))
            val tScaleY = ObjectAnimator.ofFloat(it, "scaleY", 1f, (dstCard.height.toFloat() / it.height))
            val animSet = AnimatorSet()
            animSet.playTogether(tX, tY, tScaleX, tScaleY)
            animSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                    activity.loopManager.playAudio(activity.audioPlayerHelper) { playRawResource(R.raw.phs_picture_park_practice_card_arrive) }
                    activity.correctTimes++
                    if (activity.correctTimes < activity.mData.round.size) {
                        //如果还没有完成
                        val newBitmap = BitmapUtil.decodeSampledBitmap(dstCard,
                            R.mipmap.phs_picture_park_practice_card_bg)
                        dstCard.background = BitmapDrawable(it.resources, newBitmap)
                        dstCard.visibility = View.VISIBLE
            
                        // Re-enables taps and points the looping prompt at the next round's
                        // correctWordUrl, restarting it after 500 ms.
                        activity.isScreenClickable = true
                        activity.loopPrompt.setAudios(activity.mData.round[activity.correctTimes].correctWordUrl)
                        activity.loopPrompt.start(500L)
                        // If isScreenLockedAndCache returns true, showLettersAndWord is not run
                        // here.
                        if (!activity.isScreenLockedAndCache(activity.showLettersAndWord)){
                            activity.showLettersAndWord.run()
                        }
                    } else {
                        // 显示结算页面
                        activity.submitStudyInfo(
                            unitId = activity.mData.unitId,
                            openMouthCount = 0,
                            starCount = activity.countStar(activity.mData.maxStar),
                            mark = 0
                        ) {index->
                            val next = it.resources.getString(R.string.phs_next_chapter)
                            // The dialog action picks the next exercise by roundCount. A value of
                            // 2 opens ReadActivity, and 3 opens the Flutter page PhonicsFindCard
                            // with From and level extras. Any other value opens nothing, and the
                            // activity finishes in every case.
                            activity.showPlayScoreSettlementDialog(index, {
                                when (activity.roundCount) {
                                    2 -> {
                                        ReadActivity.start(activity,activity.fromName,activity.roundCount)
                                    }
                                    3 -> {
                                        val from = activity.fromName
                                        val level = activity.roundCount
                                        val context = it.context
                                        val bundle = Bundle().apply {
                                            putString("From", from)
                                            putInt("level", level)
                                        }
                                        toFlutterPage("PhonicsFindCard", context, bundle)
                                    }
                                }
                                activity.finish()
                            },nextText = next )
                        }
            
                    }
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }
            })
            // All four animators run together for 1000 ms, so the card lands and reaches the slot
            // size at the same moment.
            animSet.duration = 1000
            activity.loopManager.startAnimation(animSet)
        }
    }
}
