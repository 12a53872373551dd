package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.download.Callback
import com.evdanix.module_library.utils.extensions.ObservableNone
import com.evdanix.module_library.utils.extensions.autoDispose
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.custom_view.AnimationWordView
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2SpellBean
import com.evdanix.module_phonics.have_a_spell_level2.model.SpellModel
import kotlinx.android.synthetic.main.phs_activity_have_spell_level2.*
import org.seamless.util.math.Point
import java.util.Collections

class Level2HaveSpellActivity : PhonicsBaseActivity<SpellModel>() {

    private var correctTimes = 0
    private var currentWord = 0
    private val lightPoints = listOf(Point(0, 11), Point(26, 56))
    private var isScreenClickable = false
    private val audioPlayer by lazy { QueuedMediaPlayer() }
    override fun getResourceInfo() = PhonicsResourceInfo(from, 8, "spell", Level2SpellBean::class.java)

    override fun setModel(): DoAttach<SpellModel> = object : DoAttach<SpellModel> {
        override fun attach(): SpellModel = SpellModel()
    }

    override fun doCreate() {

        if (level == 2) {
            have_spell_spell_bg.setBackgroundResource(R.mipmap.phs_level2_spell_bg)
        } else if (level == 3) {
            have_spell_spell_bg.setBackgroundResource(R.mipmap.phs_level3_spell_bg)
        }

        letterLights.forEach {
            it.setCacheComposition(false)
            it.setResDir("phs_picture_park_circle_light")
        }
        letterEndLights.forEach {
            it.setCacheComposition(false)
            it.addBitmap("image_0", BitmapFactory.decodeResource(resources, R.mipmap.phs_level2_spell_circle_light), false)
        }

        letter_card.setAnimationType(3)
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        mData = data as Level2SpellBean
        initView()
        setOnClickListener(this, letter_card, letter_circle1, letter_circle2, letter_circle3, letter_circle4, letter_circle5, letter_circle6)
        setOnClickListener(this, *containerCards.toTypedArray())
        // Taps are ignored until the intro audio ends. Then the prompt loop starts with the
        // current word.
        avLifecycleManager.playAudio(audioPlayer, onEnd = {
            isScreenClickable = true
            loopPlayPrompt.setPrompts(mData.round[currentWord].correctWordUrl)
            loopPlayPrompt.start(0)
        }, play = {
        })
    }

    private fun initView() {
        // Slots 5 and 6 appear only for six-round data. With fewer rounds they stay hidden and
        // cannot be tapped.
        if (mData.round.size == 6) {
            card_container5.visibility = View.VISIBLE
            card_container6.visibility = View.VISIBLE
        }
        // Posting defers the round setup until letter_card is laid out, so width and height used
        // for the pivot are measured values.
        letter_card.post(showLettersAndWord)

    }

