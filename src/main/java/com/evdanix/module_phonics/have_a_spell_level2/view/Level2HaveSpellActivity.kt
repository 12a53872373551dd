package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.delayTask
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2SpellData
import com.evdanix.module_phonics.have_a_spell_level2.model.SpellModel
import kotlinx.android.synthetic.main.phs_level2_spell.*

class Level2HaveSpellActivity : BaseLevel2HaveSpellActivity<SpellModel>() {

    // Shrinks show_card onto the small card and fades the shadow out.
    private class CardToSmallAnimation(private val activity: Level2HaveSpellActivity, private val smallCard: View) : () -> Unit {
        override fun invoke() {
            // Pivot at the top-left so scaling shrinks toward the same corner the translation aims
            // for. A centred pivot would leave the card offset from the small card.
            activity.show_card.pivotX = 0f
            activity.show_card.pivotY = 0f
            val targetWidth = smallCard.width
            // Ratio of the small card to show_card, e.g. 100 / 400 gives 0.25. show_card must be
            // laid out, since a width of 0 makes the scale infinite.
            val scaleX = targetWidth / activity.show_card.width.toFloat()
            val targetHeight = smallCard.height
            val scaleY = targetHeight / activity.show_card.height.toFloat()
            // Offsets are differences of layout positions, e.g. a small card at left 40 and
            // show_card at left 200 gives -160.
            val translationX = smallCard.left - activity.show_card.left
            val translationY = smallCard.top - activity.show_card.top
            val animator = AnimatorSet()
            val translationXAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationX", 0f, translationX.toFloat())
            val translationYAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationY", 0f, translationY.toFloat())
            val translationScaleDown = ObjectAnimator.ofFloat(activity.show_card, "scaleX", 1f, scaleX)
            val translationScaleUp = ObjectAnimator.ofFloat(activity.show_card, "scaleY", 1f, scaleY)
            val translationShadowHidden = ObjectAnimator.ofFloat(activity.show_shadow, "alpha", 1f, 0f)
            animator.playTogether(translationXAnimation, translationYAnimation, translationScaleDown, translationScaleUp, translationShadowHidden)
            animator.duration = 500
            // Only the pivot is restored at the end. Translation and scale stay, so show_card
            // remains drawn over the small card until something resets them.
            animator.doOnEnd(ShowCardResetAction(this))
            activity.loopManager.addAnimator(animator)
        }

        private class ShowCardResetAction(private val owner: CardToSmallAnimation) : (Animator) -> Unit {
            override fun invoke(it: Animator) {
                // Put the pivot back to the centre so later scale or flip animations act around
                // the middle.
                owner.activity.show_card.pivotX = (owner.activity.show_card.width / 2).toFloat()
                owner.activity.show_card.pivotY = (owner.activity.show_card.height / 2).toFloat()
            }
        }

    }

    // Grows the card from the small card back to full size and fades the shadow in.
    private class CardFromSmallAnimation(private val card: WordCardView, private val activity: Level2HaveSpellActivity, private val data: Level2SpellData, private val smallCard: View, private val index: Int) : () -> Unit {
        override fun invoke() {
            card.pivotX = 0f
            card.pivotY = 0f
            val translationX = smallCard.left - card.left
            val translationY = smallCard.top - card.top
            val animator = AnimatorSet()
            val translationXAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationX", translationX.toFloat(), 0f)
            val translationYAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationY", translationY.toFloat(), 0f)
            // Starts from the card's current scale rather than 0, so the growth continues from
            // wherever the card was left.
            val scaleX = ObjectAnimator.ofFloat(activity.show_card, "scaleX", card.scaleX, 1f)
            val scaleY = ObjectAnimator.ofFloat(activity.show_card, "scaleY", card.scaleY, 1f)
            val showShadowAlpha = ObjectAnimator.ofFloat(activity.show_shadow, "alpha", 0f, 1f)
            animator.playTogether(translationXAnimation, translationYAnimation, scaleX, scaleY, showShadowAlpha)
            animator.duration = 500
            animator.doOnEnd(CardFromSmallAnimationEnd(this))
            activity.loopManager.addAnimator(animator)
        }

        private class CardFromSmallAnimationEnd(private val owner: CardFromSmallAnimation) : (Animator) -> Unit {
            override fun invoke(it: Animator) {
                // Re-centre the pivot before the flip, which runs around the card's centre.
                owner.card.pivotX = (owner.card.width / 2).toFloat()
                owner.card.pivotY = (owner.card.height / 2).toFloat()
                // Plays the teaching audio 200 ms later, bound to the activity's lifecycle.
                ObservableNone().delayTask(owner.activity, 200, PlayTeachAudio(this))
                owner.activity.loopManager.addAnimator(owner.card.flipAnimator(end = OnCardFinished(this)))
            }

            private class PlayTeachAudio(private val owner: CardFromSmallAnimationEnd) : () -> Unit {
                override fun invoke() {
                    owner.owner.activity.loopManager.playAudio(owner.owner.activity.audioPlayerHelper, urlGenerator = PlayTeachUrl(this))
                }

                private class PlayTeachUrl(private val owner: PlayTeachAudio) : (QueuedMediaPlayer) -> Unit {
                    override fun invoke(helper: QueuedMediaPlayer) {
                        helper.setUrl(owner.owner.owner.data.teachUrl)
                    }
                }
            }

            /**
             * Runs only when the flip ends and reports this card's index to the activity.
             */
            private class OnCardFinished(private val owner: CardFromSmallAnimationEnd) : () -> Unit {
                override fun invoke() {
                    owner.owner.activity.onGotCardShown(owner.owner.index)
                }

            }
        }
    }

    // Tells the base activity which model class to create and which layout to inflate.
    override fun setModel(): DoAttach<SpellModel> {
        return SpellModelAttach()
    }

    private class SpellModelAttach : DoAttach<SpellModel> {
        override fun getModelClass(): Class<out SpellModel> {
            return SpellModel::class.java
        }

        override fun getRootLayoutId(): Int {
            return R.layout.phs_level2_spell
        }
    }
}
