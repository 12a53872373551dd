/*
 * Runs one round of a phonics picture practice screen. Resource data arrives in
 * onResourceDataReady, which stores the bean, lays out the word card and three floating letter
 * choices, wires the click targets and plays a guide audio before taps are accepted. A tapped
 * letter circle is compared with the current word's correct letter: a match leads to light, merge
 * and card animations, and a miss shakes and fades that choice. Tapping a collected card slot
 * flips a large copy open, and resetGotCard flips it back. isScreenClickable and currentWord are
 * shared with the helper listener classes, and isScreenClickable blocks taps while audio or
 * animations run.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.custom_view.AnimationWordView
import com.evdanix.module_phonics.custom_view.WordCardView
import com.evdanix.module_phonics.picture_park.model.PictureParkPracticeModel
import com.evdanix.module_phonics.picture_park.bean.PictureParkPracticeBean
import android.graphics.Point

/**
 * description: 图文练习页面
 */
class PictureParkPracticeActivity : PhonicsBaseActivity<PictureParkPracticeModel>() {

    /**
     * Set false as soon as a reaction starts. It becomes true again after the guide audio, or
     * after a wrong choice finishes fading. onClick ignores every tap while it is false.
     */
    internal var isScreenClickable = false//判断屏幕点击是否有效：每个点击有效数据在基类中控制
    /**
     * Assigned only in onResourceDataReady, so anything that reads it earlier throws an
     * uninitialized-property error.
     */
    internal lateinit var mData: PictureParkPracticeBean
    /**
     * Index into naturalSpellWordPictureBooksDtos for the word being practiced; this file reads it
     * but never changes it.
     */
    internal var currentWord = 0
    /**
     * One factory owns the three floating loops. chooseRight clears them all, while chooseError
     * pauses and resumes one loop by the same 0..2 choice index used for letterViews.
     */
    private val letterLoopFactory = InfiniteAnimatorFactory()
    override fun setModel(): DoAttach<PictureParkPracticeModel> {
        return PictureParkModelAttach()
    }

    /**
     * A single lazily created player is shared by every voice clip here and released in onDestroy.
     */
    internal val audioPlayer by lazy {
        QueuedMediaPlayer(null)
    }

    /**
     * Order matters: position i is the letter behind letter_circle(i+1), matching the indexes
     * onClick passes to clickCircle.
     */
    internal val letterViews: List<TypefaceTextView> by lazy {
        listOf(findViewById(R.id.letter1), findViewById(R.id.letter2),
                findViewById(R.id.letter3))
    }

    /**
     * Letters interleaved with their light backgrounds; all six are made visible once the floating
     * loops start.
     */
    private val letterGroup by lazy {
        listOf(findViewById<View>(R.id.letter1), findViewById(R.id.letter_bg1),
                findViewById(R.id.letter2), findViewById(R.id.letter_bg2),
                findViewById(R.id.letter3), findViewById(R.id.letter_bg3))
    }

    private val letterCircles by lazy {
        listOf(findViewById<View>(R.id.letter_circle1), findViewById(R.id.letter_circle2),
                findViewById(R.id.letter_circle3))
    }

    /**
     * The same letter_bg views as in letterGroup, typed as Lottie views so their frames and alpha
     * can be driven.
     */
    internal val lights by lazy {
        listOf(findViewById<SimpleLottieAnimationView>(R.id.letter_bg1),
                findViewById(R.id.letter_bg2),
                findViewById(R.id.letter_bg3))
    }

    /**
     * Each Point holds a Lottie frame range, min frame in x and max frame in y; index 0 gives
     * frames 0..11.
     */
    private val lightPoints = listOf(Point(0, 11), Point(26, 56))

    /**
     * Slot i shows word i of naturalSpellWordPictureBooksDtos when tapped in showGotCard.
     */
    internal val containerCards by lazy {
        listOf(findViewById<View>(R.id.container_card1), findViewById(R.id.container_card2),
                findViewById(R.id.container_card3), findViewById(R.id.container_card4),
                findViewById(R.id.container_card5), findViewById(R.id.container_card6))
    }

