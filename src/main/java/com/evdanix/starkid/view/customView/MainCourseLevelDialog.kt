/*
 * Shows the main course level picker as a full-screen dialog with five level buttons and animated
 * labels, a back button, a voice toggle and a hand puppet entrance. configView wires the controls
 * and the stored voice icon, and accept branches on the tapped view's id. The show-in and show-out
 * animators move the island, clouds and controls in and out. Picking a level plays a closing
 * cloud, opens the unit page and sets showOpenCloudFlag; refresh later plays the opening cloud and
 * resumes the level animations that were paused for the trip.
 */
package com.evdanix.starkid.view.customView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.manager.BackgroundMusicManager
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.utils.ScreenUtils
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorFactory
import com.evdanix.module_library.utils.infiniteAnimatorUtil.InfiniteAnimatorManager
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.starkid.R

/**
 * @功能描述: 主课程关卡弹窗
 */
class MainCourseLevelDialog(context: Context) : BaseDialogView(context) {

    /**
     * false (set when the dialog reopens after a purchase) keeps a tap outside from closing it.
     */
    @JvmField
    var dismissable = true

    /**
     * Reads dismissable only here to set cancelability, so that field must be set before this
     * runs. Each control gets its own number: 3000 for back, 1000 for the voice toggle and the
     * puppet entrance, and 5000 shared by the ten level views.
     */
    override fun configView(view: View?) {
        setBackgroundColor(this@MainCourseLevelDialog.resources.getColor(R.color.transparent))
        setCancelable(dismissable)
        periodClick(findViewById<FeedbackImageView>(R.id.main_course_back)!!, 3000)
        periodClick(findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!, 1000)
        periodClick(findViewById<FeedbackImageView>(R.id.main_course_hand_puppet_show_entrance)!!, 1000)
        // A voice_status of 0 means sound on. A missing key also reads as 0 here, so with nothing
        // stored the open-voice icon is shown.
        if (PreferenceStoreCache.get("share_app_data")
                .getInt("voice_status", 0) == 0) {
            findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!.setImageResource(R.drawable.lib_voice_open)
        } else {
            findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!.setImageResource(R.drawable.lib_voice_close)
        }
        // Each level image and its label are registered together, and accept maps both ids of a
        // pair to the same level number.
        periodMultiClick(5000,
                findViewById(R.id.main_course_level1),
                findViewById(R.id.main_course_level2),
                findViewById(R.id.main_course_level3),
                findViewById(R.id.main_course_level4),
                findViewById(R.id.main_course_level5),
                findViewById(R.id.main_course_level1_label),
                findViewById(R.id.main_course_level2_label),
                findViewById(R.id.main_course_level3_label),
                findViewById(R.id.main_course_level4_label),
                findViewById(R.id.main_course_level5_label))
        // The listener added here stays attached for the dialog's life and hides cloud_open after
        // every play. showOpenCloud adds its own one-shot listener on top of it.
        findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.setOnClickListener(this@MainCourseLevelDialog)
        findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.visibility = View.GONE
            }
        })
    }

    /**
     * Set to true when the closing cloud finishes and the unit page has been started.
     * showOpenCloud plays the opening cloud only while this is true, then clears it, so only the
     * first refresh after a level tap plays it.
     */
    @JvmField
    var showOpenCloudFlag = false // 是否显示打开白云动画

    /**
     * 点击关卡后的响应事件-跳转到单元页
     */
    private fun clickLevelRespond(level: Int) { // 停止阶梯动画
        // The level animations stay paused until the opening cloud finishes in showOpenCloud,
        // which calls resumeLevelAnimation.
        pauseLevelAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.cloud_close)!!.setOnClickListener(this@MainCourseLevelDialog)
        // This listener removes itself when it fires, so each tap adds one listener that runs
        // once. Without the removal, an earlier tap's listener would also run at a later tap's end
        // and start the unit page again.
        findViewById<SimpleLottieAnimationView>(R.id.cloud_close)!!.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animation.removeListener(this)
                showOpenCloudFlag = true
                // The route tag resolves the unit page class, and level_id carries the tapped
                // level, 1 to 5 from accept. overridePendingTransition(0, 0) turns off the system
                // transition, leaving the cloud as the only visible change. context must be an
                // AppCompatActivity, or the cast throws.
                val intent = Intent(context, RouterT.getClassByTag("UnitMainActivity"))
                intent.putExtra("isShowTransformAnim", true)
                intent.putExtra("level_id", level)
                context.startActivity(intent)
                (context as AppCompatActivity).overridePendingTransition(0, 0)
                findViewById<SimpleLottieAnimationView>(R.id.cloud_close)!!.cancelAnimation()
                // After 1000 ms the closed cloud is hidden and the open cloud is made visible,
                // ready for showOpenCloud to play it. The ?. calls skip the change if a view is no
                // longer found.
                postDelayed({
                    findViewById<SimpleLottieAnimationView>(R.id.cloud_close)?.visibility = View.GONE
                    findViewById<SimpleLottieAnimationView>(R.id.cloud_open)?.visibility = View.VISIBLE
                }, 1000)
            }
        })
        // The cloud is made visible first, then the level's clip starts, then the Lottie animation
        // plays; its end triggers the listener added above.
        findViewById<SimpleLottieAnimationView>(R.id.cloud_close)!!.visibility = View.VISIBLE
        BackgroundMusicManager.dispatch(12)
        getMusicLevelClickMap(level)
        findViewById<SimpleLottieAnimationView>(R.id.cloud_close)!!.playAnimation()
    }

    /**
     * 暂停阶梯动画 跳转其它页面的时候调用
     */
    private fun pauseLevelAnimation() {
        // Pauses the looping metro animators held by infiniteAnimatorFactory and the five label
        // Lottie animations.
        infiniteAnimatorFactory.pauseAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level1_label)!!.pauseAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level2_label)!!.pauseAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level3_label)!!.pauseAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level4_label)!!.pauseAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level5_label)!!.pauseAnimation()
    }

    /**
     * 恢复阶梯动画
     */
    private fun resumeLevelAnimation() {
        // Mirrors pauseLevelAnimation for the same six targets. It is called from showOpenCloud's
        // end listener once the opening cloud finishes.
        infiniteAnimatorFactory.resumeAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level1_label)!!.resumeAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level2_label)!!.resumeAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level3_label)!!.resumeAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level4_label)!!.resumeAnimation()
        findViewById<SimpleLottieAnimationView>(R.id.main_course_level5_label)!!.resumeAnimation()
    }

    /**
     * 点击第1课-第5课时播放对应音频
     */
    private fun getMusicLevelClickMap(level: Int) {
        // Only levels 1 to 5 have a clip, and any other value plays nothing. For example, level 3
        // plays a1_v38.
        when (level) {
            1 -> MusicPlayer.getInstance().play(context, "a1_v36")
            2 -> MusicPlayer.getInstance().play(context, "a1_v37")
            3 -> MusicPlayer.getInstance().play(context, "a1_v38")
            4 -> MusicPlayer.getInstance().play(context, "a1_v39")
            5 -> MusicPlayer.getInstance().play(context, "a1_v40")
        }
    }

    /**
     * A level image and its label lead to the same clickLevelRespond call. Ids not listed here are
     * ignored.
     */
    override fun accept(view: View?) {
        when (view?.id) {
            R.id.main_course_back -> dismiss() // 关闭弹窗
            R.id.main_course_play_back_music -> setVoicePic() // 声音开关 默认打开
            R.id.main_course_hand_puppet_show_entrance -> {//布偶入口
                BackgroundMusicManager.dispatch(12)
                // Navigation waits for the click sound's completion callback, so the puppet page
                // opens only after the clip finishes.
                MusicPlayer.getInstance().play(context, "hand_puppet_click_music", object : MusicPlayer.OnCompleteListener {
                    override fun onComplete() {
                        mContext.startActivity(Intent(mContext, RouterT.getClassByTag("HandPuppetsShowActivity")))
                    }
                })
            };
            R.id.main_course_level1, R.id.main_course_level1_label -> clickLevelRespond(1) // A1级别第1课
            R.id.main_course_level2, R.id.main_course_level2_label -> clickLevelRespond(2) // A1级别第2课
            R.id.main_course_level3, R.id.main_course_level3_label -> clickLevelRespond(3) // A1级别第3课
            R.id.main_course_level4, R.id.main_course_level4_label -> clickLevelRespond(4) // A1级别第4课
            R.id.main_course_level5, R.id.main_course_level5_label -> clickLevelRespond(5) // A1级别第5课
        }
    }

    /**
     * 切换声音开关并更新图标
     */
    private fun setVoicePic() {
        // A missing key reads as -1 here, unlike 0 in configView. Any value other than 0 takes the
        // else branch, which stores 0, dispatches 11 and shows the open icon. For example, stored
        // 0 leads to storing 1, dispatching 12 and showing the closed icon.
        val voiceSetting = PreferenceStoreCache.get("share_app_data").getInt("voice_status", -1)
        if (voiceSetting == 0) { // 当前为打开状态时，切换为关闭状态
            PreferenceStoreCache.get("share_app_data").put("voice_status", 1).apply()
            BackgroundMusicManager.dispatch(12)
            findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!.setImageResource(R.drawable.lib_voice_close)
        } else {
            PreferenceStoreCache.get("share_app_data").put("voice_status", 0).apply()
            BackgroundMusicManager.dispatch(11)
            findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!.setImageResource(R.drawable.lib_voice_open)
        }
    }

    /**
     * Builds the entrance animation from the views' laid-out positions, so the layout must already
     * be measured. The island scales in first; then the controls, clouds and labels slide or fade
     * in together.
     */
    protected override fun onShowInAnimator(view: View?): Animator {
        // Each control starts shifted up by its own bottom coordinate. For example, a back button
        // with bottom 120 px starts at translationY -120, so its bottom edge sits at the parent's
        // top.
        val translationKy1 = PropertyValuesHolder.ofFloat("TranslationY", -findViewById<FeedbackImageView>(R.id.main_course_back)!!.bottom.toFloat(), 0f)
        val translationKy2 = PropertyValuesHolder.ofFloat("TranslationY", -findViewById<FeedbackImageView>(R.id.main_course_hand_puppet_show_entrance)!!.bottom.toFloat(), 0f)
        // The left cloud is pushed left by its right edge, and the right cloud is pushed right by
        // its left coordinate, so both slide back to their laid-out places.
        val translationKx1 = PropertyValuesHolder.ofFloat("TranslationX", -findViewById<AppCompatImageView>(R.id.main_course_cloud_left)!!.right.toFloat(), 0f)
        val translationKx2 = PropertyValuesHolder.ofFloat("TranslationX", findViewById<AppCompatImageView>(R.id.main_course_cloud_right)!!.left.toFloat(), 0f)
        // Scaling 0 → 1.1 → 1 makes the island overshoot slightly before settling at full size.
        val scaleXy1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleXy2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val alphaH = PropertyValuesHolder.ofFloat("alpha", 0.2f, 1f)
        val goIn1 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_island)!!, scaleXy1, scaleXy2)
        val goIn2 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_back)!!, alphaH, translationKy1)
        val goIn3 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_cloud_left)!!, translationKx1)
        val goIn4 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_cloud_right)!!, translationKx2)
        val goIn5 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_hand_puppet_show_entrance)!!, alphaH, translationKy2)
        val goIn66 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!, alphaH)
        val goIn6 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level1_label)!!, alphaH)
        val goIn7 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level2_label)!!, alphaH)
        val goIn8 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level3_label)!!, alphaH)
        val goIn9 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level4_label)!!, alphaH)
        val goIn10 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level5_label)!!, alphaH)
        val goIn11 = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.main_course_shadow_bg)!!, alphaH) // 背景阴影


        // The shadow is shown when the island starts. When it ends, the other controls become
        // visible and the looping metro animation starts, so the metros run on every show.
        goIn1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                findViewById<View>(R.id.main_course_shadow_bg)!!.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<Group>(R.id.main_course_alpha_animator_group)!!.visibility = View.VISIBLE
                findViewById<FeedbackImageView>(R.id.main_course_back)!!.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.main_course_cloud_left)!!.visibility = View.VISIBLE
                findViewById<AppCompatImageView>(R.id.main_course_cloud_right)!!.visibility = View.VISIBLE
                findViewById<FeedbackImageView>(R.id.main_course_hand_puppet_show_entrance)!!.visibility = View.VISIBLE
                metroAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        val goUp = AnimatorSet()
        // All the before() calls anchor on goIn1, so goIn2 through goIn10 start together once
        // goIn1 ends, and with() starts the shadow fade alongside goIn1.
        goUp.play(goIn1).before(goIn2).before(goIn3).before(goIn4).before(goIn5)
                .before(goIn66).before(goIn6).before(goIn7).before(goIn8).before(goIn9)
                .before(goIn10).with(goIn11)
        // The set's duration applies to each child. The island takes 600 ms and the follow-up
        // group another 600 ms, about 1200 ms in all.
        goUp.duration = 600
        goUp.interpolator = LinearInterpolator()
        return goUp
    }

    /**
     * The exit reverses the entrance, but every animator runs at once instead of in two stages.
     */
    protected override fun onShowOutAnimator(view: View?): Animator {
        val translationKx1 = PropertyValuesHolder.ofFloat("TranslationX", 0f, -findViewById<AppCompatImageView>(R.id.main_course_cloud_left)!!.right.toFloat())
        val translationKx2 = PropertyValuesHolder.ofFloat("TranslationX", 0f, findViewById<AppCompatImageView>(R.id.main_course_cloud_right)!!.left.toFloat())
        val scaleXy1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 0f)
        val scaleXy2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 0f)
        val alphaG = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val goUp1 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_island)!!, scaleXy1, scaleXy2)
        val goUp2 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_back)!!, alphaG)
        val goUp3 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_cloud_left)!!, translationKx1)
        val goUp4: ObjectAnimator
        goUp4 = ObjectAnimator.ofPropertyValuesHolder(findViewById<AppCompatImageView>(R.id.main_course_cloud_right)!!, translationKx2)
        val goUp5 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_hand_puppet_show_entrance)!!, alphaG)
        val goUp6 = ObjectAnimator.ofPropertyValuesHolder(findViewById<FeedbackImageView>(R.id.main_course_play_back_music)!!, alphaG)
        val goUp7 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level1_label)!!, alphaG)
        val goUp8 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level2_label)!!, alphaG)
        val goUp9 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level3_label)!!, alphaG)
        val goUp10 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level4_label)!!, alphaG)
        val goUp11 = ObjectAnimator.ofPropertyValuesHolder(findViewById<SimpleLottieAnimationView>(R.id.main_course_level5_label)!!, alphaG)
        val goUp12 = ObjectAnimator.ofPropertyValuesHolder(findViewById<View>(R.id.main_course_shadow_bg)!!, alphaG)

        val goUp13 = AnimatorSet()
        // Every with() call anchors on goUp1, so all twelve animators play together for the same
        // 500 ms with deceleration.
        goUp13.play(goUp1).with(goUp2).with(goUp3).with(goUp4).with(goUp5)
                .with(goUp6).with(goUp7).with(goUp8).with(goUp9).with(goUp10)
                .with(goUp11).with(goUp12)

        goUp13.duration = 500
        goUp13.interpolator = DecelerateInterpolator()
        // These run while the animator is being built, before it plays. The metros vanish at once,
        // and the factory's looping animators are cleared; metroAnimation recreates them on the
        // next show.
        findViewById<AppCompatImageView>(R.id.main_course_metro_up)!!.visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.main_course_metro_down)!!.visibility = View.GONE
        infiniteAnimatorFactory.clearAnimation()
        return goUp13
    }

    /**
     * Holds the animators created in metroAnimation. pauseLevelAnimation, resumeLevelAnimation and
     * onShowOutAnimator act on them through this shared instance.
     */
    private val infiniteAnimatorFactory = InfiniteAnimatorFactory()

    /**
     * 阶梯动画
     */
    private fun metroAnimation() {
        // Both metro views are made visible, then each one gets a looping translation from its
        // start position to a point scaled from the screen size.
        findViewById<AppCompatImageView>(R.id.main_course_metro_up)!!.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.main_course_metro_down)!!.visibility = View.VISIBLE
        val height = ScreenUtils.getScreenHeight(context)
        val width = ScreenUtils.getScreenWidth(context)
        val upMetro: InfiniteAnimatorManager = infiniteAnimatorFactory.getInfiniteAnimator {
            // The up metro travels to (1.3 × width, height) over 9000 ms. On a 1080 × 1920 screen
            // the end point is (1404, 1920).
            translates = (listOf(PointF(0f, 0f), PointF((width * 1.3f), height * 1.toFloat())))
            translateMode = 1
            translateDuration = 9000
            // At the start and at each repeat of the translation loop, the up metro fades from 0.2
            // to full alpha over 500 ms, once per cycle.
            translateListener = (object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    startAlphaAnimation()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    super.onAnimationRepeat(animation)
                    startAlphaAnimation()
                }

                private fun startAlphaAnimation() {
                    //构建动画对象
                    val aa = AlphaAnimation(0.2f, 1.0f)
                    aa.repeatCount = 0
                    aa.duration = 500
                    findViewById<AppCompatImageView>(R.id.main_course_metro_up)!!.startAnimation(aa)
                }
            })
        }
        upMetro.startAnimation(findViewById<AppCompatImageView>(R.id.main_course_metro_up)!!)

        //根据上下坐标移动的动画
        val downMetro: InfiniteAnimatorManager = infiniteAnimatorFactory.getInfiniteAnimator {
            // The down metro travels to (width, height) over 4000 ms and has no fade listener.
            translates = (listOf(PointF(0f, 0f), PointF((width * 1.toFloat()), height * 1.0f)))
            translateMode = 1
            translateDuration = 4000
        }
        downMetro.startAnimation(findViewById<AppCompatImageView>(R.id.main_course_metro_down)!!)
        // mContext must implement LifecycleOwner, or the cast throws. The factory is bound on
        // every call, since metroAnimation runs each time the show-in animation's island step
        // ends.
        infiniteAnimatorFactory.bindLifecycle(mContext as LifecycleOwner)
    }

    /**
     * Called when the home screen resumes: back from a unit page, the open cloud plays.
     */
    fun refresh() {
        showOpenCloud()
    }

    /**
     * 如果从阶梯页面跳转过去，使打开的白云动画显示
     */
    fun showOpenCloud() {
        // Does nothing unless a level tap has set the flag. The one-shot listener resumes the
        // level animations, hides the cloud, and rewinds it to progress 0 so it can play from the
        // start next time.
        if (showOpenCloudFlag) {
            findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.addAnimatorListener(
                    (object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            animation.removeListener(this)
                            resumeLevelAnimation()
                            findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.visibility = View.GONE
                            findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.setProgress(0.0f)
                            findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.cancelAnimation()
                        }
                    }))
            findViewById<SimpleLottieAnimationView>(R.id.cloud_open)!!.playAnimation()
            // The flag is cleared as soon as playback starts, so a second refresh during the
            // animation does not add another listener.
            showOpenCloudFlag = false
        }
    }

    override fun getLayoutResource(): Int = R.layout.app_dialog_main_course_level
}
