/*
 * Runs a letter-recognition game with eight letter views, two marked wrong and six correct, once
 * resource data arrives and onResourceDataReady calls startGame. startGame plays the guide audio
 * queue, assigns roles to the letter views and starts the floating ship. Click listeners are
 * attached only after target_view is laid out, so its coordinates are known. Clicks are gated by
 * the root layout's clickEnable flag, which is turned off while each animation runs and back on
 * when it ends, and the idle prompt loop is stopped on each click and restarted afterwards. When
 * every correct letter has been flown in, leftover wrong letters fade, the ship flies out and the
 * activity finishes.
 */
package com.evdanix.module_phonics.letter_sound.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.DensityUtil
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.utils.extensions.doOnLottieEnd
import com.evdanix.module_library.utils.extensions.onLottieStart
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.custom_view.InstructionView
import com.evdanix.module_phonics.letter_sound.bean.LetterInfo
import com.evdanix.module_phonics.letter_sound.bean.LetterSoundPlayBean
import com.evdanix.module_phonics.letter_sound.model.LetterSoundPlayModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections

open class LetterSoundPlayActivity : PhonicsBaseActivity<LetterSoundPlayModel>() {

    /**
     * Order matters here: mLetterInformationList must be assigned before letterSetting, because
     * the layout callback it registers iterates that list.
     */
    private fun startGame() {
        // 空闲时循环提示 选出字母
        getLoopPlayPrompt().setAudios(chooseTips)

        //第一次用户没点过之前不允许点击
        val rootConstraintLayout = findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).apply {
            addFilterViews(findViewById<FeedbackImageView>(R.id.img_back))
            clickEnable = false
        }

        // 引导语音播放结束后的触发
        getAvLifecycleManager().playAudio(mediaPlayHelper, {
            // Runs after the guide queue finishes. On later visits clicks open at once; on the
            // first visit they stay off until the user taps the root layout once, and that tap
            // also hides the instruction overlay and removes its own listener.
            if (!isFirstIn) {
                rootConstraintLayout.clickEnable = true
            } else {
                //第一次进入，点击任意位置后才允许点击
                rootConstraintLayout.apply {
                    clickEnable = false
                    setOnClickListener {
                        rootConstraintLayout.clickEnable = true
                        rootConstraintLayout.setOnClickListener(null)
                        findViewById<InstructionView>(R.id.instruction_view).hide()
                    }
                }
            }
            // The shared player is stopped and reset before the idle loop prompt starts.
            mediaPlayHelper.stop()
            mediaPlayHelper.reset()
            getLoopPlayPrompt().start()
        }) {
            // On the first visit the wait voice is appended after the choose prompt.
            enqueue(
                if (isFirstIn) {
                    listOf(guidVoice, chooseTips, waitVoice)
                } else {
                    listOf(guidVoice, chooseTips)
                }
            )
        }

        // Letters are shuffled only on later visits. Because shuffle reorders letterViews in
        // place, the fixed role list below maps wrong and correct roles onto random positions; on
        // the first visit the layout order is kept.
        if (isFirstIn) {
            findViewById<InstructionView>(R.id.instruction_view).show()
        } else {
            findViewById<InstructionView>(R.id.instruction_view).hide()
            shuffleLetter(letterViews)
        }

        // 参数: view, 动画地址, 是否大写, 是否错误字母
        mLetterInformationList = listOf(
            LetterInfo(letterViews[0], bigErrorLetter, true, true),
            LetterInfo(letterViews[1], smallErrorLetter, false, true),
            LetterInfo(letterViews[2], bigCorrectLetter, true),
            LetterInfo(letterViews[3], bigCorrectLetter, true),
            LetterInfo(letterViews[4], smallCorrectLetter, false),
            LetterInfo(letterViews[5], bigCorrectLetter, true),
            LetterInfo(letterViews[6], smallCorrectLetter, false),
            LetterInfo(letterViews[7], smallCorrectLetter, false)
        )

