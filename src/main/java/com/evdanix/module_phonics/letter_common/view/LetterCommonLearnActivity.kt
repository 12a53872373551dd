/*
 * Runs a letter learning screen: an uppercase and a lowercase letter Lottie animation play with
 * entry voices, and each then loops a standby window of its progress until the child taps it. The
 * "fromModel" extra sets model. 2 selects the letter-sound variant and any other value the
 * phonetic variant, and most lazy properties choose their voice path or progress bounds from it.
 * onResourceDataReady stores the bean and starts the big letter, whose update listener later
 * launches the small letter; the small letter's first standby wrap sets up the prompt, the
 * first-visit guide and the tap masks. Tapping a mask plays a click segment and shows the next
 * button, which submits study info and leads to the matching play activity.
 */
package com.evdanix.module_phonics.letter_common.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.extensions.doOnLottieEnd
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.letter_common.bean.PhonicLetterSoundBean
import com.evdanix.module_phonics.letter_common.model.LetterCommonLearnModel
import com.evdanix.module_phonics.letter_phonetic.view.LetterPhoneticPlayActivity
import com.evdanix.module_phonics.letter_sound.view.LetterSoundPlayActivity
import kotlinx.android.synthetic.main.phs_activity_letter_commen_learn_layout.*

/**
 *@description : 字母公用Learn页
 */
class LetterCommonLearnActivity : PhonicsBaseActivity<LetterCommonLearnModel>() {

    override val mShowBackDialog: Boolean = false

    // Reads model at call time, so the requested resources follow the mode only once doCreate has
    // set it.
    override fun getResourceInfo(): PhonicsResourceInfo {
        return PhonicsResourceInfo(
            getFrom(),
            model,
            "learn",
            PhonicLetterSoundBean::class.java
        )
    }


    override fun doCreate() {
        // Defaults to 2 when the extra is absent; it must be set before any lazy property that
        // reads model is first touched, because a lazy keeps its first value.
        model = intent.getIntExtra("fromModel", 2)
        phs_bg_image_view.setImageResource(
            if (model == 2)
                R.mipmap.phs_letter_sound_learn_bg
            else R.mipmap.phs_letter_phonetic_learn_bg
        )
        root_constraintLayout.addFilterViews(img_back)
        // Root clicks stay off through the intro and are enabled later, either by the small
        // letter's first standby wrap or by a finished click animation.
        root_constraintLayout.clickEnable = false
    }


    override fun setModel(): DoAttach<LetterCommonLearnModel>? =
        object : DoAttach<LetterCommonLearnModel> {
            override fun getModelClass(): Class<out LetterCommonLearnModel> =
                LetterCommonLearnModel::class.java

            override fun getRootLayoutId(): Int = R.layout.phs_activity_letter_commen_learn_layout

        }

