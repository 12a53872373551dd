/*
 * A phonics review mini-game that builds a RocketGameView from downloaded rocket letters and
 * reacts to its callbacks with audio and animation. Selecting a letter plays that word's audio,
 * and a wrong pick plays an error sound. Each progress index from 0 to 7 lights one ejector label
 * and starts its flame animation. Index 7 hides the panel and schedules the launch and the flame
 * stop on mHandler. When the launch animations finish, study info is submitted and the score
 * dialog routes onward by level. The looping prompt is stopped or restarted around each piece of
 * feedback audio.
 */
package com.evdanix.module_phonics.review_park.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.flutter.toFlutterPage
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.review_park.model.RocketModel
import com.evdanix.module_phonics.review_park.bean.RocketData
import com.evdanix.module_phonics.review_park.view.custom.GradientDrawableTextView
import com.evdanix.module_phonics.review_park.view.custom.RocketFireLoopController
import com.evdanix.module_phonics.review_park.view.custom.RocketGameView
import java.util.Locale

class ReviewParkRocketActivity : PhonicsBaseActivity<RocketModel>() {
    companion object {
        /**
         * Puts the level under "Level" and the origin under "from"; these differ in case from the
         * "From" and "level" keys placed in the Flutter bundle after the launch.
         */
        fun skipTo(context: Context, from: String, level: Int = 1) {
            Intent(context, ReviewParkRocketActivity::class.java).apply {
                putExtra("Level", level)
                putExtra("from", from)
            }.also(context::startActivity)
        }
    }

    /**
     * RocketData is the class the base screen is told to produce, and onResourceDataReady casts
     * the delivered data back to it.
     */
    override fun getResourceInfo(): PhonicsResourceInfo =
        PhonicsResourceInfo(
            getFrom(),
            5,
            "rocket",
            RocketData::class.java
        )