    //重置卡片和字母，展示当前单词
    internal val showLettersAndWord = Runnable {
        // Posted from initView so it runs after layout, when the views' widths and heights are
        // real.
        val data = mData.naturalSpellWordPictureBooksDtos[currentWord]
        val letterCard = findViewById<WordCardView>(R.id.letter_card)
        letterCard.translationX = 0f
        letterCard.translationY = 0f
        letterCard.scaleX = 1f
        letterCard.scaleY = 1f
        // Pivot goes back to the card's center so any later scaling of the card grows from its
        // middle.
        letterCard.pivotX = letterCard.width / 2f
        letterCard.pivotY = letterCard.height / 2f
        letterCard.setToFront()
        letterCard.setCardImage(data.colorImage, data.grayImage)
        // Only the text after the last underscore is shown, e.g. "a_apple" gives "apple"; a word
        // with no underscore is used whole.
        letterCard.setWord(data.correctLetter, data.correctWord.split("_").last())
        // Wrong letters come comma-separated; the correct letter is appended and the list shuffled
        // before trimming to three.
        val letterChoices = data.rongLetters.split(",").toMutableList()
        letterChoices.add(data.correctLetter)
        letterChoices.shuffle()
        // remove(value) drops the first equal element. When the correct letter is first the last
        // entry is dropped, otherwise the first. For example, correct "a" in [b,a,c,d] drops b to
        // give [a,c,d], while [a,c,b,d] drops d.
        while (letterChoices.size != 3) {
            when (letterChoices.first()) {
                data.correctLetter -> {
                    letterChoices.remove(letterChoices.last())
                }
                else -> {
                    letterChoices.remove(letterChoices.first())
                }
            }
        }
        // Offsets are one tenth of letter1's height with integer division, e.g. 85 px gives 8, so
        // each letter starts at (-8, 8). This is the first point of letter1's floating loop.
        val baseHeight = findViewById<TypefaceTextView>(R.id.letter1).height
        letterViews.forEachIndexed { index, view ->
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
            view.translationX = -(baseHeight / 10).toFloat()
            view.translationY = (baseHeight / 10).toFloat()
            view.text = letterChoices[index]
        }
        for (view in letterCircles) {
            view.translationX = -(baseHeight / 10).toFloat()
            view.translationY = (baseHeight / 10).toFloat()
        }
        // Lights are restored to full alpha and frame 0 because chooseError fades them to 0, and
        // clickCircle treats alpha 0 as an already rejected choice.
        for (light in lights) {
            light.alpha = 1f
            light.setMinFrame(0)
            light.frame = 0
        }

        showLettersWithAnimation()
    }


    /**
     * Intentionally empty: all setup waits for onResourceDataReady.
     */
    override fun doCreate() {}


    override fun getResourceInfo(): PhonicsResourceInfo {
        // The bean class given here is the type onResourceDataReady casts its data to.
        return PhonicsResourceInfo(getFrom(), 7, "practice", PictureParkPracticeBean::class.java)
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        mData = data as PictureParkPracticeBean
        initView()
        setOnClickListener(this, findViewById(R.id.letter_card),
                findViewById(R.id.letter_circle1),
                findViewById(R.id.letter_circle2),
                findViewById(R.id.letter_circle3))
        setOnClickListener(this, *containerCards.toTypedArray())
        // The trailing lambda plays the guide clip. The earlier lambda enables taps and starts the
        // looping prompt of the current word's child voice.
        getAvLifecycleManager().playAudio(audioPlayer, {
            isScreenClickable = true
            getLoopPlayPrompt().setAudios(mData.naturalSpellWordPictureBooksDtos[currentWord].childVoice)
            getLoopPlayPrompt().start(0)
        }) {
            playPath(getMCommonResourceL1Data().cartoonPracticeGuideUrl)
        }
    }

