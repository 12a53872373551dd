/*
 * Drives the animated learning companion shown over a unit's module areas: one Lottie view per
 * area, a companion asset set picked from the user's stored babyMate, and a current view that
 * loops a standby clip and reacts to taps. Construction subscribes to role-location events, picks
 * the starting view, warms Lottie's cache and starts standby. When a module is chosen,
 * startAnimation plays the disappear clip on the current view, then the appear clip with sounds on
 * the target view. It then fires the caller's callback and, half a second later, hides that view
 * and returns the current view to standby. The state these steps share is
 * mCurrentRoleUpLottieView, which event handling, initLearnPartnerInfo and the animation chain all
 * reassign.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.support.media.MusicPlayer
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.UserInfoStore
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.shuffle
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.LearnPartnerInfo
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.RoleLocationEvent
import io.reactivex.functions.Consumer
import java.util.LinkedList

/**
 * mRoleLottieViews is indexed by an area's areaPosition, so it needs one entry per position that
 * LearnPartnerInfo or an event can report; mLevel and mUnitId identify this unit when asking
 * LearnPartnerInfo where the companion sits.
 */
class LearnPartnerController(
        val mContext: Context,
        private val mRoleLottieViews: ArrayList<LottieAnimationView>,
        private val mLevel: Int,
        private val mUnitId: Int) {

    val TAG = "LearnPartnerController"

    /**
     * Indexed by tap reaction number minus one, so reaction 2 pairs with two.mp3.
     */
    private val mClickVoicePathSuffix = arrayOf("one.mp3", "two.mp3", "three.mp3")

    /**
     * Every asset array below shares one layout that the class reads by position: 0 standby loop,
     * 1 to 3 the three tap reactions, 4 disappear, 5 appear, and 6 the folder prefix for tap voice
     * files.
     */
    private val mOwenPreLoadLottieArr = arrayOf("mc_owen_unit/standby.zip",
            "mc_owen_unit/clickOne.zip",
            "mc_owen_unit/clickTwo.zip",
            "mc_owen_unit/clickThree.zip",
            "mc_owen_unit/disappear.zip",
            "mc_owen_unit/appear.zip",
            "mc_unit_company_music/owen/")

    private val mCiciPreLoadLottieArr = arrayOf("mc_cici_unit/standby.zip",
            "mc_cici_unit/clickOne.zip",
            "mc_cici_unit/clickTwo.zip",
            "mc_cici_unit/clickThree.zip",
            "mc_cici_unit/disappear.zip",
            "mc_cici_unit/appear.zip",
            "mc_unit_company_music/cici/")

    private val mDodoPreLoadLottieArr = arrayOf("mc_dodo_unit/standby.zip",
            "mc_dodo_unit/clickOne.zip",
            "mc_dodo_unit/clickTwo.zip",
            "mc_dodo_unit/clickThree.zip",
            "mc_dodo_unit/disappear.zip",
            "mc_dodo_unit/appear.zip",
            "mc_unit_company_music/dodo/")

    private val mKakaPreLoadLottieArr = arrayOf("mc_kaka_unit/standby.zip",
            "mc_kaka_unit/clickOne.zip",
            "mc_kaka_unit/clickTwo.zip",
            "mc_kaka_unit/clickThree.zip",
            "mc_kaka_unit/disappear.zip",
            "mc_kaka_unit/appear.zip",
            "mc_unit_company_music/kaka/")

    private val mRooPreLoadLottieArr = arrayOf("mc_roo_unit/standby.zip",
            "mc_roo_unit/clickOne.zip",
            "mc_roo_unit/clickTwo.zip",
            "mc_roo_unit/clickThree.zip",
            "mc_roo_unit/disappear.zip",
            "mc_roo_unit/appear.zip",
            "mc_unit_company_music/rooroo/")

    private val mTonyPreLoadLottieArr = arrayOf("mc_tony_unit/standby.zip",
            "mc_tony_unit/clickOne.zip",
            "mc_tony_unit/clickTwo.zip",
            "mc_tony_unit/clickThree.zip",
            "mc_tony_unit/disappear.zip",
            "mc_tony_unit/appear.zip",
            "mc_unit_company_music/tony/")

    /**
     * The view currently showing the companion. It is null while the companion sits in no area of
     * this unit, in which case startAnimation skips the disappear step and a standby reset does
     * nothing.
     */
    var mCurrentRoleUpLottieView: LottieAnimationView? = null

    /**
     * Evaluated once at construction, so a later change to babyMate does not reach this instance;
     * any value other than the five listed uses the tony set.
     */
    private val mCurrentPreLoadLottieArr = when (UserInfoStore.getUserInfo().babyMate) {
        "owen" -> mOwenPreLoadLottieArr
        "cici" -> mCiciPreLoadLottieArr
        "kaka" -> mKakaPreLoadLottieArr
        "dodo" -> mDodoPreLoadLottieArr
        "rooroo" -> mRooPreLoadLottieArr
        else -> mTonyPreLoadLottieArr
    }

    private var mUpdatedRole: Boolean = false

    /**
     * Lazy, so the player is built on its first access, which happens either in appear or in
     * onDestroy.
     */
    private val mFlowerMediaPlayHelper by lazy { QueuedMediaPlayer(null) }

    init {
        // Each controller subscribed this way receives every RoleLocationEvent posted through
        // notifyRoleLocationChanged, whatever level and unit the event names.
        RxBus.getInstance().subscribeWithLifecycle(mContext, Consumer<Any> {
            when (it) {
                is RoleLocationEvent -> {
                    // The store is updated first so that later atThisUnit and selectArea reads see
                    // the new location; the view switch then uses the event's own areaPosition.
                    LearnPartnerInfo.get()
                            .updateRoleLocationInfo(it.level, it.unitId, it.learnPartnerModule)
                    updateCurrentLearnPartner(mRoleLottieViews[it.learnPartnerModule.areaPosition])
                }
            }
        })

        //学伴记录在本单元时，取其所在区域的学伴动画视图
        val learnPartnerInfo = LearnPartnerInfo.get()

        if (learnPartnerInfo.atThisUnit(mLevel, mUnitId)) {
            // Guarded because a stored areaPosition can exceed the views this screen holds; in
            // that case the error is reported and the current view stays null.
            try {
                mCurrentRoleUpLottieView = mRoleLottieViews[learnPartnerInfo.selectArea.areaPosition]
            } catch (e: IndexOutOfBoundsException) {
                ExceptionUtil.report(Exception("获取学伴", e))
            }
        }

        //预加载当前学伴的动画资源
        for (i in mCurrentPreLoadLottieArr.indices) {
            // The returned tasks are discarded; each call only starts a load, so later fromAsset
            // calls for the same path can be served from Lottie's cache.
            LottieCompositionFactory.fromAsset(mContext, mCurrentPreLoadLottieArr[i])
        }

        // Starts the standby loop on the view chosen above; if no view was chosen, nothing is
        // loaded.
        resetCurrentLearnPartnerToStandby(true)
    }

    companion object {
        /**
         * Posts through RxBus, so every subscribed controller updates the location store and moves
         * its companion without the caller holding a controller instance.
         */
        fun notifyRoleLocationChanged(level: Int, unitId: Int, learnPartnerModule: UnitPlayMode) {
            RxBus.getInstance().post(RoleLocationEvent(level, unitId, learnPartnerModule))
        }
    }

    /**
     * Callback fired once the appear clip ends, or immediately if the appear asset fails to load.
     */
    interface AfterEnterAnimation {
        fun afterEnterAnimation()
    }

    //为当前模块人物出现显示出动画
    fun startAnimation(
            appearLottieView: LottieAnimationView,
            afterEnterAnimation: LearnPartnerController.AfterEnterAnimation,
            learnPartnerModule: UnitPlayMode) {
        // Disappear starts immediately; appear waits for the disappear animation to finish.
        if (mCurrentRoleUpLottieView != null) {
            // disappear cancels the current view's standby before its own asset loads, then chains
            // to appear either on success or on load failure.
            disappear(appearLottieView, afterEnterAnimation, learnPartnerModule)
        } else {
            appear(appearLottieView, afterEnterAnimation, learnPartnerModule)
        }
    }

    fun selectAreaIsChanged(
            learnPartnerModule: UnitPlayMode
    ) = LearnPartnerInfo.get()
            .selectAreaIsChanged(mLevel, mUnitId, learnPartnerModule)

    /**
     * nextModule is read as a one-based module number: values above 3 change nothing, and the
     * companion is placed on the area of module nextModule minus one.
     */
    fun initLearnPartnerInfo(nextModule: Int) {
        val learnPartnerInfo = LearnPartnerInfo.get()

        if (nextModule > 3) return

        // With no recent record, the location is seeded from nextModule: 1 maps to WATCH_CARTOON,
        // 2 to LISTEN_SONG, 3 to PLAY, and zero or a negative number falls to the else branch,
        // LISTEN_SONG.
        if (!learnPartnerInfo.recordedRecentlyInfo()) {
            LogUtil.logInfo(TAG, "init RoleLocationInfo")

            learnPartnerInfo
                    .updateRoleLocationInfo(mLevel, mUnitId,
                            when (nextModule - 1) {
                                0 -> UnitPlayMode.WATCH_CARTOON
                                1 -> UnitPlayMode.LISTEN_SONG
                                2 -> UnitPlayMode.PLAY
                                3 -> UnitPlayMode.CORRECT_SOUND
                                else -> UnitPlayMode.LISTEN_SONG
                            })

            // Reads the area just stored, so the view follows the seeded mode; the previous view's
            // visibility is left as it was.
            mCurrentRoleUpLottieView = mRoleLottieViews[learnPartnerInfo.selectArea.areaPosition]
            resetCurrentLearnPartnerToStandby(true)
        } else if (LearnPartnerInfo.get().atThisUnit(mLevel, mUnitId)
                && learnPartnerInfo.selectArea.areaPosition >= nextModule) {
            // Only moves the companion back. For example, a recorded area 3 with nextModule 2
            // gives view index 1, and nextModule 0 clamps to index 0; standby is not restarted
            // here.
            val areaPosition = Math.max(0, nextModule - 1)
            mCurrentRoleUpLottieView = mRoleLottieViews[areaPosition]
        }
    }

    /**
     * Hides the old view before switching so that only one companion shows; a null argument hides
     * it and clears the current view without starting standby.
     */
    private fun updateCurrentLearnPartner(currentRoleUpLottieView: LottieAnimationView?) {

        mCurrentRoleUpLottieView?.visibility = View.INVISIBLE

        mCurrentRoleUpLottieView = currentRoleUpLottieView

        if (currentRoleUpLottieView != null) {
            mUpdatedRole = true
            resetCurrentLearnPartnerToStandby(true)
        }
    }

    //模块显示出现的动画
    private fun appear(
            appearLottieView: LottieAnimationView,
            afterEnterAnimation: LearnPartnerController.AfterEnterAnimation?,
            learnPartnerModule: UnitPlayMode) {
        LogUtil.logInfo(TAG, "lottie composition appear start")

        // A mode outside these four branches plays no module sound.
        when (learnPartnerModule) {
            UnitPlayMode.WATCH_CARTOON -> {
                MusicPlayer.getInstance().play(mContext, "a1_v24")
            }
            UnitPlayMode.LISTEN_SONG -> {
                MusicPlayer.getInstance().play(mContext, "a1_v22")
            }
            UnitPlayMode.PLAY -> {
                MusicPlayer.getInstance().play(mContext, "music_click_play_select")
            }
            UnitPlayMode.CORRECT_SOUND -> {
                MusicPlayer.getInstance().play(mContext, "music_click_correct_sound_select")
            }
        }

        //播放人物出现时的散花音乐
        mFlowerMediaPlayHelper.playRawResource(R.raw.scatter_flowers)
        // Index 5 is the appear clip, played on the target view passed in rather than on the
        // current view.
        val task = LottieCompositionFactory.fromAsset(mContext, mCurrentPreLoadLottieArr[5])

        // lateinit lets the error listener, built first, remove the success listener; both are
        // assigned before either is registered.
        lateinit var successListener: LottieListener<LottieComposition>

        val errorListener = object : LottieListener<Throwable> {
            override fun onResult(e: Throwable?) {
                task.removeFailureListener(this)
                task.removeListener(successListener)
                // On load failure the caller still gets its callback, so its flow continues
                // without the appear clip.
                afterEnterAnimation?.afterEnterAnimation()
                ExceptionUtil.report(e)
            }
        }

        successListener = object : LottieListener<LottieComposition> {
            // Ignores any second delivery of the result so the clip and its end listener are set
            // up only once.
            private var handled: Boolean = false
            override fun onResult(o: LottieComposition?) {
                if (!handled) {
                    handled = true
                } else {
                    return
                }
                task.removeFailureListener(errorListener)
                task.removeListener(this)
                LogUtil.logInfo(TAG, "lottie composition appear finish")
                appearLottieView.composition = o!!
                appearLottieView.repeatCount = 0
                // Removes itself on end so that later plays of this view do not repeat the
                // callback.
                appearLottieView.addAnimatorListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        LogUtil.logInfo(TAG, "lottie animation appear finish")
                        appearLottieView.removeAnimatorListener(this)
                        afterEnterAnimation?.afterEnterAnimation()

                        // Handler() binds to the calling thread's looper. After 500 ms the appear
                        // view hides and whichever view is current by then restarts standby.
                        Handler().postDelayed({
                            appearLottieView.visibility = View.INVISIBLE
                            resetCurrentLearnPartnerToStandby(true)
                        }, 500)
                    }
                })

                appearLottieView.visibility = View.VISIBLE
                appearLottieView.playAnimation()
                LogUtil.logInfo(TAG, "lottie animation appear is ${appearLottieView.duration}")
            }
        }

        task.addFailureListener(errorListener)
        task.addListener(successListener)
    }

    //模块显示消失的动画
    private fun disappear(appearLottieView: LottieAnimationView, afterEnterAnimation: LearnPartnerController.AfterEnterAnimation,
                          learnPartnerModule: UnitPlayMode) {
        LogUtil.logInfo(TAG, "lottie composition disappear start")

        // Index 4 is the disappear clip; it plays on the current view, not on the target.
        val task = LottieCompositionFactory.fromAsset(mContext, mCurrentPreLoadLottieArr[4])

        // Cancelling first stops the standby loop while the disappear asset loads.
        mCurrentRoleUpLottieView?.cancelAnimation()

        lateinit var successListener: LottieListener<LottieComposition>

        val errorListener = object : LottieListener<Throwable> {
            override fun onResult(e: Throwable?) {
                task.removeFailureListener(this)
                task.removeListener(successListener)
                ExceptionUtil.report(e)
                // A failed disappear load goes straight on to appear, which triggers the caller's
                // callback.
                appear(appearLottieView, afterEnterAnimation, learnPartnerModule)
            }
        }

        successListener = object : LottieListener<LottieComposition> {
            private var handled: Boolean = false
            override fun onResult(result: LottieComposition?) {
                if (!handled) {
                    handled = true
                } else {
                    return
                }
                LogUtil.logInfo(TAG, "lottie composition disappear finish")
                task.removeListener(this)
                task.removeFailureListener(errorListener)
                // Hands over to playDisappearAnimation, which calls appear only when the disappear
                // clip ends.
                playDisappearAnimation(appearLottieView, afterEnterAnimation, result, learnPartnerModule)
            }
        }

        task.addFailureListener(errorListener)
        task.addListener(successListener)
    }

    /**
     * The end listener is attached before playAnimation, so appear follows even a very short clip;
     * the body runs only while a current view exists.
     */
    private fun playDisappearAnimation(appearLottieView: LottieAnimationView, afterEnterAnimation: LearnPartnerController.AfterEnterAnimation, result: LottieComposition?, learnPartnerModule: UnitPlayMode) {
        mCurrentRoleUpLottieView?.let {
            it.addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    LogUtil.logInfo(TAG, "lottie animation disappear finish")
                    it.removeAnimatorListener(this)
                    appear(appearLottieView, afterEnterAnimation, learnPartnerModule)
                }
            })

            // A repeatCount of 0 makes the clip play once, so onAnimationEnd fires and appear
            // follows, whereas standby uses an infinite count.
            it.composition = result!!
            it.visibility = View.VISIBLE
            it.repeatCount = 0
            it.playAnimation()
        }
    }

    /**
     * Loads index 0 and also replaces the view's click listener, so every call starts a fresh
     * random order of tap reactions.
     */
    private fun resetCurrentLearnPartnerToStandby(playAndVisible: Boolean) {
        mCurrentRoleUpLottieView?.let { view ->
            val task = LottieCompositionFactory.fromAsset(view.context, mCurrentPreLoadLottieArr[0])
            task.addListener(object : LottieListener<LottieComposition> {
                override fun onResult(o: LottieComposition) {
                    task.removeListener(this)
                    view.composition = o
                    view.repeatCount = ValueAnimator.INFINITE

                    // When false, the standby composition stays loaded but paused, and visibility
                    // is left as it was.
                    if (playAndVisible) {
                        view.visibility = View.VISIBLE
                        view.cancelAnimation()
                        view.playAnimation()
                    } else {
                        view.cancelAnimation()
                        view.pauseAnimation()
                    }

                }
            })

            view.setOnClickListener(object : View.OnClickListener {
                // Queue of pending tap reactions, refilled with a shuffled 1, 2, 3 whenever it is
                // empty, so each reaction plays once in every three taps.
                private val randoms = LinkedList<Int>()
                override fun onClick(v: View) {
                    // Disabled until the reaction clip ends so that taps cannot overlap.
                    v.isEnabled = false
                    if (randoms.isEmpty()) {
                        randoms.addAll(shuffle(intArrayOf(1, 2, 3)))
                    }
                    // poll returns null only on an empty queue, which the refill above rules out,
                    // so 1 is only a fallback.
                    val integer: Int = randoms.poll() ?: 1
                    val lottiePath = mCurrentPreLoadLottieArr[integer]
                    // For example, integer 3 with the owen set gives clickThree.zip and
                    // mc_unit_company_music/owen/three.mp3.
                    val musicPath = mCurrentPreLoadLottieArr[6] + mClickVoicePathSuffix[integer - 1]

                    MusicPlayer.getInstance().playWithCallbacks(mContext, musicPath, null, null, MusicPlayer.TYPE_ALTERNATE)
                    val task2 = LottieCompositionFactory.fromAsset(view.context, lottiePath)
                    task2.addListener(object : LottieListener<LottieComposition> {
                        override fun onResult(o: LottieComposition) {
                            view.composition = o
                            view.repeatCount = 0
                            view.playAnimation()

                            task2.removeListener(this)
                            view.addAnimatorListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    // Re-enabled at clip end; standby is then loaded again with an
                                    // infinite repeat.
                                    v.isEnabled = true
                                    super.onAnimationEnd(animation)
                                    view.removeAnimatorListener(this)
                                    val task3 = LottieCompositionFactory.fromAsset(view.context, mCurrentPreLoadLottieArr[0])
                                    task3.addListener(object : LottieListener<LottieComposition> {
                                        override fun onResult(o: LottieComposition) {
                                            task3.removeListener(this)
                                            view.composition = o
                                            view.repeatCount = ValueAnimator.INFINITE
                                            view.playAnimation()
                                        }
                                    })
                                }
                            })
                        }
                    })
                }
            }
            )
        }
    }

    /**
     * Releases only the flower player; the RxBus subscription and the views are not touched here.
     */
    fun onDestroy() {
        mFlowerMediaPlayHelper.release()
    }
}