    /**
     * Assigned only in onResourceDataReady; the launch end listener reads unitId and maxStar from
     * it, so reading it before data arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var rocketData: RocketData

    /**
     * Maps each upper-cased word to its audio URL; a repeated word keeps the URL of its last
     * occurrence.
     */
    private val audios = HashMap<String, String>()

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // Set before the size check, so it applies even when the screen then exits: level 1 gives
        // 0.7, and any higher level gives 0.5.
        findViewById<RocketGameView>(R.id.rocket_game_view).textRatio = if (getLevel() > 1) 0.5f else 0.7f
        rocketData = data as RocketData
        // The game needs exactly four letters, so three or five both end the screen through
        // showNoDataAndExit.
        if (rocketData.letters.size != 4) {
            showNoDataAndExit()
            return
        }
        with(rocketData) {
            findViewById<RocketGameView>(R.id.rocket_game_view).initData(
                letters,
                getLevel()
            )
            // Locale.ENGLISH keeps upper-casing independent of the device locale. The selection
            // callback looks words up by the letter string it receives, so a lookup hits only if
            // that string is already upper case; a miss hands null to playPath.
            letters.forEach { audios[it.word.uppercase(Locale.ENGLISH)] = it.wordAudioUrl }
        }
    }

    override fun setModel(): ModelProvider<RocketModel> =
        object : ModelProvider<RocketModel> {
            override fun getModelClass(): Class<out RocketModel> = RocketModel::class.java

            override fun getRootLayoutId(): Int = R.layout.phs_activity_rocket
        }

    override fun doCreate() {
        // Deferred with post so the value is set after the view has been attached and laid out.
        findViewById<RocketGameView>(R.id.rocket_game_view).post {
            findViewById<RocketGameView>(R.id.rocket_game_view).disappearDelayTime = (
                when (getLevel()) {
                    1 -> 300
                    2 -> if (getFrom()[getFrom().length - 1] > '\u0005') 900 else 600
                    else -> 300
                }
            ).toLong()
        }
        // Each progress report from the game view is routed to activationEjector, which lights the
        // ejector matching the reported index.
        findViewById<RocketGameView>(R.id.rocket_game_view).gameProcessCallback = { activationEjector(it) }
        // The loop prompt is restarted on each selection, and the remove value is passed straight
        // through as playAudio's second argument.
        findViewById<RocketGameView>(R.id.rocket_game_view).gameLetterSelectedCallback = { letter, remove ->
            getLoopPlayPrompt().restart()
            getAvLifecycleManager().playAudio(mediaPlayHelper, remove) { playPath(audios[letter]) }
        }
        // The prompt is stopped before the wrong sound plays and is restarted by the lambda in the
        // same argument slot that the correct sound uses.
        findViewById<RocketGameView>(R.id.rocket_game_view).gameGetWrongCallback = {
            getLoopPlayPrompt().stop()
            getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playRawResource(R.raw.phs_rocket_wrong) }
        }
        getLoopPlayPrompt().setAudios(R.raw.phs_rocket_game_aside)
        // The aside audio is registered first, so start(0) has a clip to loop.
        getLoopPlayPrompt().start(0)
    }

    /**
     * Indices 0 and 1 map to sub ejectors 4 and 3, indices 2 to 5 map to main ejectors 4 down to
     * 1, and indices 6 and 7 map to sub ejectors 2 and 1. Index n always fires rocket_fire_(n+1).
     * An index outside 0..7 only stops the prompt and plays the correct sound.
     */
    private fun activationEjector(index: Int) {
        getLoopPlayPrompt().stop()
        when (index) {
            0 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_sub_ejector_4).isSelected =
                    true
                // A controller is kept for every lit flame, so stopFireLoops later reaches all
                // flames that have been lit.
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_1)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_1).playAnimation()
            }
            1 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_sub_ejector_3).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_2)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_2).playAnimation()
            }
            2 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_main_ejector_4).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_3)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_3).playAnimation()
            }
            3 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_main_ejector_3).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_4)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_4).playAnimation()
            }
            4 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_main_ejector_2).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_5)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_5).playAnimation()
            }
            5 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_main_ejector_1).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_6)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_6).playAnimation()
            }
            6 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_sub_ejector_2).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_7)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_7).playAnimation()
            }
            7 -> {
                findViewById<GradientDrawableTextView>(R.id.rocket_sub_ejector_1).isSelected =
                    true
                rocketFireLoopControllers.add(RocketFireLoopController(findViewById(R.id.rocket_fire_8)))
                findViewById<SimpleLottieAnimationView>(R.id.rocket_fire_8).playAnimation()
                // Posted with different delays, so the launch starts at 1000 ms and the flame
                // controllers are switched at 2000 ms, while the panel starts hiding at once.
                mHandler.postDelayed({ stopFireLoops() }, 2000)
                mHandler.postDelayed({ launchRocket() }, 1000)
                hideGamePanel()
            }
        }
        // Runs for every index, including the final one, after the when block's effects.
        getAvLifecycleManager().playAudio(mediaPlayHelper, { getLoopPlayPrompt().start() }) { playRawResource(R.raw.phs_rocket_correct) }
    }

    private fun stopFireLoops() {
        rocketFireLoopControllers.forEach { it.ejecting() }
    }

    private fun hideGamePanel() {
        // The panel fades from alpha 1 to 0 over 800 ms and is set INVISIBLE right after the fade
        // starts. The game view is hidden 2000 ms later.
        AlphaAnimation(1f, 0f).apply { duration = 800 }.also {
            findViewById<AppCompatImageView>(R.id.rocket_game_panel).startAnimation(
                it
            )
        }
            .also { findViewById<AppCompatImageView>(R.id.rocket_game_panel).visibility = View.INVISIBLE }
        mHandler.postDelayed(
            {
                findViewById<RocketGameView>(R.id.rocket_game_view).visibility = View.INVISIBLE
            }, 2000
        )
    }

    private fun launchRocket() {
        // Two animators play together: a vertical shake and a horizontal exit.
        AnimatorSet().also { animatorSet ->
            ObjectAnimator.ofFloat(
                findViewById<ConstraintLayout>(R.id.rocket_layout),
                "translationY",
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f,
                -findViewById<ConstraintLayout>(R.id.rocket_layout).height * 0.01f,
                0f
            ).apply {
                // The translationY keyframes alternate between 0 and plus or minus 1% of the
                // layout height and end at 0. For example, a layout 2000 px tall shakes by ±20 px
                // over 2500 ms.
                interpolator = AccelerateDecelerateInterpolator()
                duration = 2500
            }.let { animatorSet.play(it) }
                .with(
                    ObjectAnimator.ofFloat(
                        findViewById<ConstraintLayout>(R.id.rocket_layout),
                        "translationX",
                        0f,
                        -1.3f * resources.displayMetrics.widthPixels
                    ).apply {
                        interpolator = AccelerateInterpolator(1.8f)
                        duration = 1500
                        // Moving left by 1.3 times the screen width starts at 2000 ms and ends at
                        // 3500 ms, overlapping the last 500 ms of the shake. On a 1080 px wide
                        // screen that is -1404 px.
                        startDelay = 2000
                    }
                )
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                // Fires once the set ends, which is after the 3500 ms translationX animator.
                override fun onAnimationEnd(animation: Animator) {
                    // The stars come from countStar on maxStar, and the submit result is handed to
                    // the settlement dialog.
                    submitStudyInfo(rocketData.unitId, 0, countStar(rocketData.maxStar), "", 0, 0) {
                        showPlayScoreSettlementDialog(it, {
                            // Level 1 opens the space activity and level 2 opens the Flutter ice
                            // factory page; any other level does nothing in this lambda.
                            getLevel().let { l ->
                                when (l) {
                                    1 -> ReviewParkSpaceActivity.skipTo(this@ReviewParkRocketActivity, getFrom())
                                    2 -> {
                                        Bundle().apply {
                                            putString("From", getFrom())
                                            putInt("level", getLevel())
                                        }.let { bundle ->
                                            toFlutterPage(
                                                "PhonicsLevel2IceFactory",
                                                this@ReviewParkRocketActivity,
                                                bundle
                                            )
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
            })
            // Started through the lifecycle manager, with the launch sound queued at the same
            // moment.
            getAvLifecycleManager().startAnimation(animatorSet)
            getAvLifecycleManager().playAudio(mediaPlayHelper) { playRawResource(R.raw.phs_rocket_launch) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after the base teardown, so nothing on this player is used after the screen is
        // destroyed.
        mediaPlayHelper.release()
    }

    /**
     * A property initializer, so the player exists from construction onward, before doCreate
     * registers the callbacks that use it.
     */
    private val mediaPlayHelper = QueuedMediaPlayer(null)
    /**
     * This list is only appended to, one entry per activated ejector.
     */
    private val rocketFireLoopControllers = arrayListOf<RocketFireLoopController>()
}
