/*
 * Runs a phonics round in which four monsters fly out one at a time to anchor points, each
 * announcing its word, and a barrel hit sends a monster back before the next page. Flying out is a
 * chain: each monster's one-second grow-and-move animation ends by calling monsterFlyOut for the
 * next index, and index 4 ends the chain in createMonsters. A hit runs a barrel squash, then a
 * one-shot hit Lottie on the monster with its word audio, then the fly-back animator, then the
 * barrel Lottie, which advances the page while mState is below mTotalPage. Animations and audio go
 * through mAVLifecycleManager, and each callback class keeps the activity to reach its shared
 * views, options and players.
 */
package com.evdanix.module_phonics.picture_park.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.view.View
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.utils.extensions.doOnLottieEnd
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.picture_park.bean.MonsterOption
import com.evdanix.module_phonics.picture_park.model.PictureParkPlayModel
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.phs_activity_picture_park_play.*

class PictureParkPlayActivity : BasePlayActivity<CommonPhonicsGameResponse<List<Long>, MonsterOption>,PictureParkPlayModel>() {

    /**
     * 怪兽依次从航母飞出到各自的据点
     */
    private class MonsterReadyConsumer(val activity: PictureParkPlayActivity, val monsterIndex: Int) : Consumer<String> {
        override fun accept(it: String?) {
            animateMonster(it)
        }

        fun animateMonster(url: String?) {
            //四个怪兽都已飞出
            if (monsterIndex >= 4) {
                // Index 4 is reached when the fourth monster's animation end calls
                // monsterFlyOut(4), so the round setup runs once all four monsters are in place.
                activity.createMonsters()
                return
            }
            // Posting to the anchor defers the work to the UI queue, so the anchor's x and y are
            // read after it has been laid out.
            activity.mAllAnchor[monsterIndex].post {
                //记录怪兽的初始位置
                if (activity.mMonsterPosition[0] <= 0) {
                    // Only the first monster whose turn finds position 0 still zero or below
                    // records its start point; later monsters skip this because the slot is then
                    // filled.
                    activity.mMonsterPosition[0] = activity.mAllMonsters[monsterIndex].x
                    activity.mMonsterPosition[1] = activity.mAllMonsters[monsterIndex].y
                }
                // The word audio is queued before the stand sound, so the monster says its word
                // first.
                activity.mAVLifecycleManager.playAudio(activity.mAudioHelper, {
                    // When the last monster's audio ends, createMonsters is also called, so both
                    // this path and the index-4 path lead to it.
                    if (monsterIndex == 3) {
                        activity.createMonsters()
                    }
                }, action = {
                    enqueue(listOf(activity.mOptions[monsterIndex].wordAudioUrl, activity.mPlayWordWhenStand))
                })


                val view = activity.mAllMonsters[monsterIndex]
                view.visibility = View.VISIBLE
                // Scale grows from 0.1 to 1.14, while x and y are given only an end value, so the
                // animator starts them from the monster's current position and ends at the anchor.
                val holders = arrayOf(PropertyValuesHolder.ofFloat("scaleX", .1F, 1.14F),
                        PropertyValuesHolder.ofFloat("scaleY", .1F, 1.14F),
                        PropertyValuesHolder.ofFloat("x", activity.mAllAnchor[monsterIndex].x),
                        PropertyValuesHolder.ofFloat("y", activity.mAllAnchor[monsterIndex].y))
                view.let {
                    val animator = ObjectAnimator.ofPropertyValuesHolder(it, *holders)
                    animator.doOnEnd {
                        // Starting the next index here makes the fly-outs strictly sequential,
                        // e.g. monster 1 only leaves once monster 0 has landed.
                        activity.monsterFlyOut(monsterIndex + 1)
                        val monsterView = activity.mAllMonsters[monsterIndex]
                        activity.startStandAnimation(monsterView)
                    }
                    animator.duration = 1000
                    activity.mAVLifecycleManager.startAnimation(animator)
                }
            }
        }
    }

    override fun setModel(): DoAttach<PictureParkPlayModel> = PlayModelAttach()