    private val showLettersAndWord = Runnable {
        val currentData = mData.round[currentWord]
        letter_card.apply {
            translationX = 0f
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
            pivotX = width / 2f
            pivotY = height / 2f
            showFront()
            setCardPaths(currentData.colorPic, currentData.grayPic)
            setWord(currentData.getLeftCorrectWord(),
                currentData.getRightCorrectWordFamily())
        }
        // keep the correct word and two random wrong ones
        val leftRandom = currentData.getLeftWrongWord().split(",").toMutableList()
        leftRandom.add(currentData.getLeftCorrectWord())
        Collections.shuffle(leftRandom)
        // The correct word is never removed: when it sits at the front, the last entry is dropped
        // instead, so the loop ends with three items that include it. Example: three wrong words
        // plus the correct one give four items and one removal. The wrong-word string must hold at
        // least two entries, or the list shrinks past three and first() throws on an empty list.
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
        // Views are reused across rounds. Alpha, scale and translation left by earlier choose and
        // shake animations must be reset before new text is shown.
        letterViews.forEachIndexed { index, textView ->
            textView.apply {
                alpha = 1f
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
                // leftRandom always has exactly three entries here, matching the three letter
                // views.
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

    private fun showLettersWithAnimation() {
        var delay = 0L
        repeat(letterViews.size) { index ->
            delay += 200L
            letterLoopFactory.getInfiniteAnimator {
                scaleX = 1.11f
                scaleY = 1.11f
                // delay grows by 200 per letter, so delay % 500 runs 200, 400, 100, 300, 0, 200.
                // The six loops last 2700, 2900, 2600, 2800, 2500 and 2700 ms and drift out of
                // step.
                duration = 2500 + (delay % 500)
            }.startAnimation(letterViews[index], letterCircles[index], letterLights[index])
        }

        repeat(letterViews.size) { index ->
            delay += 200L
            letterLoopFactory.getInfiniteAnimator {
                scaleX = 1.11f
                scaleY = 1.11f
                duration = 2500 + (delay % 500)
            }.startAnimation(letterEndViews[index], letterEndCircles[index], letterEndLights[index])
        }
        letterLoopFactory.bindLifecycle(this)
        letterGroup.forEach {
            it.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // isScreenClickable covers the gaps while audio or a choice animation is running.
        if (!checkClickAccess() || !isScreenClickable)
            return
        when (v?.id) {
            R.id.container_card1 -> showGotCard(0)
            R.id.container_card2 -> showGotCard(1)
            R.id.container_card3 -> showGotCard(2)
            R.id.container_card4 -> showGotCard(3)
            R.id.container_card5 -> showGotCard(4)
            R.id.container_card6 -> showGotCard(5)
            R.id.letter_circle1 -> clickCircle(0)
            R.id.letter_circle2 -> clickCircle(1)
            R.id.letter_circle3 -> clickCircle(2)
            R.id.letter_circle4 -> clickCircle(3)
            R.id.letter_circle5 -> clickCircle(4)
            R.id.letter_circle6 -> clickCircle(5)
        }
    }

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

    private val containerCards by lazy {
        listOf(
            container_card1,
            container_card2,
            container_card3,
            container_card4,
            container_card5,
            container_card6)
    }

    private fun clickCircle(index: Int) {
        val currentData = mData.round[currentWord]
        // Circles 0-2 test the left word part and 3-5 test the right word family. index % 3 picks
        // the position inside either group of three.
        val rightWord = if (index > 2) currentData.getRightCorrectWordFamily() else currentData.getLeftCorrectWord()
        val rightWordUrl = if (index > 2) currentData.rightCorrectWordFamilyUrl else currentData.leftCorrectWordUrl
        val leftLetter: TextView = if (index > 2) letterEndViews[index % 3] else letterViews[index % 3]
        val leftLight: View = if (index > 2) letterEndLights[index % 3] else letterLights[index % 3]
        // A faded light marks a wrong choice already made (chooseError fades it to 0), so that
        // circle is ignored until the next word resets alpha.
        if (leftLight.alpha == 0f)
            return
        if (leftLetter.visibility != View.VISIBLE)
            return
        if (rightWord == leftLetter.text) {
            // Input stays blocked until the choice animation finishes. On the error path it is
            // re-enabled in chooseError.
            isScreenClickable = false
            loopPlayPrompt.stop()
            avLifecycleManager.playAudio(audioPlayer, play = {
                it.play(rightWordUrl)
            })
            QueuedMediaPlayer.getInstance().play(this, R.raw.phs_picture_park_practice_choose_right)
            chooseRight(index)
        } else {
            isScreenClickable = false
            loopPlayPrompt.stop()
            avLifecycleManager.playAudio(audioPlayer, play = {
            })
            QueuedMediaPlayer.getInstance().play(this, R.raw.phs_picture_park_practice_choose_error)
            chooseError(index)
        }
    }

    private fun chooseRight(index: Int) {
        // The index uses the same 0-5 numbering as the circles, left group then right group, which
        // matches the order the loop animators are started.
        letterLoopFactory.pauseAnimation(index)
        correctTimes++
        val letterSet = if (index > 2) letterEndViews else letterViews
        val letterLightSet = if (index > 2) letterEndLights else letterLights
        val letter: TextView = letterSet[index % 3]
        val letterLight = letterLightSet[index % 3]
        // The first lightPoints entry is used. The letter is hidden only after the light animation
        // ends.
        playLetterLightLottie(0, letterLight) {
            letter.alpha = 0f
        }
    }

    private fun playLetterLightLottie(index: Int, lottieView: SimpleLottieAnimationView, endListener: Callback = {}) {
        // lightPoints has two entries, so index must be 0 or 1.
        lottieView.setAnimation(lightPoints[index].x, lightPoints[index].y)
        lottieView.setAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                endListener()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        avLifecycleManager.playLottie(lottieView)
    }

    private fun mergeWord(letterView: View, type: AnimationWordView.LineType) {
        val targetView = letter_card.getLetterView(type)
        //目标
        val targetLocation = intArrayOf(0, 0)
        targetView.getLocationOnScreen(targetLocation)
        val startLocation = intArrayOf(0, 0)
        letterView.getLocationOnScreen(startLocation)

        // A top-left pivot makes scaling grow from the corner. The letter's top-left then lands on
        // the target's top-left after translating.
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

    private fun readAndCollectCard() {
        val onCollectEnd: Callback = {
        }
        ObservableNone()
            .autoDispose(this, 200L) {
            }

        avLifecycleManager.startAnimation(letter_card.getCollectAnimation {
            onCollectEnd()
        })
    }

    private val letterLoopFactory = InfiniteAnimatorFactory()

    private fun chooseError(index: Int) {
        letterLoopFactory.pauseAnimation(index)
        val wordLetter = letterViews[0]
        // The shake amplitude is 20% of the first letter's width, so every letter shakes by the
        // same distance.
        val correctLength = wordLetter.width * 0.2f
        val rightLetter: TextView = if (index > 2) letterEndViews[index % 3] else letterViews[index % 3]
        val rightLight: View = if (index > 2) letterEndLights[index % 3] else letterLights[index % 3]
        val animator = ObjectAnimator.ofFloat(rightLetter, "translationX", 0f, correctLength, -correctLength, 0f)
        val animatorLight = ObjectAnimator.ofFloat(rightLight, "translationX", 0f, correctLength, -correctLength, 0f)
        animator.repeatCount = 3
        animatorLight.repeatCount = 3
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator, animatorLight)
        // AnimatorSet duration applies to each child, so one shake cycle is 100 ms. With
        // repeatCount 3 it runs four times, about 400 ms in all.
        animatorSet.duration = 100
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The loop resumes only while the letter and light fade out over 1000 ms. It is paused
            // again at the end, and input and the prompt loop come back only after the fade.
            override fun onAnimationEnd(animation: Animator?) {
                letterLoopFactory.resumeAnimation(index)
                rightLetter.animate().alpha(0f).setDuration(1000).setListener(null).start()
                rightLight.animate().alpha(0f).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        letterLoopFactory.pauseAnimation(index)
                        loopPlayPrompt.start()
                        isScreenClickable = true
                    }
                }).start()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        avLifecycleManager.startAnimation(animatorSet)
    }

    private fun showGotCard(index: Int) {
        val currData = mData.round[index]
        val card = containerCards[index]
        // Only a visible slot can open. The slot is hidden while its card is shown, and
        // resetGotCard makes it visible again when the rotation ends.
        if (card.visibility != View.VISIBLE)
            return
        loopPlayPrompt.stop()
        isScreenClickable = false
        card.visibility = View.INVISIBLE
        show_shadow.visibility = View.VISIBLE
        show_shadow.alpha = 0f
        show_card.apply {
            visibility = View.VISIBLE
            setCardPaths(currData.colorPic)
            setWord(currData.getLeftCorrectWord(), currData.getRightCorrectWordFamily())
            showBackground()
            scaleX = card.width.toFloat() / show_card.width
            scaleY = card.height.toFloat() / show_card.height
            // The default pivot is the centre, so scaling keeps show_card's centre in place. The
            // translation moves that centre onto the slot's centre. Example: width 600 and slot
            // width 200 give scale 1/3 and an offset of card.left - left - 200.
            translationX = card.left.toFloat() - left.toFloat() - ((width - card.width) / 2)
            translationY = (card.top - top - ((height - card.height) / 2)).toFloat()
        }
        avLifecycleManager.playAudio(audioPlayer, play = {

        })
        avLifecycleManager.startAnimation(show_card.getCardRotationAnimation {

        })
    }

    private fun resetGotCard(index: Int) {

        val card = containerCards[index]

        avLifecycleManager.playAudio(audioPlayer, play = {

        })
        avLifecycleManager.startAnimation(show_card.getCardRotationAnimation {
            card.visibility = View.VISIBLE
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The helper is released after the base teardown, so it is never used again once the
        // activity is gone.
        audioPlayer.release()
    }

    private lateinit var mData: Level2SpellBean

    companion object {
        fun skipTo(context: Context, from: String, level: Int) {
            context.startActivity(
                Intent(context, Level2HaveSpellActivity::class.java).apply {
                    // Extra keys are matched exactly, including the capital L in "Level".
                    putExtra("from", from)
                    putExtra("Level", level)
                })
        }
    }
}
