package com.evdanix.module_phonics.picture_park.view

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import com.evdanix.module_library.decouple.ModelLifecycle
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.extensions.doOnEnd
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.picture_park.bean.MonsterOption

/**
 * The barrel-and-monster play (content 6, "play"): a round's four monsters fly out of the carrier
 * to their anchors, each saying its word; the word to find is said; tapping its monster fires the
 * barrel at it, a wrong one shakes. When the hit monster has flown back the next round comes; after
 * the last the result is sent and the settlement shown.
 */
abstract class BasePlayActivity<D : CommonPhonicsGameResponse<List<Long>, MonsterOption>, M : ModelLifecycle> : PhonicsBaseActivity<M>() {

    val TAG = "PictureParkPlay"

    lateinit var mData: D
    var mOptions: List<MonsterOption> = emptyList()
    var mState = 0
    var mTotalPage = 0
    private var mCreated = false
    private var mErrorCount = 0

    val mAVLifecycleManager: AVLifecycleManager get() = getAvLifecycleManager()
    val mAudioHelper: QueuedMediaPlayer by lazy { QueuedMediaPlayer(null) }
    val mPlayWordWhenStand: Int = R.raw.phs_pic_park_show_card
    val mPlayAhoWhenHit: Int = R.raw.phs_aho
    val mMonsterPosition = FloatArray(2)

    val mAllMonsters: List<SimpleLottieAnimationView> by lazy {
        listOf(R.id.monster1, R.id.monster2, R.id.monster3, R.id.monster4).map { findViewById<SimpleLottieAnimationView>(it) }
    }
    val mAllAnchor: List<View> by lazy {
        listOf(R.id.anchor1, R.id.anchor2, R.id.anchor3, R.id.anchor4).map { findViewById<View>(it) }
    }

    override fun doCreate() {}

    override fun getResourceInfo(): PhonicsResourceInfo = PhonicsResourceInfo(getFrom(), 6, "play", PictureParkPlayData::class.java)

    @Suppress("UNCHECKED_CAST")
    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        mData = data as D
        mTotalPage = mData.rounds.size
        nextPage()
    }

    /** The round's option to find: the first of its ids. */
    fun target(): MonsterOption = mOptions.first { it.id == mData.rounds[mState - 1][0] }

    /** Shows the next round: its monsters, the round's options in a shuffled order, wait in the carrier and fly out one by one. */
    fun nextPage() {
        val ids = mData.rounds[mState]
        mOptions = ids.map { id -> mData.options.first { it.id == id } }.shuffled()
        mState++
        mCreated = false
        // the end steps of the last round's hit and barrel shot are done
        findViewById<SimpleLottieAnimationView>(R.id.barrel).removeAllAnimatorListeners()
        mAllMonsters.forEach {
            it.removeAllAnimatorListeners()
            it.visibility = View.INVISIBLE
            it.setOnClickListener(null)
            if (mMonsterPosition[0] > 0) {
                it.x = mMonsterPosition[0]
                it.y = mMonsterPosition[1]
            }
        }
        monsterFlyOut(0)
    }

    abstract fun monsterFlyOut(monsterIndex: Int)

    /** The barrel fires at MONSTERVIEW, which carries OPTION. */
    abstract fun barrelHitMonster(monsterView: SimpleLottieAnimationView, option: MonsterOption)

    /** The hit monster goes back to the carrier. */
    abstract fun monsterFlyBack(monsterView: SimpleLottieAnimationView)

    fun startStandAnimation(monsterView: SimpleLottieAnimationView) {
        monsterView.setAnimation(BarrelHitConfig.STAND.animation.path)
        monsterView.repeatCount = -1
        mAVLifecycleManager.startLottieAnimation(monsterView)
    }

    /** Every monster of the round stands: the word to find is said and the monsters can be tapped. */
    fun createMonsters() {
        if (mCreated) return
        mCreated = true
        getLoopPlayPrompt().setAudios(target().wordAudioUrl)
        getLoopPlayPrompt().start(0)
        mAllMonsters.forEachIndexed { index, monster ->
            monster.setOnClickListener {
                if (!checkClickAccess()) return@setOnClickListener
                if (mOptions[index] === target()) {
                    getLoopPlayPrompt().stop()
                    mAllMonsters.forEach { it.setOnClickListener(null) }
                    barrelHitMonster(monster, mOptions[index])
                } else {
                    mErrorCount++
                    mAVLifecycleManager.playAudio(mAudioHelper) { playRawResource(R.raw.phs_error_chan) }
                    mAVLifecycleManager.startAnimation(ObjectAnimator.ofPropertyValuesHolder(monster,
                            PropertyValuesHolder.ofFloat("rotation", 0f, 10f, -10f, 0f)).setDuration(300))
                }
            }
        }
    }

    fun onMonsterHitEnd(view: SimpleLottieAnimationView) {
        monsterFlyBack(view)
    }

    /** The hit monster is back; after the last round the result goes to the server. */
    fun onMonsterFlyBack() {
        if (mState < mTotalPage) return
        val star = countStar(mData.maxStar, mErrorCount)
        submitStudyInfo(mData.unitId, 0, star) {
            showPlayScoreSettlementDialog(it, { finish() })
        }
    }

    /** Flies MONSTERVIEW back to the carrier, then runs END. */
    fun flyBackAnimator(monsterView: View, end: (android.animation.Animator) -> Unit) {
        val animator = ObjectAnimator.ofPropertyValuesHolder(monsterView,
                PropertyValuesHolder.ofFloat("scaleX", monsterView.scaleX, .1F),
                PropertyValuesHolder.ofFloat("scaleY", monsterView.scaleY, .1F),
                PropertyValuesHolder.ofFloat("x", mMonsterPosition[0]),
                PropertyValuesHolder.ofFloat("y", mMonsterPosition[1]))
        animator.duration = 800
        animator.doOnEnd(end)
        mAVLifecycleManager.startAnimation(animator)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAudioHelper.release()
    }
}
