/*
 * Runs a letter-picking practice for levels 2 and 3. When resource data arrives, six letter views
 * get roles: two distractors and four carrying the correct word family. Tapping a correct letter
 * flies it into the target slot, and tapping a distractor fades it out. Once every correct letter
 * is collected, the remaining distractors fade and the ship Lottie plays a completion segment.
 * Level 2 runs two rounds counted by completeTimes, while level 3 goes straight to the second
 * completion segment; root_constraintLayout.clickEnable is the shared gate that blocks taps during
 * audio and animations.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.DensityUtil
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.have_a_spell_level2.bean.LetterInfo
import com.evdanix.module_phonics.have_a_spell_level2.bean.Level2PracticeBean
import com.evdanix.module_phonics.have_a_spell_level2.model.PracticeModel

import java.util.Collections

import kotlinx.android.synthetic.main.phs_activity_level2_practice.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Level2PracticeActivity : PhonicsBaseActivity<PracticeModel>() {

    /**
     * 存储字母位置信息
     */
    lateinit var mLetterInformationList: List<LetterInfo>

    /**
     * 资源数据
     */
    lateinit var letterSoundBean: Level2PracticeBean

    /**
     * 点亮的字母
     */
    val letterViews: List<@JvmSuppressWildcards AppCompatImageView> by lazy {
        // This order is the starting index order. shuffleLetter reorders this same list in place,
        // and startGame assigns roles by index, so whichever views sit at indexes 0 and 1 after
        // any shuffle become the distractors.
        listOf(
            phs_letter_place_holder_1,
            phs_letter_place_holder_2,
            phs_letter_place_holder_3,
            phs_letter_place_holder_4,
            phs_letter_place_holder_5,
            phs_letter_place_holder_6
        )
    }

    /**
     * Lazy, so the level's ViewStub is inflated only once, since a ViewStub can be inflated a
     * single time. Any level other than 2 uses the level 3 stub.
     */
    private val shipLottieView: SimpleLottieAnimationView by lazy {
        (
                if (getLevel() == 2)
                    findViewById<ViewStub>(R.id.ship_lottie_view_view_stub_level2)
                else findViewById<ViewStub>(R.id.ship_lottie_view_view_stub_level3)
                ).inflate() as SimpleLottieAnimationView
    }

    private var isFirstEnter = true



    /**
     * Both are getters, so every access asks the base class again instead of caching the result.
     */
    private val mLoopPlayPrompt2 get() = getLoopPlayPrompt()
    private val mCommonResourceL2Data get() = getCommonResourceL2Data()

    /**
     * Holds either a remote URL string (level 2) or a raw resource id (any other level), hence the
     * Any type. It goes into the player queue as it is.
     */
    private val guidVoice: Any by lazy {
        if (getLevel() == 2) mCommonResourceL2Data.spellPractiseUrl else R.raw.phs_lvl3_practice_enter_tip
    }

    /**
     * 安全播放器
     */
    val mediaPlayHelper by lazy { QueuedMediaPlayer(null) }


    /**
     * 小飞机上下飞行动画
     */
    var shipFloatingAnimator: ObjectAnimator? = null

    /**
     * 第一第二环正确点选次数
     */
    var clickedRightNum = 0

    /**
     * 已完成的小环次数 总共两小环
     */
    private var completeTimes = 0


    /**
     * 1500ms
     */
    private val errorDismissDuration = 1500L

    /**
     * 是否为第一次进入
     */
    private val isFirstIn: Boolean
        get() = PreferenceStoreCache.get("").getBoolean("first_in_letter_sound_play", true)

    private var chooseTips: String = ""

    /**
     * Takes the first error audio from the common level 2 data on first use; an empty list would
     * throw at that moment.
     */
    private val errorTips by lazy {
        mCommonResourceL2Data.errorAudioUrl[0]
    }
    private var correct: String = ""
    private var errorOne: String = ""
    private var errorTwo: String = ""
    private var letter: String = ""

    private val airShipFlyRes: Int = R.raw.phs_air_ship_fly_level2

    private val flyToShipRes: Int = R.raw.phs_fly_to_ship

    /**
     * 正确才有的音
     */
    private val lampLightUpRes = R.raw.phs_lv2_lamp_light_up

    val airShipFlyBackRes: Int = R.raw.phs_air_ship_fly_back_level2

    /**
     * Declares the resource data to load; onResourceDataReady casts what it receives to the bean
     * class named here.
     */
    override fun getResourceInfo(): PhonicsResourceInfo {
        return PhonicsResourceInfo(
            getFrom(),
            8,
            "practice",
            Level2PracticeBean::class.java
        )
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        if (getLevel() != 1) {
            instruction_view.setFingerRightBackground(R.mipmap.phs_finger_right_level2)
        }
        // The bean must be stored before startGame runs, because the round getters it calls read
        // letterSoundBean.
        letterSoundBean = data as Level2PracticeBean
        startGame()
    }

    override fun setModel(): DoAttach<PracticeModel> = PracticeModelAttach()

    override fun doCreate() {
        when (getLevel()) {
            2 -> bg_image_view.setImageResource(R.mipmap.phs_level2_practice_bg)
            3 -> bg_image_view.setImageResource(R.mipmap.phs_level3_practice_bg)
        }
    }

    /**
     * Prepares a round: sets the looping prompt for the current round, blocks taps while the guide
     * voice plays, assigns letter roles, binds clicks and starts the ship.
     */
    fun startGame() {
        //设置循环播放的提示音频
        mLoopPlayPrompt2.setAudios(correctChildUrl)
        root_constraintLayout.addFilterViews(img_back)
        root_constraintLayout.clickEnable = false
        // The trailing lambda fills the queue with the guide voice. The other lambda reopens taps
        // on a normal visit. On a first visit it records the visit and keeps taps closed until one
        // tap on the screen hides the instruction. In both cases it then stops the player and
        // starts the looping prompt.
        getAvLifecycleManager().playAudio(
            mediaPlayHelper,
            {
                if (!isFirstIn) {
                    root_constraintLayout.clickEnable = true
                } else {
                    root_constraintLayout.clickEnable = false
                    setToNotFirstIn()
                    root_constraintLayout.setOnClickListener {
                        root_constraintLayout.clickEnable = true
                        root_constraintLayout.setOnClickListener(null)
                        instruction_view.hide()
                    }
                }
                mediaPlayHelper.clearQueue()
                mediaPlayHelper.stop()
                //开始音频
                mLoopPlayPrompt2.start(0L)
            }
        ) {
            enqueue(if (isFirstIn) listOf(guidVoice) else listOf(guidVoice))
        }
        // On a first visit the letters keep their layout order; on later visits they are shuffled
        // before roles are assigned below.
        if (isFirstIn) {
            instruction_view.show()
        } else {
            instruction_view.hide()
            shuffleLetter(letterViews)
        }


        // Roles follow list position: entries 0 and 1 are distractors with their own word
        // families, and entries 2 to 5 share the correct family, so four correct taps finish a
        // round. The family values come from the current round via completeTimes.
        mLetterInformationList = listOf(
            LetterInfo(letterViews[0], wrongWordFamily1, true),
            LetterInfo(letterViews[1], wrongWordFamily2, true),
            LetterInfo(letterViews[2], correctWordFamily),
            LetterInfo(letterViews[3], correctWordFamily),
            LetterInfo(letterViews[4], correctWordFamily),
            LetterInfo(letterViews[5], correctWordFamily)
        )
        letterSetting()
        lottieSetting()
    }

    /**
     * Starts an endless drift of the ship between +10dp and -10dp, taking 2000ms each way with
     * REVERSE, then loads the word shown on the ship.
     */
    private fun lottieSetting() {
        shipFloatingAnimator = ObjectAnimator.ofFloat(
            shipLottieView,
            "translationY",
            DensityUtil.dp2px(this@Level2PracticeActivity, 10F).toFloat(),
            -DensityUtil.dp2px(this@Level2PracticeActivity, 10F).toFloat()
        ).apply {
            this?.duration = 2000
            this?.repeatCount = ValueAnimator.INFINITE
            this?.repeatMode = ObjectAnimator.REVERSE
            this?.start()
        }
        replaceAirShipWord()
    }

    /**
     * 替换飞机上的字
     */
    private fun replaceAirShipWord() {
        // Levels 2 and 3 both load the word on the IO dispatcher; any other level loads nothing.
        if (getLevel() == 2) {
            launch(Dispatchers.IO) {
                replaceAirShipWordCoroutine(this@Level2PracticeActivity)
            }
        } else if (getLevel() == 3) {
            launch(Dispatchers.IO) {
                replaceAirShipWordCoroutine(this@Level2PracticeActivity)
            }
        }

    }

    /**
     * 标记为非首次进入
     */
    private fun setToNotFirstIn() {
        PreferenceStoreCache.get("")
            .put("first_in_letter_sound_play", false)
            .apply()
    }

    /**
     * 监听字母占位布局加载完成，得到占位的x，y
     */
    private fun letterSetting() {
        /*监听目标view的加载*/
        target_view.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs after a layout pass, when target_view's x and y are final. The listener removes
            // itself, so each letterSetting call binds clicks only once.
            override fun onGlobalLayout() {
                /*取消监听*/
                target_view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                /*存储占位letter的x,y*/
                var targetPositions = listOfNotNull(target_view.x, target_view.y)
                /*遍历字母*/
                mLetterInformationList.forEach {
                    val clickedView = it.view
                    /*正确的字母*/
                    if (!it.isWrong) {
                        // A correct letter stops the looping prompt and flies to the target.
                        clickedView.setOnClickListener { view ->
                            if(!checkClickAccess()){
                                return@setOnClickListener
                            }
                            mLoopPlayPrompt2.stop()
                            /*移动到目标位置*/
                            clickRightLetter(targetPositions, view)
                        }
                        /*干扰项字母*/
                    } else {
                        clickedView.setOnClickListener { view ->
                            if(!checkClickAccess()){
                                return@setOnClickListener
                            }
                            mLoopPlayPrompt2.stop()
                            // Marked so that disMissAllErrorLetter does not fade this letter a
                            // second time.
                            it.isDismissed = true
                            disMissErrorLetter(view)
                        }
                    }
                }
            }
        })
        // the second round lays nothing out by itself: ask for the layout pass that binds its letters
        target_view.requestLayout()
    }

    /**
     * 点击正确字母后的闯关变化
     */
    private fun clickRightLetter(targetPositions: List<Float>, view: View) {
        // Taps stay blocked for the whole flight; the end handler reopens them unless the round is
        // finished.
        root_constraintLayout.clickEnable = false
        clickedRightNum++
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            //飞向飞机的音效，正确单词音效
            enqueue(listOfNotNull(flyToShipRes, correctUrl))
        }

        // Moves the view's centre onto the target's centre. With target x 500 and width 60, and
        // view x 100 and width 80, translationX = 500 - 100 - (80 - 60) / 2 = 390. Scaling to 0.1
        // around the default centre pivot keeps it centred there.
        ObjectAnimator
            .ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(
                    "translationX",
                    targetPositions[0] - view.x - (view.width - target_view.width) / 2f
                ),//目标位置x轴坐标-view的x轴坐标
                PropertyValuesHolder.ofFloat(
                    "translationY",
                    targetPositions[1] - view.y - (view.height - target_view.height) / 2f
                ),//目标位置y轴坐标-view的y轴坐标
                PropertyValuesHolder.ofFloat("scaleX", 0.1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.1f)
            )
            .apply {
                this.duration = 2000
                doOnEnd {
                    // The letter is hidden once it arrives, and the lamp sound plays for it.
                    view.visibility = View.INVISIBLE
                    getAvLifecycleManager().playAudio(mediaPlayHelper) {
                        playRawResource(lampLightUpRes)
                    }
                    // Compares against the count of non-distractor entries, which is four as built
                    // in startGame. Reaching it resets the counter for the next round and clears
                    // the leftover distractors.
                    if (clickedRightNum >= mLetterInformationList.count { info -> !info.isWrong }) {
                        clickedRightNum = 0
                        disMissAllErrorLetter()
                    } else {
                        root_constraintLayout.clickEnable = true
                    }
                }
                getAvLifecycleManager().startAnimation(this)
            }

    }

    /**
     * 点击错误点亮灯的逻辑
     */
    private fun disMissErrorLetter(view: View) {
        // Fades the tapped distractor to invisible over errorDismissDuration while taps are
        // blocked, then reopens taps and restarts the looping prompt.
        errorVoiceTips()
        /*禁用全局点击事件*/
        root_constraintLayout.clickEnable = false
        getAvLifecycleManager().startAnimation(
            ObjectAnimator.ofFloat(view, "alpha", 0f).apply {
                this.duration = errorDismissDuration
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        view.visibility = View.INVISIBLE
                        root_constraintLayout.clickEnable = true
                        mLoopPlayPrompt2.start()
                    }
                })
            }
        )
    }

    /**
     * 错误音频提示
     */
    private fun errorVoiceTips() {
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            playPath(errorTips)
        }
    }

    /**
     * Each round getter returns round 1 data while completeTimes is 0 and round 2 data for any
     * other value. Incrementing completeTimes in playComplete therefore switches every resource at
     * once.
     */
    private val correctChildUrl get() = if (completeTimes == 0) letterSoundBean.round1CorrectChildUrl else letterSoundBean.round2CorrectChildUrl

    private val flyPicUrl
        get() = if (completeTimes == 0) letterSoundBean.round1FlyPic else letterSoundBean.round2FlyPic
    private val correctUrl
        get() = if (completeTimes == 0) letterSoundBean.round1CorrectUrl else letterSoundBean.round2CorrectUrl
    private val correctWordFamily
        get() = if (completeTimes == 0) letterSoundBean.round1CorrectWordFamily else letterSoundBean.round2CorrectWordFamily
    private val wrongWordFamily1
        get() = if (completeTimes == 0) letterSoundBean.round1WrongWordFamily1 else letterSoundBean.round2WrongWordFamily1
    private val wrongWordFamily2
        get() = if (completeTimes == 0) letterSoundBean.round1WrongWordFamily2 else letterSoundBean.round2WrongWordFamily2

    /**
     * 去掉余下的错误字母
     */
    private fun disMissAllErrorLetter() {
        // These are the distractors the child has not already tapped away.
        val last = mLetterInformationList.filter { it.isWrong && !it.isDismissed }.map { it.view }

        // One or two leftovers fade together over errorDismissDuration before completion, and none
        // goes straight to completion. As startGame builds the list there are at most two
        // distractors, so the else branch takes the same direct path as zero.
        when (last.size) {
            0 -> {
                playComplete()
            }
            1, 2 -> {
                root_constraintLayout.clickEnable = false
                getAvLifecycleManager().startAnimation(
                    AnimatorSet().apply {
                        this.playTogether(
                            if (last.size == 1) {
                                listOf(
                                    ObjectAnimator.ofFloat(
                                        last[0],
                                        "alpha",
                                        0f
                                    )
                                )
                            } else {
                                listOfNotNull(
                                    ObjectAnimator.ofFloat(
                                        last[0],
                                        "alpha",
                                        0f
                                    ),
                                    ObjectAnimator.ofFloat(
                                        last[1],
                                        "alpha",
                                        0f
                                    )
                                )
                            }
                        )
                        this.duration = errorDismissDuration
                        doOnEnd {
                            root_constraintLayout.clickEnable = true
                            playComplete()
                        }
                    }
                )
            }
            else -> {
                playComplete()
            }
        }

    }

    /**
     * Plays the first-round completion segment of the ship, frames 400 to 520, together with the
     * fly sound.
     */
    private fun playCompleteFirst() {
        root_constraintLayout.clickEnable = false
        shipLottieView.apply {
            this.setMinAndMaxFrame(PhaseFrame.First_Ship_out.frame, PhaseFrame.FIRST_SHIP_BACK_END.frame)
        }.apply {
            val flyBack = CompleteFrameCheck(this, this@Level2PracticeActivity)
            addAnimatorUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // The frame check runs on each animation update until it returns true. Its
                    // listener then removes itself, so the check cannot fire again.
                    if (flyBack(animation)) removeUpdateListener(this)
                }
            })
            // CompleteFirstEndAction runs once, when this segment ends.
            doOnceOnLottieEnd(CompleteFirstEndAction(this, this@Level2PracticeActivity))
            getAvLifecycleManager().startLottieAnimation(shipLottieView)
        }
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            playRawResource(
                airShipFlyRes
            )
        }
    }

    /**
     * 飞机上的单词缩放动画
     */
    fun scaleWord(wordView: View) {
        // The pivot sits at the bottom centre, so the word grows upward from its baseline: scaleY
        // goes from 0.1 past 1.2 and settles at 1 over 1500ms.
        wordView.pivotX = wordView.width / 2f
        wordView.pivotY = wordView.height.toFloat()
        ObjectAnimator.ofPropertyValuesHolder(
            wordView,
            PropertyValuesHolder.ofFloat(
                "scaleY",
                0.1f, 1.2f, 1f
            )
        ).apply {
            duration = 1500
        }.start()

    }

    /**
     * 第二环的闯关完成动画
     */
    private fun playCompleteSecond() {
        // Plays frames 901 to 944 with the fly sound. When they end, the drift animator is
        // cancelled before CompleteSecondEndAction runs, so the ship stops bobbing.
        root_constraintLayout.clickEnable = false
        shipLottieView.apply {
            setMinAndMaxFrame(PhaseFrame.Second_Ship_out_star.frame, PhaseFrame.Second_Ship_out_end.frame)
        }.apply {
            doOnceOnLottieEnd {
                shipFloatingAnimator?.cancel()
                CompleteSecondEndAction(this@Level2PracticeActivity)(it)
            }
            getAvLifecycleManager().startLottieAnimation(this)
        }
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            playRawResource(
                airShipFlyRes
            )
        }
    }

    private fun playComplete() {
        if (getLevel() == 2) {
            // Pre-increment: the first completion sets completeTimes to 1, so replaceAirShipWord,
            // called after it, loads second-round data. The second completion sets it to 2.
            if (++completeTimes == 1)/*单词卡片在第一环和第二环是交换的*/{
                playCompleteFirst()
                replaceAirShipWord()
            } else {
                playCompleteSecond()
            }
        } else if (getLevel() == 3) {
            // Level 3 has a single round and never changes completeTimes, so its getters stay on
            // round 1 data.
            playCompleteSecond()
        }
    }

    /**
     * Leaving the screen by any path marks the visit as done, then releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        setToNotFirstIn()
        mediaPlayHelper.release()
    }

    /**
     * Shuffles the passed list in place. Called with letterViews, it reorders that shared list
     * before startGame indexes into it.
     */
    private fun shuffleLetter(letterViews: List<AppCompatImageView>) {
        Collections.shuffle(letterViews)
    }

    /**
     * Pauses the player after the base back-confirm handling; onClickContinuePlay below resumes
     * it.
     */
    override fun onBackConfirm() {
        super.onBackConfirm()
        mediaPlayHelper.pause()
    }

    override fun onClickContinuePlay() {
        super.onClickContinuePlay()
        mediaPlayHelper.resume()
    }

    /** Runs ACTION once, when the ship's next animation ends. */
    private fun SimpleLottieAnimationView.doOnceOnLottieEnd(action: (Animator) -> Unit) = addAnimatorListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Removed before the action runs, so an action that starts the ship again is not
            // called a second time.
            removeAnimatorListener(this)
            action(animation)
        }
    })

    /**
     * Read-only access to round state and the ship view for code that is handed this activity.
     */
    fun getFlyPicUrlFrom() = flyPicUrl
    fun getCompleteTimesFrom() = completeTimes
    fun getShipLottieViewFrom() = shipLottieView

    companion object {
        /**
         * Passes the source tag and the level as the extras "from" and "Level".
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, Level2PracticeActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }
    }

    /**
     * Frame numbers within the ship Lottie animation. In this file, only First_Ship_out,
     * FIRST_SHIP_BACK_END and the two Second_Ship_out entries bound the segments that are played.
     */
    sealed class PhaseFrame(val frame: Int) {
        object First_Ship_out : PhaseFrame(400)
        object FIRST_SHIP_BACK_STAR : PhaseFrame(460)
        object FIRST_SHIP_BACK_END : PhaseFrame(520)
        object Second_Ship_out_star : PhaseFrame(901)
        object Second_Ship_out_end : PhaseFrame(944)
        object First_1 : PhaseFrame(170)
        object First_2 : PhaseFrame(241)
        object First_3 : PhaseFrame(297)
        object First_4 : PhaseFrame(349)
        object Second_1 : PhaseFrame(684)
        object Second_2 : PhaseFrame(743)
        object Second_3 : PhaseFrame(797)
        object Second_4 : PhaseFrame(861)


    }

}
