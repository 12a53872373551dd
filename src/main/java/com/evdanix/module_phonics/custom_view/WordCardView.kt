/*
 * Shows a word card that either faces front (an image, an animated word and an optional voice
 * icon) or shows its background image, and turns between the two with rotationY animators. The
 * card state field decides which faces are visible and which direction getCardRotationAnimation
 * builds. The flip sets change visibility at their 90-degree midpoint, when the card is edge-on,
 * and set the state only near or at the end. Callers receive the animators and must start them,
 * and onDetachedFromWindow cancels the stored flip. Word, line and voice work is handed to child
 * views looked up by id in the inflated layout.
 */
package com.evdanix.module_phonics.custom_view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.anim.FrameAnimationView
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_phonics.R

/**
 * view of one word card which included card's background and letters
 */

class WordCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Changed only by setToFront, setToBackground and the end listeners of the flip animators. It
     * decides whether setAnimationType and setWord make their views visible.
     */
    private var mCardState: CardState = CardState.FRONT
    // flag of playing animation
    private var isPlaying = false
    /**
     * Assigned only when setCardImage gets a gray path. While it is null, startCardTransition does
     * nothing.
     */
    private var transitionDrawable: TransitionDrawable? = null
    /**
     * Rebuilt on each getCardRotationAnimation call and kept so that onDetachedFromWindow can
     * cancel the latest flip.
     */
    private var cardRotationAnimatorSet: AnimatorSet? = null

    init {
        // The layout is inflated into this FrameLayout, so every findViewById below finds one of
        // its children.
        LayoutInflater.from(context).inflate(R.layout.phs_view_word_card, this)
        // double the camera distance used for the rotation
        cameraDistance *= 2
    }

    /**
     * Switches faces at once, with no animation. Unlike the flip, it leaves the voice icon's
     * visibility as it is.
     */
    fun setToFront() {
        findViewById<AppCompatImageView>(R.id.word_card_background).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.VISIBLE
        findViewById<AnimationWordView>(R.id.animation_word).visibility = View.VISIBLE
        mCardState = CardState.FRONT
        findViewById<AnimationWordView>(R.id.animation_word).reset()
    }

    /**
     * Instant counterpart of the front-to-background flip. Because the state becomes BACKGROUND
     * here, the next getCardRotationAnimation builds the flip back to the front.
     */
    fun setToBackground() {
        findViewById<AppCompatImageView>(R.id.word_card_background).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.GONE
        findViewById<AnimationWordView>(R.id.animation_word).showWordAndDismissLine()
        findViewById<AnimationWordView>(R.id.animation_word).visibility = View.GONE
        mCardState = CardState.BACKGROUND
    }

    /**
     * Type 2 is the only type with the voice icon. It is made visible only while the card faces
     * front, but it is started in either state. Any other type hides the icon without calling
     * reset on it.
     */
    fun setAnimationType(animationType: Int) {
        findViewById<AnimationWordView>(R.id.animation_word).setAnimationType(animationType)
        if (animationType == 2) {
            if (mCardState == CardState.FRONT) {
                findViewById<FrameAnimationView>(R.id.animation_voice).visibility = View.VISIBLE
            }
            findViewById<FrameAnimationView>(R.id.animation_voice).start()
        } else {
            findViewById<FrameAnimationView>(R.id.animation_voice).visibility = View.GONE
        }
    }

    /**
     * copy card of front and word in card and initial card
     * @param context context
     */
    fun copyCardView(context: Context): WordCardView {
        // The copy starts in the FRONT state, so copying a type 2 card makes the copy's voice icon
        // visible.
        val copiedCard = WordCardView(context)
        copiedCard.setAnimationType(findViewById<AnimationWordView>(R.id.animation_word).getAnimationType())
        val word = findViewById<AnimationWordView>(R.id.animation_word).getWord()
        // getWord must return at least two entries, the letter and then its pinyin, in the order
        // setWord takes them.
        copiedCard.setWord(word[0], word[1])
        // get bitmap of card from image view
        val originView = findViewById<AppCompatImageView>(R.id.word_card_front)
        // The copy gets a snapshot of the front image as it is drawn now, not the path or the
        // transition drawable. Bitmap.createBitmap throws for a zero width or height, so this card
        // must already be laid out. For example, a 200x300 front view gives a 200x300 ARGB_8888
        // bitmap of 240,000 bytes.
        val cardBitmap = Bitmap.createBitmap(
            originView.width,
            originView.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(cardBitmap)
        // Only the front image view is drawn. The word and voice views on the copy come from
        // setAnimationType and setWord instead.
        originView.draw(canvas)
        copiedCard.setCardImage(cardBitmap)
        return copiedCard
    }

    // set image with bitmap to card view
    private fun setCardImage(bitmap: Bitmap) {
        findViewById<AppCompatImageView>(R.id.word_card_front).setImageBitmap(bitmap)
    }

    fun setCardImage(imgPath: String, grayImgPath: String = "") {
        // With no gray path, the full image is shown alone and transitionDrawable keeps its old
        // value. With a gray path, the TransitionDrawable starts on the gray layer.
        // BitmapFactory.decodeFile returns null for a file it cannot decode.
        if (grayImgPath.isEmpty()) {
            val imgBitmap = BitmapFactory.decodeFile(imgPath, null)
            findViewById<AppCompatImageView>(R.id.word_card_front).setImageBitmap(imgBitmap)
        } else {
            val grayDrawable =
                BitmapDrawable(resources, BitmapFactory.decodeFile(grayImgPath, null))
            val largeDrawable =
                BitmapDrawable(resources, BitmapFactory.decodeFile(imgPath, null))
            transitionDrawable = TransitionDrawable(arrayOf(grayDrawable, largeDrawable))
            findViewById<AppCompatImageView>(R.id.word_card_front).setImageDrawable(
                transitionDrawable
            )
        }
    }

    /**
     * Targets the same front image view as setCardImage.
     */
    fun setCardUrl(url: String) {
        GlideUtil.loadImage(context, findViewById<AppCompatImageView>(R.id.word_card_front), url)
    }

    /**
     * The duration is in milliseconds, as TransitionDrawable takes it. For example, 500 fades from
     * the gray layer to the full image over half a second.
     */
    fun startCardTransition(duration: Int) {
        transitionDrawable?.startTransition(duration)
    }

    // set letter
    fun setWord(letter: String, letterPinyin: String) {
        // The word view is made visible only when the card faces front. On the background side,
        // its visibility is left for a flip to change.
        if (mCardState == CardState.FRONT) {
            findViewById<AnimationWordView>(R.id.animation_word).visibility = View.VISIBLE
        }
        findViewById<AnimationWordView>(R.id.animation_word).setWord(
            letter,
            letterPinyin
        )
    }

    /**
     * start the dismiss animation of the card word
     * @param type line type to dismiss
     */
    fun startLineDismissAnimation(type: AnimationWordView.LineType) {
        findViewById<AnimationWordView>(R.id.animation_word).startLineDismissAnimation(type)
    }

    /**
     * get word and guiding line animation of card
     * @param durations optional durations passed to the word animation
     */
    fun getWordAnimation(
        durations: LongArray? = null,
        endCallback: () -> Unit = {}
    ): Animator {
        // The callee takes the callback before the durations. The returned animator is not started
        // here.
        return findViewById<AnimationWordView>(R.id.animation_word).getWordAnimation(
            endCallback,
            durations
        )
    }

    /**
     * reset the animated letter and guiding line to initial states
     */
    fun resetWordAnimation() {
        findViewById<AnimationWordView>(R.id.animation_word).reset()
    }

    /**
     * play voice animation
     */
    fun playVoiceAnimation() {
        findViewById<FrameAnimationView>(R.id.animation_voice).start()
    }

    /**
     * pause voice animation
     */
    fun pauseVoiceAnimation() {
        // Pausing calls reset on the frame animation, and playVoiceAnimation calls start on it
        // again.
        findViewById<FrameAnimationView>(R.id.animation_voice).reset()
    }

    /**
     * get the letter view
     */
    fun getLetterView(type: AnimationWordView.LineType): View {
        return findViewById<AnimationWordView>(R.id.animation_word).getLetterView(type)
    }

    /**
     * flip over card view
     */
    fun getCardRotationAnimation(animationEnd: () -> Unit = {}): Animator {
        // isPlaying is set as soon as the set is built, before any caller starts it. The set's end
        // listener clears it.
        isPlaying = true
        // The direction comes from the state at call time. The state changes only when the set
        // ends, so two calls before that both build the same direction, and each replaces
        // cardRotationAnimatorSet.
        when (mCardState) {
            CardState.FRONT -> {
                switchToBackground(animationEnd)
            }
            CardState.BACKGROUND -> {
                switchToFront(animationEnd)
            }
        }
        // Both branches assign cardRotationAnimatorSet, so the empty fallback set is not reached
        // from here.
        return cardRotationAnimatorSet ?: AnimatorSet()
    }

    /**
     * Builds a three-step flip that ends on the front face. It does not touch
     * cardRotationAnimatorSet or the state toggle. Without reverse, the angles run 0 to -90, then
     * 90 to -90, then 90 to 0. With reverse, they run 0 to 90, then -90 to 90, then -90 to 0.
     */
    fun flipOver(reverse: Boolean = false): AnimatorSet {
        val flipOverAnimatorSet = AnimatorSet()
        val rotationY =
            ObjectAnimator.ofFloat(this, "rotationY", 0f, if (reverse) 90f else -90f)

        rotationY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // At the first edge-on point, the background image takes this card's own
                // visibility and the front views are hidden.
                findViewById<AppCompatImageView>(R.id.word_card_background).visibility =
                    visibility
                findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.GONE
                findViewById<AnimationWordView>(R.id.animation_word).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        // The middle step is a half turn through the background side. With reverse false it runs
        // from 90 to -90, so the card passes face-on at 0 while the background image is shown.
        val rotationY1 = ObjectAnimator.ofFloat(
            this, "rotationY", if (reverse) -90f else 90f, if (reverse) 90f else -90f
        )

        rotationY1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<AppCompatImageView>(R.id.word_card_background).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.VISIBLE
                findViewById<AnimationWordView>(R.id.animation_word).visibility = View.VISIBLE
                // The front face is shown now, so the state names it before the voice icon is set.
                mCardState = CardState.FRONT
                // Because the state is already FRONT, type 2 here makes the voice icon visible and
                // starts it, whatever type the word view had before.
                setAnimationType(2)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        val rotationY2 =
            ObjectAnimator.ofFloat(this, "rotationY", if (reverse) -90f else 90f, 0f)

        // The steps run in order: rotationY, then rotationY1, then rotationY2.
        flipOverAnimatorSet.play(rotationY1).before(rotationY2).after(rotationY)
        // AnimatorSet applies this duration to each child, so each of the three steps takes 166
        // ms, about 498 ms in all.
        flipOverAnimatorSet.duration = 166
        flipOverAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                // Puts the card back at rotationY 0 and clears isPlaying. The state is not toggled
                // here because rotationY1 already set FRONT.
                this@WordCardView.rotationY = 0f
                isPlaying = false
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationRepeat(animation: Animator?) {}

        })
        return flipOverAnimatorSet
    }

    /**
     * card flip from front to background
     */
    private fun switchToBackground(animationEnd: () -> Unit) {
        // Replaces any earlier stored set. The new set is only built here, not started.
        cardRotationAnimatorSet = AnimatorSet()
        val rotationY =
            ObjectAnimator.ofFloat(this, "rotationY", 0f, -90f)

        rotationY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<AppCompatImageView>(R.id.word_card_background).visibility =
                    visibility
                findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.GONE
                findViewById<AnimationWordView>(R.id.animation_word).visibility = View.GONE
                // hide voice animation when the card turns to background
                if (findViewById<AnimationWordView>(R.id.animation_word).getAnimationType() == 2) {
                    findViewById<FrameAnimationView>(R.id.animation_voice).visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        // -270 is the same orientation as 90, and -360 the same as 0. So the card keeps turning in
        // the negative direction and comes back face-on with the background showing. The end
        // listener then sets rotationY to 0, the same pose as -360, so later animations start from
        // 0.
        val rotationY1 = ObjectAnimator.ofFloat(this, "rotationY", -270f, -360f)
        cardRotationAnimatorSet?.apply {
            play(rotationY).before(rotationY1)
            // This applies to each child: 300 ms per half, 600 ms for the whole flip.
            duration = 300
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    this@WordCardView.rotationY = 0f
                    // animationEnd runs before isPlaying and the state change, so inside it the
                    // state still reads FRONT.
                    animationEnd()
                    isPlaying = false
                    // CardState.not turns FRONT into BACKGROUND.
                    mCardState = !mCardState
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
    }

    /**
     * card flip from background to front
     */
    private fun switchToFront(animationEnd: () -> Unit) {
        cardRotationAnimatorSet = AnimatorSet()
        // Mirrors switchToBackground. The first half turns positive to 90, and the second half
        // starts at -90, so the card keeps turning the same way and ends exactly at 0.
        val rotationY =
            ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f)

        rotationY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // show voice animation for animation type 2
                if (findViewById<AnimationWordView>(R.id.animation_word).getAnimationType() == 2) {
                    findViewById<FrameAnimationView>(R.id.animation_voice).visibility = View.VISIBLE
                }
                findViewById<AppCompatImageView>(R.id.word_card_background).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.word_card_front).visibility = View.VISIBLE
                findViewById<AnimationWordView>(R.id.animation_word).visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        // Played after the first half, so the face swap in the first half's end listener happens
        // while the card is edge-on.
        val rotationY1 = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f)
        cardRotationAnimatorSet?.apply {
            play(rotationY).before(rotationY1)
            duration = 300
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator?) {}

                override fun onAnimationEnd(animation: Animator?) {
                    // As in switchToBackground, animationEnd sees the old state, here BACKGROUND,
                    // before it is toggled to FRONT.
                    animationEnd()
                    isPlaying = false
                    mCardState = !mCardState
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancel flip over animator and release its listeners
        cardRotationAnimatorSet?.apply {
            // removeAllListeners() runs before cancel(), so the end listener does not fire for a
            // flip that never finished.
            removeAllListeners()
            cancel()
            // Each child's listeners are removed before it is cancelled as well, so the midpoint
            // visibility changes do not run either. With no end listener left, the state keeps its
            // value from before the flip and isPlaying stays true.
            childAnimations.forEach {
                it.removeAllListeners()
                it.cancel()
            }
        }
    }

    /**
     * Two singleton states. The not operator lets the flip end listeners toggle with !mCardState.
     */
    private sealed class CardState {
        object FRONT : CardState()
        object BACKGROUND : CardState()

        operator fun not(): CardState = if (this is FRONT) {
            BACKGROUND
        } else {
            FRONT
        }
    }

    /**
     * The click listener reads the property at click time, so the latest callback is the one that
     * runs. Setting null leaves a listener in place that does nothing.
     */
    var speakerClickCallback: (() -> Unit)? = null
        set(value) {
            field = value
            findViewById<FrameAnimationView>(R.id.animation_voice).setOnClickListener {
                speakerClickCallback?.invoke()
            }
        }
}