    private fun initView() {
        // Slots 5 and 6 are shown only for exactly six words; otherwise they keep their layout
        // visibility.
        if (mData.naturalSpellWordPictureBooksDtos.size == 6) {
            findViewById<AppCompatImageView>(R.id.card_container5).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.card_container6).visibility = View.VISIBLE
        }
        // Posting delays showLettersAndWord until the card has been measured.
        findViewById<WordCardView>(R.id.letter_card).post(showLettersAndWord)
    }

    //展示下方三个字母_字母飘动的动画
    private fun showLettersWithAnimation() {
        // Each loop moves between two offsets derived from letter1's height, 1300 ms per leg. With
        // height 80, letter1 moves between (-8, 8) and (20, -8).
        letterLoopFactory.getInfiniteAnimator {
            val height = findViewById<TypefaceTextView>(R.id.letter1).height
            val point1 = PointF(
                    -(height / 10).toFloat(),
                    (height / 10).toFloat())
            val point2 = PointF(
                    (height / 4).toFloat(),
                    -(height / 10).toFloat())
            translates = listOf(point1, point2)
            duration = 1300
        }.startAnimation(findViewById(R.id.letter1), findViewById(R.id.letter_circle1), findViewById(R.id.letter_bg1))

        letterLoopFactory.getInfiniteAnimator {
            val height = findViewById<TypefaceTextView>(R.id.letter1).height
            val point1 = PointF(
                    -(height / 8).toFloat(),
                    -(height / 12).toFloat())
            val point2 = PointF(
                    (height / 8).toFloat(),
                    (height / 12).toFloat())
            translates = listOf(point1, point2)
            duration = 1300
        }.startAnimation(findViewById(R.id.letter2), findViewById(R.id.letter_circle2), findViewById(R.id.letter_bg2))

        letterLoopFactory.getInfiniteAnimator {
            val height = findViewById<TypefaceTextView>(R.id.letter1).height
            val point1 = PointF(
                    (height / 5).toFloat(),
                    (height / 8).toFloat())
            val point2 = PointF(
                    -(height / 5).toFloat(),
                    -(height / 8).toFloat())
            translates = listOf(point1, point2)
            duration = 1300

        }.startAnimation(findViewById(R.id.letter3), findViewById(R.id.letter_circle3), findViewById(R.id.letter_bg3))

        // Binds the loops to the activity's lifecycle after all three are started.
        letterLoopFactory.bindLifecycle(this)
        for (v in letterGroup) {
            v.visibility = View.VISIBLE
        }
    }

    //点击事件处理（点击点判断界死，切换流程）
    override fun onClick(v: View?) {
        // super runs first, so base-class handling happens even for taps that the two gates then
        // reject.
        super.onClick(v)
        if (!checkClickAccess() || !isScreenClickable) return
        when (v?.id) {
            R.id.letter_circle1 -> {
                clickCircle(0)
            }
            R.id.letter_circle2 -> {
                clickCircle(1)
            }
            R.id.letter_circle3 -> {
                clickCircle(2)
            }
            R.id.container_card1 -> {
                showGotCard(0)
            }
            R.id.container_card2 -> {
                showGotCard(1)
            }
            R.id.container_card3 -> {
                showGotCard(2)
            }
            R.id.container_card4 -> {
                showGotCard(3)
            }
            R.id.container_card5 -> {
                showGotCard(4)
            }
            R.id.container_card6 -> {
                showGotCard(5)
            }
        }
    }

    //点击字母的逻辑_点击正确逻辑使用AVLifeCycleManager封装的播音工具
    private fun clickCircle(index: Int) {
        val data = mData.naturalSpellWordPictureBooksDtos[currentWord]
        val correctLetter = data.correctLetter
        val letterView = letterViews[index]
        // The chosen letter's displayed text is compared with the word's correct letter.
        when (correctLetter) {
            letterView.text -> {
                isScreenClickable = false
                getLoopPlayPrompt().stop()
                getAvLifecycleManager().playAudio(audioPlayer) {
                    playPath(data.rightVoice)//播放正确音效
                }
                // The effect sound plays through MusicPlayer alongside the voice clip queued on
                // audioPlayer.
                MusicPlayer.getInstance().playRawResource(this, R.raw.phs_picture_park_practice_choose_right)
                chooseRight(index)
            }
            else -> {
                val light = lights[index]
                // A wrong choice that has already faded out is ignored, so it cannot be retried.
                if (light.alpha == 0f) return
                isScreenClickable = false
                getLoopPlayPrompt().stop()
                getAvLifecycleManager().playAudio(audioPlayer) {
                    playRawResource(R.raw.phs_error_chan)
                }
                MusicPlayer.getInstance().playRawResource(this, R.raw.phs_picture_park_practice_choose_error)
                chooseError(index)
            }
        }
    }

    private fun chooseRight(index: Int) {
        // Every floating loop stops, not just the chosen one, before the light animation plays.
        letterLoopFactory.clearAnimation()
        val letterView = letterViews[index]
        val light = lights[index]
        // Plays the frame range in lightPoints[0]; ChooseRightAnimationEnd receives the chosen
        // letter and its light.
        playLetterLightLottie(0, light, ChooseRightAnimationEnd(this, letterView, light))
    }

    private fun playLetterLightLottie(index: Int, lottieView: SimpleLottieAnimationView, endListener: () -> Unit) {
        lottieView.setMinAndMaxFrame(lightPoints[index].x, lightPoints[index].y)
        // A new listener is added on every call, wrapping endListener for this Lottie view.
        lottieView.addAnimatorListener(LightLottieEndListener(lottieView, endListener))
        getAvLifecycleManager().startLottieAnimation(lottieView)
    }


    /**
     * Flies the letter onto the card's letter slot.
     */
    internal fun mergeWord(letterView: View) {
        val letterCard = findViewById<WordCardView>(R.id.letter_card)
        val destView = letterCard.getLetterView(AnimationWordView.LineType.LETTER)
        val destArray = IntArray(2)
        destView.getLocationOnScreen(destArray)
        val srcArray = IntArray(2)
        letterView.getLocationOnScreen(srcArray)
        letterView.pivotX = 0F
        letterView.pivotY = 0F
        // getLocationOnScreen already includes the current translation, so it is added back to get
        // an absolute target. For example, dest x 300, src x 500 and translationX -10 give a
        // target of -210. Pivots at 0 make scaling anchor at the top-left, which matches the
        // measured corner; the scale is the ratio of slot size to letter size over 800 ms.
        letterView.animate().translationX(destArray[0] - srcArray[0] + letterView.translationX).translationY(destArray[1] - srcArray[1] + letterView.translationY)
                .scaleX(destView.width.toFloat() / letterView.width).scaleY(destView.height.toFloat() / letterView.height).setListener(MergeAnimationListener(this, destArray, srcArray, destView))
                .setUpdateListener(MergeUpdateListener(letterView, this, destArray, srcArray, destView)).setDuration(800).start()
    }

    /**
     * Plays the current word's adult voice while the card's word animation runs.
     * PlayAdultVoiceCallback is handed LetterCardFlyAction as the next step.
     */
    internal fun readAndCollectCard() {
        val onCallback = LetterCardFlyAction(this)
        getAvLifecycleManager().playAudio(audioPlayer) {
            playPath(mData.naturalSpellWordPictureBooksDtos[currentWord].adultVoice)
        }
        getAvLifecycleManager().startAnimation(findViewById<WordCardView>(R.id.letter_card).getWordAnimation(endCallback = PlayAdultVoiceCallback(this, onCallback)))
    }

    private fun chooseError(index: Int) {
        // The floating loop pauses so the shake can animate translationX from 0. The amplitude is
        // 20% of letter1's width.
        letterLoopFactory.pauseAnimation(index)
        val height = findViewById<TypefaceTextView>(R.id.letter1).width * 0.2f
        val letterView = letterViews[index]
        val light = lights[index]
        val letterAnimator = ObjectAnimator.ofFloat(letterView, "translationX", 0F, height, -height, 0F)
        val lightAnimator = ObjectAnimator.ofFloat(light, "translationX", 0F, height, -height, 0F)
        // repeatCount 3 gives four passes; the set's 100 ms duration applies to each animator,
        // about 400 ms of shaking.
        letterAnimator.repeatCount = 3
        lightAnimator.repeatCount = 3
        with(AnimatorSet()) {
            playTogether(letterAnimator, lightAnimator)
            duration = 100
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The loop resumes during the one-second fade, then pauses again once the
                    // light is invisible. The prompt restarts and taps are re-enabled.
                    letterLoopFactory.resumeAnimation(index)
                    letterView.animate().alpha(0F).setDuration(1000).setListener(null).start()
                    light.animate().alpha(0F).setDuration(1000).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            letterLoopFactory.pauseAnimation(index)
                            getLoopPlayPrompt().start()
                            isScreenClickable = true
                        }
                    }).start()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            getAvLifecycleManager().startAnimation(this)
        }
    }


    /**
     * Opens a collected card slot.
     */
    private fun showGotCard(index: Int) {
        val data = mData.naturalSpellWordPictureBooksDtos[index]
        val gotCard = containerCards[index]
        // A slot that is already hidden is open, so tapping it does nothing.
        if (gotCard.visibility != View.VISIBLE) return
        getLoopPlayPrompt().stop()
        isScreenClickable = false
        gotCard.visibility = View.INVISIBLE
        val showCardContainer = findViewById<View>(R.id.show_shadow)
        showCardContainer.visibility = View.VISIBLE
        showCardContainer.alpha = 0f
        val card = findViewById<WordCardView>(R.id.show_card)
        card.visibility = View.VISIBLE
        card.setCardImage(data.colorImage)
        card.setWord(data.correctLetter, data.correctWord.split("_").last())
        card.setToBackground()
        card.scaleX = gotCard.width.toFloat() / card.width
        card.scaleY = gotCard.height.toFloat() / card.height
        // The big card is scaled about its center, so its position is offset by half the size
        // difference. For example, card left 100 and width 400 with slot left 50 and width 100
        // gives scale 0.25 and translationX -200, which puts both centers at 100.
        card.translationX = (gotCard.left - card.left - (card.width - gotCard.width) / 2).toFloat()
        card.translationY = (gotCard.top - card.top - (card.height - gotCard.height) / 2).toFloat()
        getAvLifecycleManager().playAudio(audioPlayer, play = RotationSoundEffect)

        // ShowCardAnimation is run when the card's rotation animation ends.
        val showCardAction = ShowCardAnimation(card, this, data, gotCard, index)

        getAvLifecycleManager().startAnimation(card.getCardRotationAnimation(showCardAction))
    }

    /**
     * Reverses showGotCard: the same rotation sound plays, and ShrinkToSmallCardAction runs when
     * the flip ends.
     */
    internal fun resetGotCard(index: Int) {
        val gotCard = containerCards[index]
        getAvLifecycleManager().playAudio(audioPlayer, play = RotationSoundEffect)

        val action = ShrinkToSmallCardAction(this, gotCard)
        getAvLifecycleManager().startAnimation(findViewById<WordCardView>(R.id.show_card).getCardRotationAnimation(action))

    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared player is released after the base class's own teardown.
        audioPlayer.release()
    }

    companion object {
        /**
         * The extras use the case-sensitive keys "from" and "Level".
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, PictureParkPracticeActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }
}