        // With the roles above there are two wrong letters and six correct ones (three upper-case,
        // three lower-case).
        letterSetting()
        lottieSetting()
    }

    /**
     * The ship moves from +10dp to -10dp on translationY over 2000 ms, reverses, and repeats
     * forever. The animator is kept in a field so playComplete can pause it and onDestroy can
     * cancel it.
     */
    private fun lottieSetting() {
        val lottieView = findViewById<SimpleLottieAnimationView>(R.id.ship_lottie_view)
        //飞船浮动动画
        shipFloatingAnimation = ObjectAnimator.ofFloat(
            lottieView,
            "translationY",
            DensityUtil.dp2px(this, 10f).toFloat(),
            -DensityUtil.dp2px(this, 10f).toFloat()
        )
        shipFloatingAnimation?.apply {
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }

        launch(Dispatchers.Main) {
            lottieView.playAnimation()
        }
    }

    /**
     * Writes false so isFirstIn reads false on the next launch; called from onDestroy.
     */
    private fun setToNotFirstIn() {
        PreferenceStoreCache.get("")
                .put("first_in_letter_sound_play", false)
                .apply()
    }

    /**
     * 在target_view布局完成获取坐标后设置字母点击
     */
    private fun letterSetting() {
        // The listener removes itself first, so the coordinates are read and the click listeners
        // are bound only once.
        findViewById<View>(R.id.target_view).viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<View>(R.id.target_view).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    //获取目标view的 X,Y坐标
                    val centerPointLocation = listOf(
                        findViewById<View>(R.id.target_view).x,
                        findViewById<View>(R.id.target_view).y
                    )

                    // A click on a wrong letter sets isDismissed right away, before its fade ends,
                    // so disMissAllErrorLetter will not fade it a second time.
                    for (info in mLetterInformationList) {
                        val letterView = info.view
                        if (!info.isError) {
                            letterView.setOnClickListener {
                                if (!checkClickAccess()) return@setOnClickListener
                                getLoopPlayPrompt().stop()
                                clickRightLetter(centerPointLocation, it)
                            }
                        } else {
                            letterView.setOnClickListener {
                                if (!checkClickAccess()) return@setOnClickListener
                                getLoopPlayPrompt().stop()
                                info.isDismissed = true
                                disMissErrorLetter(it)
                            }
                        }
                    }
                }
            })
    }

    /**
     * 点中错误字母后播放错误音频
     */
    private fun errorVoiceTips() {
        // Plays the first URL of the common error audio list.
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            playPath(errorTips)
        }
    }

    /**
     * 点中正确字母
     */
    private fun clickRightLetter(centerPointLocation: List<Float>, view: View) {
        // Clicks are disabled until the drop-in animation ends, so only one correct letter can be
        // moving at a time.
        findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false

        // The count is raised at click time; the end callback compares it against the number of
        // correct letters.
        clickedRightNum++
        getAvLifecycleManager().playAudio(mediaPlayHelper) {
            enqueue(listOf(flyToShipRawId, letter))
        }

        // 字母移动到目标坐标并缩小
        val dropInAnimation = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("x", centerPointLocation[0] - view.width / 2),
            PropertyValuesHolder.ofFloat("y", centerPointLocation[1] - view.height / 2),
            PropertyValuesHolder.ofFloat("scaleX", 0.1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.1f)
        ).apply {
            // The targets subtract half the view's size, using integer division, from
            // target_view's x and y. Example: target x 500 and width 121 give 500 − 60 = 440.
            // Scaling to 0.1 happens about the view's pivot.
            duration = 2000
        }

        dropInAnimation.doOnEnd {
            view.visibility = View.INVISIBLE
            getAvLifecycleManager().playAudio(mediaPlayHelper) {
                enqueue(listOf(lampLightUpRawId))
            }
            // With six correct letters, the sixth completed drop-in triggers the final phase;
            // earlier ones re-enable clicks and resume the prompt.
            if (clickedRightNum == mLetterInformationList.count { info -> !info.isError }) {
                disMissAllErrorLetter()
            } else {
                findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
                getLoopPlayPrompt().start()
            }
        }
        getAvLifecycleManager().startAnimation(dropInAnimation)
    }

    /**
     * Plays the error sound and fades the wrong letter to alpha 0 over errorDismissDuration.
     * Clicks stay disabled until the fade ends.
     */
    private fun disMissErrorLetter(errorView: View) {
        errorVoiceTips()
        findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false
        // 淡出动画
        val alphaAnimator = ObjectAnimator.ofFloat(errorView, "alpha", 0f)
        alphaAnimator.duration = errorDismissDuration
        alphaAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // INVISIBLE keeps the view's layout space, so the other letters do not shift.
                errorView.visibility = View.INVISIBLE
                findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                        true
                getLoopPlayPrompt().start()
            }
        })
        getAvLifecycleManager().startAnimation(alphaAnimator)
    }

    private fun disMissAllErrorLetter() {
        // Collects the wrong letters that were never clicked; at most two exist, since only two
        // roles are marked wrong.
        val errorMaybeInvisible = ArrayList<ImageView>().apply {
            mLetterInformationList.forEach { info ->
                if (info.isError && !info.isDismissed) {
                    add(info.view)
                }
            }
        }
        when (errorMaybeInvisible.size) {
            0 -> {
                playComplete()
            }
            1, 2 -> {
                findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                        false
                val avLifecycleManager = getAvLifecycleManager()
                AnimatorSet().apply {
                    playTogether(
                        (if (errorMaybeInvisible.size == 1) {
                            //1个情况
                            listOf(ObjectAnimator.ofFloat(errorMaybeInvisible[0], "alpha", 0f))
                        } else {
                            //2个情况
                            listOf(
                                ObjectAnimator.ofFloat(errorMaybeInvisible[0], "alpha", 0f),
                                ObjectAnimator.ofFloat(errorMaybeInvisible[1], "alpha", 0f)
                            )
                        })
                    )
                    // The AnimatorSet duration applies to every child, so each fade lasts 1500 ms.
                    duration = errorDismissDuration

                }.also {
                    it.doOnEnd {
                        findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable =
                                true
                        playComplete()
                    }
                    avLifecycleManager.startAnimation(it)
                }
            }
            else -> {
                playComplete()
            }
        }
    }

    /**
     * Pauses the floating motion, jumps the Lottie to 80% progress and plays from there. The
     * fly-out sound starts with the animation, and the activity finishes when it ends.
     */
    private fun playComplete() {
        shipFloatingAnimation?.pause()

        //飞船动画
        val avLifecycleManager = getAvLifecycleManager()
        val lottieView = findViewById<SimpleLottieAnimationView>(R.id.ship_lottie_view).apply {
            progress = 0.8f
            onLottieStart {
                avLifecycleManager.playAudio(mediaPlayHelper) {
                    enqueue(listOf(airShipFlyOutRawId))
                }
            }
            doOnLottieEnd {
                finish()
            }
        }
        avLifecycleManager.startLottieAnimation(lottieView)
    }

    /**
     * The first-visit flag is cleared on any destroy, including leaving before the game is
     * complete.
     */
    override fun onDestroy() {
        super.onDestroy()
        shipFloatingAnimation?.cancel()
        setToNotFirstIn()
        mediaPlayHelper.release()
    }

    /**
     * Shuffles in place, so the list passed in must support element replacement.
     */
    private fun shuffleLetter(list: List<AppCompatImageView>) {
        Collections.shuffle(list)
    }

    override fun onClickContinuePlay() {
        super.onClickContinuePlay()
        mediaPlayHelper.resume()
    }

    override fun onBackConfirm() {
        super.onBackConfirm()
        mediaPlayHelper.pause()
    }

    /**
     * Passed to PhonicsResourceInfo as the cache flag for this screen's resources.
     */
    private val CACHE_FLAG = "play"

    private var shipFloatingAnimation: ObjectAnimator? = null
    private val errorDismissDuration = 1500L

    /**
     * Assigned in startGame; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mLetterInformationList: List<LetterInfo>
    /**
     * Counts correct letters already clicked, and is compared against the correct entries in
     * mLetterInformationList.
     */
    private var clickedRightNum = 0

    /**
     * Resolved on first access, which happens in startGame after the layout has been set.
     */
    private val letterViews by lazy<List<AppCompatImageView>> {
        listOf(
            findViewById(R.id.phs_letter_place_holder_1),
            findViewById(R.id.phs_letter_place_holder_2),
            findViewById(R.id.phs_letter_place_holder_3),
            findViewById(R.id.phs_letter_place_holder_4),
            findViewById(R.id.phs_letter_place_holder_5),
            findViewById(R.id.phs_letter_place_holder_6),
            findViewById(R.id.phs_letter_place_holder_7),
            findViewById(R.id.phs_letter_place_holder_8)
        )
    }


    /**
     * Read once per activity instance, with true as the default when the key is absent, so
     * clearing the flag in onDestroy only affects the next launch.
     */
    private val isFirstIn by lazy {
        PreferenceStoreCache.get("")
                .getBoolean("first_in_letter_sound_play", true)
    }


    private val guidVoice by lazy {
        getMCommonResourceL1Data().letterNamePlayGuideUrl
    }

    private val waitVoice by lazy {
        getMCommonResourceL1Data().letterNamePlayWaitUrl
    }

    private val chooseTips by lazy {
        letterSoundPlayBean.chooseLetterUrl
    }

    private val letter by lazy {
        letterSoundPlayBean.letterReadUrl
    }

    private val bigCorrectLetter by lazy {
        letterSoundPlayBean.bigLetterSpiritUrl
    }

    private val bigErrorLetter by lazy {
        letterSoundPlayBean.bigLetterSpiritErrorUrl
    }

    private val smallCorrectLetter by lazy {
        letterSoundPlayBean.smallLetterSpiritUrl
    }

    private val smallErrorLetter by lazy {
        letterSoundPlayBean.smallLetterSpiritErrorUrl
    }

    /**
     * raw音频id
     */
    private val airShipFlyOutRawId = R.raw.phs_air_ship_fly_out

    private val flyToShipRawId = R.raw.phs_fly_to_ship

    private val lampLightUpRawId = R.raw.phs_lamp_light_up

    /**
     * A single queued player shared by every sound in this screen; onDestroy releases it.
     */
    private val mediaPlayHelper by lazy {
        QueuedMediaPlayer(null)
    }

    /**
     * Takes index 0, so an empty errorAudioUrl list throws when this is first read.
     */
    private val errorTips by lazy {
        getCommonResourceData().errorAudioUrl[0]
    }

    override fun getResourceInfo(): PhonicsResourceInfo {
        return PhonicsResourceInfo(getFrom(), 2, CACHE_FLAG, LetterSoundPlayBean::class.java)
    }

    private lateinit var letterSoundPlayBean: LetterSoundPlayBean
    /**
     * The cast expects the bean class declared in getResourceInfo; startGame runs only after this
     * assignment.
     */
    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        letterSoundPlayBean = data as LetterSoundPlayBean
        startGame()
    }

    override fun doCreate() {
        // nothing to do so far
    }

    override fun setModel(): DoAttach<LetterSoundPlayModel> {
        return object : DoAttach<LetterSoundPlayModel> {
            override fun getModelClass(): Class<out LetterSoundPlayModel> = LetterSoundPlayModel::class.java

            override fun getRootLayoutId(): Int = R.layout.phs_activity_letter_sound_play
        }
    }

    companion object {
        /**
         * Starts this activity with the caller's source under "from" and the level under "Level".
         */
        fun skipTo(context: Context, from: String, level: Int) {
            val intent = Intent(context, LetterSoundPlayActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("Level", level)
            context.startActivity(intent)
        }

    }
}
