/*
 * Runs one spelling game screen. Each round shows a word card, three candidate first parts and
 * three candidate word families, and the child taps one circle on each side. Data arrives in
 * onResourceDataReady as mData, and showLettersAndWord lays out the round at index correctTimes.
 * isScreenClickable gates every tap: it is cleared while audio or animations run and set again in
 * their end callbacks. rightParts counts correct picks until both parts are found, and then the
 * word is read and the card collected. Tapping a filled slot shows an enlarged card with two
 * rotations, and the nested callable classes move show_card between a slot and full size.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Point
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.autoDispose
import com.evdanix.module_library.utils.extensions.delayTask
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.custom_view.AnimationWordView
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2SpellBean
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2SpellData
import com.evdanix.module_phonics.have_a_spell_level2.model.SpellModel
import java.util.Collections
import kotlinx.android.synthetic.main.phs_level2_spell.*

class Level2HaveSpellActivity : PhonicsBaseActivity<SpellModel>() {

    // the round (word card) being spelled; CardFlyAnimation moves it on once the card is collected
    var correctTimes = 0
    // Read-only alias of correctTimes, used as the index into mData.round wherever the current
    // round's data is needed.
    private val currentWord get() = correctTimes
    // parts of the current word chosen right (its left part and its word family)
    private var rightParts = 0
    // Frame ranges for the light Lottie, where x is the min frame and y the max frame passed to
    // setMinAndMaxFrame; chooseRight plays range 0, frames 0 to 11.
    private val lightPoints = listOf(Point(0, 11), Point(26, 56))
    // Input gate checked in onClick. It stays false until the intro audio ends, and each answer or
    // card tap clears it until its animation finishes.
    var isScreenClickable = false
    // Player for spoken audio (intro, word parts, whole word, teaching audio), always started
    // through the lifecycle manager's playAudio.
    private val audioPlayer by lazy { QueuedMediaPlayer(null) }
    // Separate player for the raw right/wrong sound effects, so an effect can play alongside the
    // word audio started in the same click.
    private val effectPlayer by lazy { QueuedMediaPlayer(null) }
    // Public accessors so the nested animation classes and other helpers can reach the activity's
    // players, managers, round data and card slots.
    val audioPlayerHelper get() = audioPlayer
    val loopManager get() = getAvLifecycleManager()
    val loopPrompt get() = getLoopPlayPrompt()
    val fromName get() = getFrom()
    val roundCount get() = getLevel()
    val letterGroupList get() = containerCards
    // Describes the resource data to load; onResourceDataReady casts the delivered data to
    // Level2SpellBean, matching the class named here.
    override fun getResourceInfo() = PhonicsResourceInfo(getFrom(), 8, "spell", Level2SpellBean::class.java)

    override fun doCreate() {

        // Only levels 2 and 3 change the background; any other level keeps the one from the
        // layout.
        if (getLevel() == 2) {
            have_spell_spell_bg.setBackgroundResource(R.mipmap.phs_level2_spell_bg)
        } else if (getLevel() == 3) {
            have_spell_spell_bg.setBackgroundResource(R.mipmap.phs_level3_spell_bg)
        }

        // The left-side lights play from a Lottie resource directory, while the right-side lights
        // below use an image swapped for a circle-light bitmap.
        letterLights.forEach {
            it.setCacheComposition(false)
            it.setResDir("phs_picture_park_circle_light")
        }
        letterEndLights.forEach {
            it.setCacheComposition(false)
            it.addBitmapAndPlay("image_0", BitmapFactory.decodeResource(resources, R.mipmap.phs_level2_spell_circle_light), false)
        }

        letter_card.setAnimationType(3)
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // Unchecked cast: delivering any other PhonicsResourceData type throws ClassCastException
        // here. Later reads of mData depend on this assignment.
        mData = data as Level2SpellBean
        initView()
        setOnClickListener(this, letter_card, letter_circle1, letter_circle2, letter_circle3, letter_circle4, letter_circle5, letter_circle6)
        // The six card slots share the same onClick, where their ids map to round indices 0 to 5.
        setOnClickListener(this, *containerCards.toTypedArray())
        // Taps stay ignored during the intro sound. Its end callback turns input on and starts
        // looping the current word's audio as the prompt.
        getAvLifecycleManager().playAudio(audioPlayer, endListener = {
            isScreenClickable = true
            loopPrompt.setAudios(mData.round[currentWord].correctWordUrl)
            loopPrompt.start(0)
        }, play = PlayCardLightSound)
    }

    private fun initView() {
        // Slots 5 and 6 are shown only for a six-round set; otherwise their visibility comes from
        // the layout.
        if (mData.round.size == 6) {
            card_container5.visibility = View.VISIBLE
            card_container6.visibility = View.VISIBLE
        }
        // Posted so the runnable runs after layout, when letter_card's width and height are known
        // for its centre pivot.
        letter_card.post(showLettersAndWord)

    }

    // Resets the word card and all six candidates for round correctTimes. Requires correctTimes to
    // be a valid index into mData.round.
    val showLettersAndWord = Runnable {
        val currentData = mData.round[currentWord]
        letter_card.apply {
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            // Centre pivot undoes any pivot left from the previous round's card animation.
            pivotX = width / 2f
            pivotY = height / 2f
            setToFront()
            setCardImage(currentData.colorPic, currentData.grayPic)
            setWord(currentData.getLeftCorrectWord(),
                currentData.getRightCorrectWordFamily())
        }
        // keep the correct word and two random wrong ones
        val leftRandom = currentData.getLeftWrongWord().split(",").toMutableList()
        // The trimming loop needs at least two comma-separated wrong entries: with fewer, the list
        // never reaches three items and keeps shrinking until first() throws on an empty list.
        leftRandom.add(currentData.getLeftCorrectWord())
        Collections.shuffle(leftRandom)
        // Trims to three while never dropping the correct word, provided it does not also appear
        // among the wrong entries. Example: wrong "b,c,d" plus correct "a" shuffles to [c,a,d,b];
        // c is removed from the front, leaving [a,d,b].
        while (leftRandom.size != 3) {
            if (leftRandom.first() == currentData.getLeftCorrectWord()) {
                leftRandom.removeAt(leftRandom.lastIndex)
            } else {
                leftRandom.removeAt(0)
            }
        }
        val rightRandom = currentData.getRightWrongWordFamily().split(",").toMutableList()
        rightRandom.add(currentData.getRightCorrectWordFamily())
        Collections.shuffle(rightRandom)
        while (rightRandom.size != 3) {
            if (rightRandom.first() == currentData.getRightCorrectWordFamily()) {
                rightRandom.removeAt(rightRandom.lastIndex)
            } else {
                rightRandom.removeAt(0)
            }
        }
        // The previous round faded and moved these views, so alpha and transforms are restored
        // before the new text is set. List index i is shown in letterViews[i].
        letterViews.forEachIndexed { index, textView ->
            textView.apply {
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
                text = leftRandom[index]

            }
        }
        letterEndViews.forEachIndexed { index, textView ->
            textView.apply {
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
                text = rightRandom[index]
            }
        }
        // The circles are scaled by the looping animators, so their scale is reset for the new
        // round.
        letterCircles.forEach {
            it.apply {
                scaleX = 1f
                scaleY = 1f
            }
        }

        letterEndCircles.forEach {

            it.apply {
                scaleX = 1f
                scaleY = 1f
            }
        }

        // Undoes playLetterLightLottie's frame clamp and rewinds the lights, also restoring alpha
        // that chooseError faded to 0.
        letterLights.forEach {
            it.apply {
                alpha = 1f
                setMinFrame(0)
                frame = 0
            }
        }
        letterEndLights.forEach {
            it.apply {
                alpha = 1f
                setMinFrame(0)
                frame = 0
            }
        }
        showLettersWithAnimation()
    }

    // Starts a looping 1.11x pulse on each letter together with its circle and light. The delay
    // only varies the duration, 2500 + delay % 500, giving 2700, 2900, 2600, 2800, 2500 and 2700
    // ms for the six letters so they drift apart.
    private fun showLettersWithAnimation() {
        var delay = 0L
        // Animators are created left 0 to 2, then right 3 to 5, the same order as the circle
        // indices that chooseRight and chooseError pass to pauseAnimation and resumeAnimation.
        repeat(letterViews.size) { index ->
            delay += 200L
            letterLoopFactory.getInfiniteAnimator {
                scaleXTo = 1.11f
                scaleYTo = 1.11f
                duration = 2500 + (delay % 500)
            }.startAnimation(letterViews[index], letterCircles[index], letterLights[index])
        }

        repeat(letterViews.size) { index ->
            delay += 200L
            letterLoopFactory.getInfiniteAnimator {
                scaleXTo = 1.11f
                scaleYTo = 1.11f
                duration = 2500 + (delay % 500)
            }.startAnimation(letterEndViews[index], letterEndCircles[index], letterEndLights[index])
        }
        // Ties the looping animators to the activity lifecycle before the letters and lights
        // become visible.
        letterLoopFactory.bindLifecycle(this)
        letterGroup.forEach {
            it.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // super.onClick runs first for every click; game handling needs both checkClickAccess and
        // isScreenClickable. letter_card has a listener but no branch here.
        if (!checkClickAccess() || !isScreenClickable)
            return
        when (v?.id) {
            R.id.container_card1 -> showGotCard(0)
            R.id.container_card2 -> showGotCard(1)
            R.id.container_card3 -> showGotCard(2)
            R.id.container_card4 -> showGotCard(3)
            R.id.container_card5 -> showGotCard(4)
            R.id.container_card6 -> showGotCard(5)
            // Circles 1 to 3 map to indices 0 to 2 on the left, and circles 4 to 6 to indices 3 to
            // 5 on the right.
            R.id.letter_circle1 -> clickCircle(0)
            R.id.letter_circle2 -> clickCircle(1)
            R.id.letter_circle3 -> clickCircle(2)
            R.id.letter_circle4 -> clickCircle(3)
            R.id.letter_circle5 -> clickCircle(4)
            R.id.letter_circle6 -> clickCircle(5)
        }
    }

    // Index i of letterViews, letterCircles and letterLights belong to the same left candidate;
    // the End lists do the same for the right side.
    private val letterViews by lazy {
        listOf(
            letter1,
            letter2,
            letter3)
    }
    private val letterEndViews by lazy {
        listOf(
            letter4,
            letter5,
            letter6)
    }
    private val letterCircles by lazy {
        listOf(
            letter_circle1,
            letter_circle2,
            letter_circle3)
    }
    private val letterEndCircles by lazy {
        listOf(
            letter_circle4,
            letter_circle5,
            letter_circle6)
    }

    private val letterLights by lazy {
        listOf(
            letter_bg1,
            letter_bg2,
            letter_bg3)
    }

    private val letterEndLights by lazy {
        listOf(
            letter_bg4,
            letter_bg5,
            letter_bg6)
    }

    // The views made visible together once the pulses start; the circles are not in this list.
    private val letterGroup by lazy {
        listOf<View>(
            letter1,
            letter_bg1,
            letter2,
            letter_bg2,
            letter3,
            letter_bg3,
            letter4,
            letter_bg4,
            letter5,
            letter_bg5,
            letter6,
            letter_bg6)
    }

    // Slot i shows round i, so onClick maps container_card(i+1) to showGotCard(i).
    private val containerCards by lazy {
        listOf(
            container_card1,
            container_card2,
            container_card3,
            container_card4,
            container_card5,
            container_card6)
    }

    // Index above 2 means the right side, and index % 3 is the position there. Example: index 4
    // checks letterEndViews[1] against the correct word family.
    private fun clickCircle(index: Int) {
        val currentData = mData.round[currentWord]
        val rightWord = if (index > 2) currentData.getRightCorrectWordFamily() else currentData.getLeftCorrectWord()
        val rightWordUrl = if (index > 2) currentData.rightCorrectWordFamilyUrl else currentData.leftCorrectWordUrl
        val leftLetter: TextView = if (index > 2) letterEndViews[index % 3] else letterViews[index % 3]
        val leftLight: View = if (index > 2) letterEndLights[index % 3] else letterLights[index % 3]
        // A letter or light at alpha 0 was already picked, right or wrong, so each candidate
        // answers once per round.
        if (leftLight.alpha == 0f || leftLetter.alpha == 0f)
            return
        if (leftLetter.visibility != View.VISIBLE)
            return
        // Compares the displayed text with the expected part. Both branches stop the prompt and
        // lock input until their animation callback unlocks it.
        if (rightWord == leftLetter.text) {
            isScreenClickable = false
            loopPrompt.stop()
            getAvLifecycleManager().playAudio(audioPlayer, play = {
                playPath(rightWordUrl)
            })
            effectPlayer.playRawResource(R.raw.phs_picture_park_practice_choose_right)
            chooseRight(index)
        } else {
            isScreenClickable = false
            loopPrompt.stop()
            // The wrong branch passes playAudio an empty block, so only the error effect sound is
            // heard.
            getAvLifecycleManager().playAudio(audioPlayer, play = {
            })
            effectPlayer.playRawResource(R.raw.phs_picture_park_practice_choose_error)
            chooseError(index)
        }
    }

    // Pauses this candidate's pulse and plays its light burst. When the burst ends, the letter
    // hides, and either the round completes or the prompt and input resume.
    private fun chooseRight(index: Int) {
        letterLoopFactory.pauseAnimation(index)
        // A found part is faded and then ignored by clickCircle, so a count of two means one
        // correct pick on each side.
        rightParts++
        val letterSet = if (index > 2) letterEndViews else letterViews
        val letterLightSet = if (index > 2) letterEndLights else letterLights
        val letter: TextView = letterSet[index % 3]
        val letterLight = letterLightSet[index % 3]
        playLetterLightLottie(0, letterLight) {
            letter.alpha = 0f
            // both parts of the word found: the card is read and collected
            if (rightParts == 2) {
                rightParts = 0
                readAndCollectCard()
            } else {
                loopPrompt.start()
                isScreenClickable = true
            }
        }
    }

    // Clamps the Lottie to the lightPoints range and runs it through the lifecycle manager. The
    // listener removes itself on end so listeners do not pile up across rounds and endListener
    // fires once. A cancel does not call endListener.
    private fun playLetterLightLottie(index: Int, lottieView: SimpleLottieAnimationView, endListener: () -> Unit = {}) {
        lottieView.setMinAndMaxFrame(lightPoints[index].x, lightPoints[index].y)
        lottieView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                lottieView.removeAnimatorListener(this)
                endListener()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        getAvLifecycleManager().startLottieAnimation(lottieView)
    }

    private fun mergeWord(letterView: View, type: AnimationWordView.LineType) {
        val targetView = letter_card.getLetterView(type)
        //目标
        val targetLocation = intArrayOf(0, 0)
        targetView.getLocationOnScreen(targetLocation)
        val startLocation = intArrayOf(0, 0)
        letterView.getLocationOnScreen(startLocation)

        letterView.pivotX = 0f
        letterView.pivotY = 0f
        letterView.animate()
            .translationX(((targetLocation[0] - startLocation[0]) + letterView.translationX))
            .translationY((targetLocation[1] - startLocation[1]) + letterView.translationY)
            .scaleX(targetView.width.toFloat() / letterView.width)
            .scaleY(targetView.height.toFloat() / letterView.height)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            .setUpdateListener {

            }
            .setDuration(800)
            .start()
    }

    // Reads the whole word, then immediately builds and invokes DelayedCollectCard with a
    // CardFlyAnimation for the collection step.
    private fun readAndCollectCard() {
        getAvLifecycleManager().playAudio(audioPlayer, play = {
            playPath(mData.round[currentWord].correctWordUrl)
        })
        DelayedCollectCard(this, CardFlyAnimation(this))()
    }

    // Created with the activity rather than lazily; it holds the looping animators addressed by
    // indices 0 to 5 and is reused every round.
    private val letterLoopFactory = InfiniteAnimatorFactory()

    // Shakes the wrong candidate and its light together, fades both out, and only then re-enables
    // the prompt and input.
    private fun chooseError(index: Int) {
        letterLoopFactory.pauseAnimation(index)
        val wordLetter = letterViews[0]
        // Shake distance is 20% of the first left letter's width for both sides. Example: a 100 px
        // letter swings to +20 px, then -20 px, then back to 0.
        val correctLength = wordLetter.width * 0.2f
        val rightLetter: TextView = if (index > 2) letterEndViews[index % 3] else letterViews[index % 3]
        val rightLight: View = if (index > 2) letterEndLights[index % 3] else letterLights[index % 3]
        val animator = ObjectAnimator.ofFloat(rightLetter, "translationX", 0f, correctLength, -correctLength, 0f)
        val animatorLight = ObjectAnimator.ofFloat(rightLight, "translationX", 0f, correctLength, -correctLength, 0f)
        // With repeatCount 3 each shake runs four times; the set's 100 ms duration applies to each
        // child, giving about 400 ms of shaking.
        animator.repeatCount = 3
        animatorLight.repeatCount = 3
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animatorLight)
        animatorSet.duration = 100
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The pulse resumes during the fade and is paused again when the light's fade
                // ends, leaving the faded candidate still.
                letterLoopFactory.resumeAnimation(index)
                rightLetter.animate().alpha(0f).setDuration(1000).setListener(null).start()
                rightLight.animate().alpha(0f).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        letterLoopFactory.pauseAnimation(index)
                        loopPrompt.start()
                        isScreenClickable = true
                    }
                }).start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        getAvLifecycleManager().startAnimation(animatorSet)
    }

    // Index is the round shown in that slot, not the current round. A hidden slot is ignored,
    // including the slot whose card is already enlarged.
    private fun showGotCard(index: Int) {
        val currData = mData.round[index]
        val card = containerCards[index]
        if (card.visibility != View.VISIBLE)
            return
        loopPrompt.stop()
        isScreenClickable = false
        card.visibility = View.INVISIBLE
        show_shadow.visibility = View.VISIBLE
        show_shadow.alpha = 0f
        show_card.apply {
            visibility = View.VISIBLE
            setCardImage(currData.colorPic)
            setWord(currData.getLeftCorrectWord(), currData.getRightCorrectWordFamily())
            setToBackground()
            // Shrinks show_card to the slot's size around its centre pivot and shifts it so the
            // centres meet. Example: show_card left 200, width 600 and slot left 50, width 120
            // give translationX 50 - 200 - 240 = -390, moving the centre from 500 to 110, the
            // slot's centre.
            scaleX = card.width.toFloat() / show_card.width
            scaleY = card.height.toFloat() / show_card.height
            translationX = card.left.toFloat() - left.toFloat() - ((width - card.width) / 2)
            translationY = (card.top - top - ((height - card.height) / 2)).toFloat()
        }
        getAvLifecycleManager().playAudio(audioPlayer, play = {

        })
        // First rotation; its end starts a second rotation in resetGotCard, which puts the screen
        // back.
        getAvLifecycleManager().startAnimation(show_card.getCardRotationAnimation {
            resetGotCard(index)
        })
    }

    // Runs the second rotation, then shows the slot again, hides show_card and the shadow, and
    // resumes the prompt and input.
    private fun resetGotCard(index: Int) {

        val card = containerCards[index]

        getAvLifecycleManager().playAudio(audioPlayer, play = {

        })
        getAvLifecycleManager().startAnimation(show_card.getCardRotationAnimation {
            card.visibility = View.VISIBLE
            show_card.visibility = View.INVISIBLE
            show_shadow.visibility = View.GONE
            loopPrompt.start()
            isScreenClickable = true
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both players are released here because they are created outside any lifecycle manager.
        audioPlayer.release()
        effectPlayer.release()
    }

    // Assigned in onResourceDataReady; any earlier read throws
    // UninitializedPropertyAccessException.
    lateinit var mData: Level2SpellBean

    // Re-exposes the base method as public with unchanged behaviour.
    public override fun isScreenLockedAndCache(run: Runnable): Boolean = super.isScreenLockedAndCache(run)

    // the shown card went back to its slot
    fun onGotCardShown(index: Int) {
        // Reached from OnCardFinished after a card grows back from its slot, so that path ends
        // with the same rotation and restore as a tapped slot.
        resetGotCard(index)
    }

    companion object {
        /**
         * Puts the source name under "from" and the level under "Level" as intent extras.
         */
        fun start(context: Context, from: String, level: Int) {
            context.startActivity(
                Intent(context, Level2HaveSpellActivity::class.java).apply {
                    putExtra("from", from)
                    putExtra("Level", level)
                })
        }
    }


    // Shrinks show_card onto the small card and fades the shadow out.
    private class CardToSmallAnimation(private val activity: Level2HaveSpellActivity, private val smallCard: View) : () -> Unit {
        /**
         * Top-left pivot makes the scale anchor at the corner, so translating by the left/top
         * difference lands show_card exactly on the slot. Example: slot 120 wide and show_card 600
         * wide scale to 0.2.
         */
        override fun invoke() {
            activity.show_card.pivotX = 0f
            activity.show_card.pivotY = 0f
            val targetWidth = smallCard.width
            val scaleX = targetWidth / activity.show_card.width.toFloat()
            val targetHeight = smallCard.height
            val scaleY = targetHeight / activity.show_card.height.toFloat()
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
            // The centre pivot must be restored at the end, because the rotation and placement
            // code elsewhere assumes a centre pivot.
            animator.doOnEnd(ShowCardResetAction(this))
            // Started through the lifecycle manager, which also starts this class's animation and
            // the one in CardFromSmallAnimation.
            activity.loopManager.startAnimation(animator)
        }

        /**
         * End callback that puts show_card's pivot back at its centre.
         */
        private class ShowCardResetAction(private val owner: CardToSmallAnimation) : (Animator) -> Unit {
            override fun invoke(it: Animator) {
                owner.activity.show_card.pivotX = (owner.activity.show_card.width / 2).toFloat()
                owner.activity.show_card.pivotY = (owner.activity.show_card.height / 2).toFloat()
            }
        }

    }

    // Grows the card from the small card back to full size and fades the shadow in.
    private class CardFromSmallAnimation(private val card: WordCardView, private val activity: Level2HaveSpellActivity, private val data: Level2SpellData, private val smallCard: View, private val index: Int) : () -> Unit {
        /**
         * Reverse of CardToSmallAnimation: the pivot and slot offset come from card, while all
         * animators target show_card, starting from card's current scale.
         */
        override fun invoke() {
            card.pivotX = 0f
            card.pivotY = 0f
            val translationX = smallCard.left - card.left
            val translationY = smallCard.top - card.top
            val animator = AnimatorSet()
            val translationXAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationX", translationX.toFloat(), 0f)
            val translationYAnimation = ObjectAnimator.ofFloat(activity.show_card, "translationY", translationY.toFloat(), 0f)
            val scaleX = ObjectAnimator.ofFloat(activity.show_card, "scaleX", card.scaleX, 1f)
            val scaleY = ObjectAnimator.ofFloat(activity.show_card, "scaleY", card.scaleY, 1f)
            val showShadowAlpha = ObjectAnimator.ofFloat(activity.show_shadow, "alpha", 0f, 1f)
            animator.playTogether(translationXAnimation, translationYAnimation, scaleX, scaleY, showShadowAlpha)
            animator.duration = 500
            // The end callback restores the centre pivot, plays the teaching audio and starts the
            // closing rotation.
            animator.doOnEnd(CardFromSmallAnimationEnd(this))
            activity.loopManager.startAnimation(animator)
        }

        private class CardFromSmallAnimationEnd(private val owner: CardFromSmallAnimation) : (Animator) -> Unit {
            /**
             * Restores the centre pivot before the rotation starts, so the card turns about its
             * middle.
             */
            override fun invoke(it: Animator) {
                owner.card.pivotX = (owner.card.width / 2).toFloat()
                owner.card.pivotY = (owner.card.height / 2).toFloat()
                // Plays the teaching audio 200 ms later, bound to the activity's lifecycle.
                ObservableNone().delayTask(owner.activity, 200, PlayTeachAudio(this))
                // The rotation runs while the teaching audio is pending. Its end calls
                // onGotCardShown, which runs the second rotation and the restore from
                // resetGotCard.
                owner.activity.loopManager.startAnimation(owner.card.getCardRotationAnimation(OnCardFinished(this)))
            }

            private class PlayTeachAudio(private val owner: CardFromSmallAnimationEnd) : () -> Unit {
                /**
                 * Plays this round's teachUrl on the activity's audioPlayer, passing a URL-setting
                 * callback instead of a play block.
                 */
                override fun invoke() {
                    owner.owner.activity.loopManager.playAudio(owner.owner.activity.audioPlayerHelper, urlGenerator = PlayTeachUrl(this))
                }

                private class PlayTeachUrl(private val owner: PlayTeachAudio) : (QueuedMediaPlayer) -> Unit {
                    override fun invoke(helper: QueuedMediaPlayer) {
                        // Reaches the round data through the chain of owners back to the
                        // CardFromSmallAnimation instance.
                        helper.setUrl(owner.owner.owner.data.teachUrl)
                    }
                }
            }

            private class OnCardFinished(private val owner: CardFromSmallAnimationEnd) : () -> Unit {
                override fun invoke() {
                    // Passes the slot index on so resetGotCard shows the matching container card
                    // again.
                    owner.owner.activity.onGotCardShown(owner.owner.index)
                }

            }
        }
    }

    override fun setModel(): DoAttach<SpellModel> {
        // Supplies the model class and root layout; the synthetic view fields used throughout come
        // from this layout, phs_level2_spell.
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