    // Assigned only in onResourceDataReady; the lazy properties that read it throw if touched
    // before then.
    private lateinit var soundBean: PhonicLetterSoundBean

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // The cast assumes the delivered data is the PhonicLetterSoundBean class named in
        // getResourceInfo, and fails with ClassCastException otherwise.
        soundBean = data as PhonicLetterSoundBean
        big_s_lottie_view.setAnimationFromLocalFile(bigLetterAnimationRes)
        small_s_lottie_view.setAnimationFromLocalFile(smallLetterAnimationRes)
        bigLetterStart()
    }

    //提示语音路径
    private val promptVoice: String by lazy {
        (if (model == 2) {
            getMCommonResourceL1Data().letterSoundLearnWaitUrl
        } else {
            getMCommonResourceL1Data().letterPhoneticLearnWaitUrl
        }) ?: ""
    }

    //引导语音路径
    private val guideVoice: String by lazy {
        (if (model == 2) {
            getMCommonResourceL1Data().letterNameLearnGuideUrl
        } else {
            getMCommonResourceL1Data().letterPhoneticLearnGuideUrl
        }) ?: ""
    }

    //媒体播放器
    private val mediaPlayer: QueuedMediaPlayer by lazy {
        // One player is shared by the entry, guide and click voices; it is released before leaving
        // through the next button and again in onDestroy.
        QueuedMediaPlayer(null)
    }

    //大s动画素材路径
    private val bigLetterAnimationRes: String by lazy {
        if (model == 2) {
            soundBean.bigLetterMotionUrl
        } else {
            soundBean.bigLetterMotionUrl
        }
    }

    //小s动画素材路径
    private val smallLetterAnimationRes: String by lazy {
        if (model == 2) {
            soundBean.smallLetterMotionUrl
        } else {
            soundBean.smallLetterMotionUrl
        }
    }

    private val firstInKey: String by lazy {
        if (model == 2) {
            "first_in_letter_sound_learn"
        } else {
            "first_in_letter_phonetic_learn"
        }
    }
    //是否首次进入该学习页
    private val isFirstInSoundLearn by lazy {
        // A missing key reads as true, so a first visit shows the guide; being lazy, the value is
        // read once per screen.
        PreferenceStoreCache.get("")
            .getBoolean(firstInKey, true)
    }

    //大s待机动画区间开始进度
    private val bigLetterStartStandby: Float by lazy {
        // Values are Lottie progress fractions in 0..1; the standby loop jumps back here whenever
        // progress reaches bigLetterEndStandby.
        if (model == 2) {
            0.67741936F
        } else {
            0.6939891F
        }
    }

    //大s待机动画区间结束进度
    private val bigLetterEndStandby: Float by lazy {
        if (model == 2) {
            0.7580645F
        } else {
            0.78142077F
        }
    }

    //大s被点击动画区间开始进度
    private val bigLetterStartClickEffect: Float by lazy {
        if (model == 2) {
            0.83870965F
        } else {
            0.78142077F
        }
    }

    //大s被点击动画区间结束进度
    private val bigLetterEndClickEffect: Float by lazy {
        // The click segment runs to the animation's end, after which the end callback returns to
        // standby.
        1F
    }

    //小s动画起始点 这里使用的是相对时间，对应为大s动画进度
    private val smallLetterLaunchStandby: Float by lazy {
        if (model == 2) {
            // Measured on the big letter's progress. In mode 2 this is 0.67741936 - 0.13 ≈ 0.547,
            // so the small letter appears before the big one reaches standby; in the other mode
            // the two points coincide.
            bigLetterStartStandby - 0.13f
        } else {
            bigLetterStartStandby
        }
    }

    //小s待机动画区间开始进度
    private val smallLetterStartStandby: Float by lazy {
        if (model == 2) {
            0.6460177F
        } else {
            0.6711111F
        }
    }

    //小s待机动画区间进度终结
    private val smallLetterEndStandby: Float by lazy {
        if (model == 2) {
            0.7345133F
        } else {
            0.75555557F
        }
    }

    //小s被点击动画起始进度
    private val smallLetterStartClickEffect: Float by lazy {
        if (model == 2) {
            0.82300884F
        } else {
            0.82666665F
        }
    }

    //小s被点击动画结束进度
    private val smallLetterEndClickEffect: Float by lazy {
        1F
    }

    //大s进入提示语
    private val bigSVoiceEnter: String by lazy {
        if (model == 2) {
            soundBean.bigLetterEnterUrl
        } else {
            soundBean.bigLetterEnterUrl
        }
    }

    //小s进入提示语
    private val smallSVoiceEnter: String by lazy {
        if (model == 2) {
            soundBean.smallLetterEnterUrl
        } else {
            soundBean.smallLetterEnterUrl
        }
    }

    //点击大s弹出语
    private val clickBigLetterTips: String by lazy {
        if (model == 2) {
            soundBean.bigLetterClickUrl
        } else {
            soundBean.bigLetterClickUrl
        }
    }

    //点击小s弹出语
    private val clickSmallLetterTips: String by lazy {
        if (model == 2) {
            soundBean.smallLetterClickUrl
        } else {
            soundBean.smallLetterClickUrl
        }
    }

    //2为字母发音学习页，其余为音素学习页
    private var model = 2

    //大s启动
    private fun bigLetterStart() {
        // The entry voice and the animation start together; loopBigLetterStandby installs the wrap
        // listener straight after.
        getAvLifecycleManager().playAudio(mediaPlayer) {
            playPath(bigSVoiceEnter)
        }
        val lottieAnimationView = big_s_lottie_view
        getAvLifecycleManager().startLottieAnimation(lottieAnimationView)
        loopBigLetterStandby()
        // The listener is registered now, but the mask stays hidden until showMaskView runs, so
        // taps cannot reach it during the intro.
        setOnClickListener(this, big_letter_mask_view)
    }

    //大S待机
    private fun loopBigLetterStandby() {
        big_s_lottie_view.addAnimatorUpdateListener {
            // bigLetterFirstResume makes smallLetterStart run once; without it every frame past
            // the threshold would restart the small letter and add another update listener.
            if (big_s_lottie_view.progress >= smallLetterLaunchStandby && bigLetterFirstResume) {
                bigLetterFirstResume = false
                smallLetterStart()
            }
            if (big_s_lottie_view.progress >= bigLetterEndStandby) {
                // Wrapping keeps the standby window looping; in mode 2, reaching 0.7580645 sends
                // progress back to 0.67741936.
                big_s_lottie_view.progress = bigLetterStartStandby
                big_s_lottie_view.resumeAnimation()
            }
        }
    }

    // Never reset, so the small letter is launched at most once per activity instance.
    private var bigLetterFirstResume: Boolean = true

    //小s启动
    private fun smallLetterStart() {
        getAvLifecycleManager().playAudio(mediaPlayer) {
            playPath(smallSVoiceEnter)
        }
        val lottieAnimationView = small_s_lottie_view
        lottieAnimationView.visibility = View.VISIBLE
        getAvLifecycleManager().startLottieAnimation(lottieAnimationView)
        loopSmallLetterStandby()
        setOnClickListener(this, small_letter_mask_view)
    }

    // Lets the guide and mask setup run only on the first standby wrap of the small letter. Later
    // wraps, including those after a click, only reset the prompt audio.
    private var smallLetterFirstResume: Boolean = true


    private fun loopSmallLetterStandby() {
        small_s_lottie_view.addAnimatorUpdateListener {
            if (small_s_lottie_view.progress >= smallLetterEndStandby) {
                small_s_lottie_view.progress = smallLetterStartStandby
                small_s_lottie_view.resumeAnimation()

                //设置提示语
                getLoopPlayPrompt().setAudios(promptVoice)
                // setAudios above runs on every wrap, while the block below runs once.
                if ((smallLetterFirstResume)) {
                    smallLetterFirstResume = false
                    //如果首次进入就播放引导语
                    if (isFirstInSoundLearn) {
                        // When the guide voice finishes, the player is reset and the looping
                        // prompt begins; the trailing lambda supplies the guide path to play.
                        getAvLifecycleManager().playAudio(mediaPlayer, {
                            mediaPlayer.reset()
                            getLoopPlayPrompt().start()
                        }) {
                            playPath(guideVoice)
                        }
                        instruction_view.show()
                        root_constraintLayout.clickEnable = false
                        // One tap anywhere on the root closes the instruction overlay, enables
                        // clicks and removes this listener, so it fires only once.
                        root_constraintLayout.setOnClickListener {
                            root_constraintLayout.setOnClickListener(null)
                            root_constraintLayout.clickEnable = true
                            instruction_view.hide()
                        }
                    } else {
                        //否则播放提示语
                        root_constraintLayout.clickEnable = true
                        // Returning visitors skip the guide and go straight to the looping prompt.
                        getLoopPlayPrompt().start()
                    }
                    // The masks appear only now, so the letters become tappable after both intros
                    // have reached standby.
                    showMaskView()
                }
            }
        }
    }

    private fun showMaskView() {
        big_letter_mask_view.visibility = View.VISIBLE
        small_letter_mask_view.visibility = View.VISIBLE
    }

    //设置不再是首次
    private fun setToNotFirstIn() {
        // The cleared flag stops the guide from replaying on later visits in the same mode.
        PreferenceStoreCache.get("")
            .put(firstInKey, false).apply()
    }

    private fun showNextImageView() {
        val imageView = next_image_view
        imageView.visibility = View.VISIBLE
        // The activity itself handles the click; onClick routes it by next_image_view's id.
        imageView.setOnClickListener(this)
    }


    private var isMaskClicked = false
    override fun onClick(v: View?) {
        super.onClick(v)
        // Returns early when the base class's click check denies access.
        if (!checkClickAccess()) {
            return
        }
        when (v?.id) {
            R.id.next_image_view -> {
                // The prompt is stopped before submitting, and released together with the player
                // before the settlement dialog opens.
                getLoopPlayPrompt().stop()
                // The callback's result, it, is handed to the settlement dialog.
                submitStudyInfo(soundBean.unitId, 0, countStar(soundBean.maxStar)) {
                    getLoopPlayPrompt().release()
                    mediaPlayer.release()
                    showPlayScoreSettlementDialog(it, {
                        // The dialog action opens the play activity that matches the current mode,
                        // passing on the source and level.
                        if (model == 2) {
                            LetterSoundPlayActivity.skipTo(this, getFrom(), getLevel())
                        } else {
                            LetterPhoneticPlayActivity.skipTo(this, getFrom(), getLevel())
                        }
                    })
                }
            }
            R.id.big_letter_mask_view -> {
                clickBigLetter()
                getLoopPlayPrompt().stop()
            }
            R.id.small_letter_mask_view -> {
                clickSmallLetter()
                getLoopPlayPrompt().stop()
            }
            else -> {

            }
        }
    }

    // Turns root clicks off while the click segment plays. The standby listener is removed first
    // so it does not throw progress back into the loop, and the segment then runs from
    // bigLetterStartClickEffect to 1.
    private fun clickBigLetter() {
        getLoopPlayPrompt().stop()
        isMaskClicked = true
        root_constraintLayout.clickEnable = false
        getAvLifecycleManager().playAudio(mediaPlayer, {
            mediaPlayer.reset()
        }) {
            playPath(clickBigLetterTips)
        }
        showNextImageView()
        val lottieAnimationView = big_s_lottie_view
        lottieAnimationView.removeAllUpdateListeners()
        lottieAnimationView.progress = bigLetterStartClickEffect
        lottieAnimationView.resumeAnimation()
        // The end callback clears the update and animator listeners, including itself, so end
        // handlers do not pile up over repeated taps; it then resumes at standby start and
        // reinstalls the loop.
        lottieAnimationView.doOnLottieEnd {
            root_constraintLayout.clickEnable = true
            lottieAnimationView.removeAllUpdateListeners()
            lottieAnimationView.removeAllAnimatorListeners()
            lottieAnimationView.progress = bigLetterStartStandby
            lottieAnimationView.resumeAnimation()
            loopBigLetterStandby()
        }

    }


    // Mirrors clickBigLetter for the small letter. smallLetterFirstResume is already false by now,
    // so the reinstalled loop repeats no guide or mask setup.
    private fun clickSmallLetter() {
        getLoopPlayPrompt().stop()
        isMaskClicked = true
        root_constraintLayout.clickEnable = false
        showNextImageView()
        getAvLifecycleManager().playAudio(mediaPlayer, {
            mediaPlayer.reset()
        }) {
            playPath(clickSmallLetterTips)
        }
        val lottieAnimationView = small_s_lottie_view
        lottieAnimationView.removeAllUpdateListeners()
        lottieAnimationView.progress = smallLetterStartClickEffect
        lottieAnimationView.resumeAnimation()
        lottieAnimationView.doOnLottieEnd {
            root_constraintLayout.clickEnable = true
            lottieAnimationView.removeAllUpdateListeners()
            lottieAnimationView.removeAllAnimatorListeners()
            lottieAnimationView.progress = smallLetterStartStandby
            lottieAnimationView.resumeAnimation()
            loopSmallLetterStandby()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Marks the first visit as done for this mode, so on a first visit the guide replays on
        // each entry until the screen is destroyed once.
        setToNotFirstIn()
        mediaPlayer.release()
    }


    companion object {
        /**
         * "fromModel" is read in doCreate to choose the mode; 2 selects letter sound and any other
         * value selects phonetic.
         */
        fun skipTo(context: Context, from: String, model: Int, level: Int) {
            context.startActivity(
                Intent(context, LetterCommonLearnActivity::class.java).apply {
                    putExtra("from", from)
                    putExtra("fromModel", model)
                    putExtra("Level", level)
                })
        }
    }
}