    companion object {
        fun start(context: Context, from: String, level: Int) {
            // The level extra is stored under "Level" with a capital L, so readers must use that
            // exact key.
            context.startActivity(Intent(context, PictureParkPlayActivity::class.java).putExtra("from", from).putExtra("Level", level))
        }
    }

    // getOrNull yields null past the last option, e.g. index 4 gives null, which animateMonster
    // never reads before returning.
    override fun monsterFlyOut(monsterIndex: Int) = MonsterReadyConsumer(this, monsterIndex).accept(mOptions.getOrNull(monsterIndex)?.wordAudioUrl)

    override fun barrelHitMonster(monsterView: SimpleLottieAnimationView, option: MonsterOption) {
        // The barrel squashes to 0.8 and back over 300 ms before the hit sequence starts.
        mAVLifecycleManager.startAnimation(ObjectAnimator.ofFloat(barrel, "scaleY", 1F, .8F, 1F).apply {
            duration = 300
            doOnEnd(BarrelHitMonsterAction(this@PictureParkPlayActivity, BarrelHitConfig.HIT_MONSTER, monsterView, option))
        })
    }

    override fun monsterFlyBack(monsterView: SimpleLottieAnimationView) = flyBackAnimator(monsterView, FlyBackEndListener(this, monsterView))

    private class PlayModelAttach : DoAttach<PictureParkPlayModel> {
        override fun getRootLayoutId(): Int = R.layout.phs_activity_picture_park_play
        override fun getModelClass(): Class<out PictureParkPlayModel> = PictureParkPlayModel::class.java
    }

    object PlayAhoSound : (QueuedMediaPlayer) -> Unit {
        override fun invoke(player: QueuedMediaPlayer) {
            player.playRawResource(R.raw.phs_aho)
        }
    }

    object AudioHelperFactory : () -> QueuedMediaPlayer {
        override fun invoke(): QueuedMediaPlayer = QueuedMediaPlayer(null)
    }

    /**
     * 怪兽飞回后隐藏怪兽并播放大炮动画
     */
    private class FlyBackEndListener(private val activity: PictureParkPlayActivity, private val monsterView: SimpleLottieAnimationView) : (Animator) -> Unit {
        override fun invoke(end: Animator) {
            // Rewinding to frame 0 before hiding leaves the monster ready to be shown again from
            // the start.
            monsterView.frame = 0
            monsterView.visibility = View.INVISIBLE

            activity.mAVLifecycleManager.startLottieAnimation(activity.barrel.apply {
                doOnLottieEnd {
                    // With mState 2 and mTotalPage 3 the next page loads; once mState equals
                    // mTotalPage the page stays.
                    if(activity.mState < activity.mTotalPage) {
                        activity.nextPage()
                    }
                    // Clearing the minimum frame undoes any frame limit left from earlier
                    // playback.
                    monsterView.setMinFrame(0)
                    monsterView.frame = 0
                }
            })

            // This runs as soon as the barrel Lottie starts, not when it ends.
            activity.onMonsterFlyBack()
        }
    }

    /**
     * 炮弹击中怪兽
     */
    private class BarrelHitMonsterAction(private val activity: PictureParkPlayActivity, private val barrelHitMonster: BarrelHitConfig, private val monsterView: SimpleLottieAnimationView, private val monsterOption: MonsterOption) : (Animator) -> Unit {
        override fun invoke(stand: Animator) {

            LogUtil.logInfo(activity.TAG, "barrel hit")
            activity.mAVLifecycleManager.startLottieAnimation(
                    monsterView.apply {
                        // A repeat count of 0 plays the hit animation once, so its end callback
                        // fires and triggers the fly-back.
                        repeatCount = 0
                        setAnimation(BarrelHitConfig.HIT_MONSTER.animation.path)
                        setImageAssetsFolder(BarrelHitConfig.HIT_MONSTER.animation.imageFolder)
                        doOnLottieEnd {
                            activity.monsterFlyBack(monsterView)
                        }
                    })

            // The hit sound follows the monster's word in the queue.
            activity.mAVLifecycleManager.playAudio(activity.mAudioHelper, action = {
                enqueue(listOf(monsterOption.wordAudioUrl, activity.mPlayAhoWhenHit))
            })
        }
    }
}
