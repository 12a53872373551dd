/*
 * Runs a picture-park learning screen as a timed sequence: once resource data arrives, a Lottie
 * airship flies in, a word card hops into place, and the airship then blinks until the child taps
 * it, twice per round. Card animations are not started directly; the generate methods append
 * AnimatorTask entries to mAnimSetQueue, and playNextAnim plays them one at a time through the
 * shared mAnimatorListener, with mAnimatorPlaying acting as the lock. Pauses between steps are
 * posted on mHandler. Each round moves mCurrentIndex 9 places further into
 * naturalSpellWordCommonDtos, and once it reaches the end the study result is submitted.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorManager
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.picture_park.bean.PictureParkLearnData
import com.evdanix.module_phonics.picture_park.custom.AnimatorListener
import com.evdanix.module_phonics.picture_park.custom.AnimatorTask
import com.evdanix.module_phonics.picture_park.model.PictureParkLearnModel
import kotlinx.android.synthetic.main.phs_activity_picture_park_learn.*
import java.util.LinkedList

class PictureParkLearnActivity : PhonicsBaseActivity<PictureParkLearnModel>() {
    /**
     * Start of the current round in naturalSpellWordCommonDtos. It grows by 9 per round and also
     * picks which airship JSON is loaded.
     */
    private var mCurrentIndex: Int = 0
    /**
     * Set in onResourceDataReady. Every method that reads it runs after that point.
     */
    private lateinit var mPictureParkLearnData: PictureParkLearnData
    /**
     * One listener object is shared by every queued task. It can therefore hold only one start and
     * end task at a time, which is why the queue plays strictly one set after another.
     */
    private val mAnimatorListener: AnimatorListener by lazy {
        AnimatorListener {
            //当前动画结束后播放队列中的下一个动画
            mAnimatorPlaying = false
            playNextAnim()
        }
    }
    /**
     * FIFO of pending animation sets. The generate methods add to its tail, and playNextAnim takes
     * from its head.
     */
    private val mAnimSetQueue: LinkedList<AnimatorTask> = LinkedList()
    private var mAnimatorPlaying: Boolean = false
    /**
     * Lazy, so it is created on first use. onDestroy also touches it, so it is created there if
     * nothing used it before.
     */
    private val mLocalMediaPlayHelper: QueuedMediaPlayer by lazy {
        QueuedMediaPlayer(null)
    }
    /**
     * Endless scale pulse to 1.1 over 1600 ms, tied to this activity's lifecycle. It runs while
     * the airship hovers between its entry and exit.
     */
    private val mAirShipFloatingAnimManager: InfiniteAnimatorManager by lazy {
        InfiniteAnimatorManager.Builder()
            .apply {
                scaleXTo = 1.1f
                scaleYTo = 1.1f
                duration = 1600
            }
            .build()
            .apply {
                bindLifecycle(this@PictureParkLearnActivity)
            }
    }

    companion object {
        /**
         * Opens this screen with the level under the extra key "Level" and the source under
         * "from".
         */
        fun skipTo(context: Context, level: Int, from: String) {
            context.startActivity(
                Intent(context, PictureParkLearnActivity::class.java)
                    .putExtra("Level", level)
                    .putExtra("from", from)
            )
        }
    }

    override fun doCreate() {
    }

    /**
     * Level 2 selects resource number 8 and every other level selects 7, both under the "learn"
     * key, parsed as PictureParkLearnData.
     */
    override fun getResourceInfo(): PhonicsResourceInfo = PhonicsResourceInfo(
        getFrom(),
        if (getLevel() != 2) 7 else 8,
        "learn",
        PictureParkLearnData::class.java
    )

    /**
     * Entry point of the whole sequence. Levels other than 1 swap the guide finger image, then the
     * data is kept and the first airship entry starts.
     */
    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        if (getLevel() != 1) {
            instruction.setFingerLeftBackground(R.mipmap.phs_finger_left_level2)
        }
        mPictureParkLearnData = data as PictureParkLearnData
        setupAirShipAnim()
    }

    override fun setModel(): DoAttach<PictureParkLearnModel> = PictureParkLearnAttachConfig()


    /**
     * Does nothing while a set is running or the queue is empty, so repeated calls are harmless.
     * The end callback calls it again, so the queue drains itself one set at a time.
     */
    private fun playNextAnim() {
        if (mAnimatorPlaying || mAnimSetQueue.isEmpty()) return
        val task = mAnimSetQueue.pollFirst()
        // The listener is added to the set just polled. Each set is polled only once, so it gets
        // the listener only once.
        task.animatorSet.addListener(mAnimatorListener)
        // The task's actions are handed to the listener before the set starts, so the listener
        // holds this task's actions while the set runs.
        mAnimatorListener.setStartTask(task.startTask)
        mAnimatorListener.setEndTask(task.endTask)
        observeLifecycle().startAnimation(task.animatorSet)
        mAnimatorPlaying = true
    }

    /**
     * 飞船进场动画
     */
    private fun setupAirShipAnim() {
        //第一轮加载data1.json，之后加载data2.json
        air_ship.setAnimation("phs_pic_park_learn_ship/data${if (mCurrentIndex == 0) 1 else 2}.json")
        air_ship.setImageAssetsFolder("phs_pic_park_learn_ship/images")
        // The entry plays frames 0 to 50 once. The listener below then moves the airship into its
        // hover phase.
        air_ship.setMinAndMaxFrame(0, 50)
        air_ship.repeatCount = 0
        air_ship.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself first, so it fires only for this entry and not for
                // later Lottie runs on the same view.
                air_ship.removeAnimatorListener(this)
                air_ship.playAnimation()
                air_ship.setMinAndMaxFrame(99, 100)

                mAirShipFloatingAnimManager.startAnimation(air_ship)

                // Starts the chain: 1000 ms here, then another 1000 ms in
                // scheduleLeftLetterFirstEnter, before the card begins to move.
                prepareToNextTurn()
            }
        })
        observeLifecycle().playAudio(mLocalMediaPlayHelper) { }
        observeLifecycle().startLottieAnimation(air_ship)
    }

    private fun prepareToNextTurn() {
        mHandler.postDelayed({
            scheduleLeftLetterFirstEnter()
        }, 1000)
    }

    /**
     * 飞船闪烁，等待点击
     */
    private fun startAirShipShine(step: Int) {
        // Frames 101 to 199 loop without end (repeatCount -1) until the tap below pauses them.
        air_ship.setMinAndMaxFrame(101, 199)
        air_ship.repeatCount = -1
        air_ship_btn.visibility = View.VISIBLE
        // The listener clears itself and hides the button, so one blink phase accepts one tap
        // only.
        air_ship_btn.setOnClickListener {
            air_ship_btn.setOnClickListener(null)
            air_ship_btn.visibility = View.GONE
            //停止当前飞船动画，开始下一个动画
            observeLifecycle().pauseLottieAnimation(air_ship)
            // Loads the exit segment, frames 250 to 301, played once. It is only started later, by
            // onAirShipFinished.
            air_ship.setMinAndMaxFrame(250, 301)
            air_ship.repeatCount = 0
            // The first tap (step 0) re-arms the blink after 500 ms with step 1. The second tap
            // leads to the airship's exit and the next round.
            when (step) {
                0 -> {
                    scheduleLetterResetDelayed()
                }
                1 -> {
                    scheduleRightLetterEnter()
                }
            }
            mLocalMediaPlayHelper.stop()
        }
        observeLifecycle().playAudio(mLocalMediaPlayHelper) { }
        observeLifecycle().startLottieAnimation(air_ship)
        // Level 2 queues the spelling guide audio; levels 1 and any other level queue the cartoon
        // guide audio. The audio is rewound to the start.
        mLocalMediaPlayHelper.enqueuePaths(
            when (getLevel()) {
                1 -> getMCommonResourceL1Data().cartoonLearnGuideUrl
                2 -> getCommonResourceL2Data().spellLearnUrl
                else -> getMCommonResourceL1Data().cartoonLearnGuideUrl
            }
        )
        mLocalMediaPlayHelper.seekTo(0)


        //只在第一次进入页面时展示指导动画
        if (PreferenceStoreCache.get("").getBoolean("phonics_guide_picture_park_learn", true)) {
            instruction.show()
            // Tapping the airship itself hides the guide and then turns off the view's click
            // handling.
            air_ship.setOnClickListener {
                air_ship.setOnClickListener(null)
                air_ship.isClickable = false
                air_ship.isFocusable = false
                instruction.hide()
            }
            PreferenceStoreCache.get("").put("phonics_guide_picture_park_learn", false).apply()
        }
    }


    /**
     * Half-second pause between the first tap and the second blink phase.
     */
    private fun scheduleLetterResetDelayed() {
        mHandler.postDelayed({
            startAirShipShine(1)
        }, 500)
    }

    private fun scheduleLeftLetterFirstEnter() {
        val startDelayTime =
            1000L//在飞机动画出现之后让左侧字母卡片飞入之前的一段时间
        mHandler.postDelayed({
            //让左字卡片飞入
            leftLetterEnter(mCurrentIndex, mCurrentIndex + 1, mCurrentIndex + 2, mCurrentIndex + 3) {
                startAirShipShine(0)
            }
            // Starts draining the six sets that leftLetterEnter just queued.
            playNextAnim()
        }, startDelayTime)
    }


    /**
     * Together with the next two methods, this waits 500, 1000 and 500 ms in turn before the exit
     * animation runs.
     */
    private fun scheduleRightLetterEnter() {
        val startDelayTime =
            500L
        mHandler.postDelayed({
            scheduleLeftLetterSecondEnterDelayed()
        }, startDelayTime)
    }

    private fun scheduleLeftLetterSecondEnterDelayed() {
        mHandler.postDelayed({
            onAirShipFinished()
        }, 1000)
    }


    private fun onAirShipFinished() {
        mHandler.postDelayed({
            // Stops the hover pulse before the exit frames play.
            mAirShipFloatingAnimManager.stopAnimation()

            // When the exit ends, the listener removes itself and moves to the next round.
            air_ship.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    air_ship.removeAnimatorListener(this)
                    advanceTurn()
                }
            })
            observeLifecycle().startLottieAnimation(air_ship)
            observeLifecycle().playAudio(mLocalMediaPlayHelper) { }
        }, 500)
    }

    /**
     * 进入下一轮：重置云朵和字母卡片后让飞船重新进场，全部学完则提交学习数据
     */
    private fun advanceTurn() {
        // Example with 18 words: after round one, index 9 is less than 18, so a second round runs.
        // After it, 18 is not less than 18, so the result is submitted.
        mCurrentIndex += 9
        if (mCurrentIndex < mPictureParkLearnData.naturalSpellWordCommonDtos.size) {
            mHandler.postDelayed({
                // Puts the center cloud and both side cards back to full size, zero offset, no
                // text and yellow, so the next round's animations start from their rest positions.
                center_cloud.visibility = View.VISIBLE
                center_cloud.alpha = 1.0f
                center_cloud.scaleX = 1.0f
                center_cloud.scaleY = 1.0f

                center_letter_left.text = ""
                center_letter_left.setTextColor(Color.parseColor("#ffea52"))

                center_letter_right.text = ""
                center_letter_right.setTextColor(Color.parseColor("#ffea52"))

                left_cloud.visibility = View.VISIBLE
                left_cloud.translationX = 0f
                left_cloud.translationY = 0f

                left_letter.visibility = View.VISIBLE
                left_letter.translationX = 0f
                left_letter.translationY = 0f
                left_letter.text = ""
                left_letter.setTextColor(Color.parseColor("#ffea52"))

                right_cloud.visibility = View.VISIBLE
                right_cloud.translationX = 0f
                right_cloud.translationY = 0f

                right_letter.visibility = View.VISIBLE
                right_letter.translationX = 0f
                right_letter.translationY = 0f
                right_letter.text = ""
                right_letter.setTextColor(Color.parseColor("#ffea52"))
                // Re-enters the airship. mCurrentIndex is no longer 0 here, so data2.json is used.
                setupAirShipAnim()
            }, 500)
        } else {
            //本节课结束了，提交学习数据
            submitStudyInfo(mPictureParkLearnData.unitId, 0, mPictureParkLearnData.maxStar,
                callback = StageCompleteHandler(this))
        }

    }

    /**
     * 字母卡片分三步平移到位，每步之后抖动一次
     */
    private fun showLetter(letterView: View, offset: Float, startTask: () -> Unit, endTask: () -> Unit) {
        // Queues six sets: hops 3, 2 and 1, each followed by a shake. startTask runs with the
        // first hop and endTask with the last shake.
        generateLetterTransAnim(letterView, 3, offset, 0.6f, startTask)
        generateLetterShakeAnim(letterView)
        generateLetterTransAnim(letterView, 2, offset, 0.6f)
        generateLetterShakeAnim(letterView)
        generateLetterTransAnim(letterView, 1, offset, 0.6f)
        generateLetterShakeAnim(letterView, null, endTask)
    }

    /**
     * 字母卡片平移一步；最后一步(step == 1)时字母颜色由黄色渐变为紫色
     */
    private fun generateLetterTransAnim(
        view: View,
        step: Int,
        offsetX: Float,
        offsetY: Float = 0.6f,
        startTask: (() -> Unit)? = null,
        endTask: (() -> Unit)? = null
    ) {
        // Reads view.height when the set is queued, not when it plays. An unmeasured view with
        // height 0 produces zero offsets.
        val transAnimatorSet = AnimatorSet()
        val height = view.height.toFloat()
        // With height 100 and offset 0.6, step 3 moves X from 180 to 120 and Y from -180 to -120.
        // Step 2 moves to 60 and -60, and step 1 ends at 0 and 0, the view's rest position.
        val tansXAnim =
            ObjectAnimator.ofFloat(view, "translationX", height * step * offsetX, height * (step - 1) * offsetX)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 300
                }
        val tansYAnim =
            ObjectAnimator.ofFloat(view, "translationY", step * -height * offsetY, -height * (step - 1) * offsetY)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 300
                }
        val builder = transAnimatorSet.play(tansXAnim).with(tansYAnim)
        // Only the last hop fades the text color. Fraction 0 gives RGB 255,234,82 and fraction 1
        // gives 108,0,211.
        if (step == 1) {
            val colorGradient = ValueAnimator.ofFloat(0f, 1f)
            colorGradient.duration = 300
            colorGradient.addUpdateListener { animator ->
                val animatedFraction = animator.animatedFraction
                // A view that is not a TextView has center_letter_left recolored instead.
                val textView = view as? TextView ?: center_letter_left
                textView.setTextColor(
                    Color.argb(
                        255,
                        (255 - 147 * animatedFraction).toInt(),
                        (234f - 234f * animatedFraction).toInt(),
                        (82 + 129 * animatedFraction).toInt()
                    )
                )
            }
            colorGradient.addListener(object : AnimatorListenerAdapter() {})
            builder.with(colorGradient)
        }
        mAnimSetQueue.add(AnimatorTask(transAnimatorSet, startTask, endTask))
    }

    private fun generateLetterShakeAnim(
        view: View,
        startTask: (() -> Unit)? = null,
        endTask: (() -> Unit)? = null
    ) {
        val shakeAnimatorSet = AnimatorSet()
        // The pivot is set to the view's bottom as soon as the set is queued, so the card squashes
        // down onto its base.
        val pivotY = view.height.toFloat()
        // Over 240 ms the card widens to 1.1 and narrows to 0.9 twice, then returns to 1.
        val scaleXAnim =
            ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        val scaleYAnim =
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f, 0.9f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        //以底部为支点抖动
        view.pivotY = pivotY
        shakeAnimatorSet.play(scaleYAnim).with(scaleXAnim)
        mAnimSetQueue.add(AnimatorTask(shakeAnimatorSet, startTask, endTask))
    }

    private fun generateLetterMergeAnim(
        letterView: View,
        cloudView: View,
        offset: Float,
        startTask: () -> Unit,
        endTask: () -> Unit
    ) {
        // Slides the letter and its cloud sideways by their own heights times offset. Both are
        // hidden when the slide ends, before endTask runs.
        val mergeAnimatorSet = AnimatorSet()
        val letterHeight = letterView.height.toFloat()
        val cloudHeight = cloudView.height.toFloat()
        val letterTansXAnim =
            ObjectAnimator.ofFloat(letterView, "translationX", 0f, letterHeight * offset)
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 300
                }
        val cloudTansXAnim =
            ObjectAnimator.ofFloat(cloudView, "translationX", 0f, cloudHeight * offset)
                .apply {
                    interpolator = AccelerateInterpolator()
                    duration = 300
                }
        mergeAnimatorSet.play(letterTansXAnim).with(cloudTansXAnim)
        mAnimSetQueue.add(AnimatorTask(mergeAnimatorSet, startTask) {
            cloudView.visibility = View.GONE
            letterView.visibility = View.GONE
            endTask()
        })
    }

    /**
     * 中间云朵和字母一起抖动，开始时显示合并后的单词
     */
    private fun generateCenterCloudShakeAnim(
        wordLeft: String,
        wordRight: String,
        bigMerge: Boolean = false,
        endTask: (() -> Unit)? = null
    ) {
        val shakeAnimatorSet = AnimatorSet()
        val letterHeight = center_letter.height.toFloat()
        val cloudHeight = center_cloud.height.toFloat()
        val letterScaleXAnim =
            ObjectAnimator.ofFloat(center_letter, "scaleX", 1f, 1.1f, 1f, 1.1f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        val letterScaleYAnim =
            ObjectAnimator.ofFloat(center_letter, "scaleY", 1f, 0.9f, 1f, 0.9f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        // A big merge shakes the cloud between 1.3 and 1.4. A normal merge shakes it between 1 and
        // 1.1, like the letter.
        val cloudScales = if (bigMerge) {
            floatArrayOf(1.3f, 1.4f, 1.3f, 1.4f, 1.3f)
        } else {
            floatArrayOf(1f, 1.1f, 1f, 1.1f, 1f)
        }
        val cloudScaleXAnim =
            ObjectAnimator.ofFloat(center_cloud, "scaleX", *cloudScales)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        val cloudScaleYAnim =
            ObjectAnimator.ofFloat(center_cloud, "scaleY", *cloudScales)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 240
                }
        shakeAnimatorSet.play(letterScaleXAnim).with(letterScaleYAnim).with(cloudScaleXAnim).with(cloudScaleYAnim)
        // The start action sets the letter's base scale (1.5 for a big merge), centers both
        // pivots, and fills both center texts with the combined word.
        mAnimSetQueue.add(AnimatorTask(shakeAnimatorSet, {
            if (bigMerge) {
                center_letter.scaleX = 1.5f
                center_letter.scaleY = 1.5f
            } else {
                center_letter.scaleX = 1.0f
                center_letter.scaleY = 1.0f
            }
            center_letter.pivotY = letterHeight / 2
            center_cloud.pivotY = cloudHeight / 2
            center_letter_right.text =
                Html.fromHtml("<font>$wordLeft</font><font color=\"${if (bigMerge) "" else ""}\">$wordRight</font>")
            center_letter_left.text =
                Html.fromHtml("<font color=\"${if (!bigMerge) "" else ""}\">$wordLeft</font><font>$wordRight</font>")
            center_letter_right.setTextColor(Color.parseColor(""))
            center_letter_left.setTextColor(Color.parseColor(""))
        }) {
            // When wordLeft is empty the right text shows wordRight alone. Otherwise the right
            // text colors wordRight and the left text colors wordLeft.
            if (wordLeft.isEmpty()) {
                center_letter_right.text = wordRight
                center_letter_right.setTextColor(Color.parseColor(""))
            } else {
                center_letter_right.text =
                    Html.fromHtml("<font>$wordLeft</font><font color=\"#6C00D3\">$wordRight</font>")
            }
            center_letter_left.text =
                Html.fromHtml("<font color=\"#6C00D3\">$wordLeft</font><font>$wordRight</font>")
            endTask?.invoke()
        })
    }

    private fun generateLetterScaleAnim(view: TextView, endTask: () -> Unit) {
        //进场字母缩放动画
        val scaleAnimatorSet = AnimatorSet()
        // The bottom pivot is captured when the set is queued and applied only when it starts.
        var pivotY = view.height.toFloat()
        val scaleX =
            ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 600
                }
        val scaleY =
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f)
                .apply {
                    interpolator = DecelerateInterpolator()
                    duration = 600
                }
        scaleAnimatorSet.play(scaleY).with(scaleX)
        // The caller's callback runs in the start action, together with the pivot change. The end
        // action puts the scale back to 1.
        mAnimSetQueue.add(AnimatorTask(scaleAnimatorSet, {
            view.pivotY = pivotY
            endTask()
        }) {
            view.scaleX = 1f
            view.scaleY = 1f
        })
    }

    private fun leftLetterEnter(index1: Int, index2: Int, index3: Int, index4: Int, endTask: () -> Unit) {
        // The text is also set again in the start action, so the card shows the right word when
        // its first hop begins.
        left_letter.text = mPictureParkLearnData.naturalSpellWordCommonDtos[index1].word
        showLetter(left_letter, 0.6f, {
            left_letter.text = mPictureParkLearnData.naturalSpellWordCommonDtos[index1].word
        }) {
            endTask()
        }
    }

    /**
     * 下落动画，可同时让中间的云淡出
     */
    private fun generateViewDropAnim(
        view: View,
        centerCloudDisappear: Boolean,
        startTask: (() -> Unit)?,
        endTask: (() -> Unit)?
    ) {
        // Drops the view by twice its height over 1500 ms at constant speed.
        val tansYAnim =
            ObjectAnimator.ofFloat(view, "translationY", 0f, view.height * 2f)
                .apply {
                    interpolator = LinearInterpolator()
                    duration = 1500
                }
        // If requested, the center cloud fades from 1 to 0 alongside the drop. Otherwise the
        // single drop animator is queued on its own.
        if (centerCloudDisappear) {
            val alphaAnim =
                ObjectAnimator.ofFloat(center_cloud, "alpha", 1f, 0f)
                    .apply {
                        interpolator = LinearInterpolator()
                        duration = 1500
                    }
            val dropAnimatorSet = AnimatorSet()
            dropAnimatorSet.play(tansYAnim).with(alphaAnim)
            mAnimSetQueue.add(AnimatorTask(dropAnimatorSet, startTask, endTask))
        } else {
            mAnimSetQueue.add(AnimatorTask(tansYAnim, startTask, endTask))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the media player after the base class has finished its own teardown.
        mLocalMediaPlayHelper.release()
    }
}
