package com.evdanix.module_phonics.base

import android.os.Bundle
import android.view.View
import com.evdanix.module_library.db.StarkidsDatabase
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.decouple.CoroutineActivity
import com.evdanix.module_library.decouple.ModelLifecycle
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.retrofit.net.NoNetView
import com.evdanix.module_library.retrofit.net.ReRequestListener
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.LoopPlayPrompt
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.CommonResourceL1Data
import com.evdanix.module_phonics.bean.CommonResourceL2Data
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.controller.PhonicsResourceDownloadListener
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.dialog.PhonicsBackDialog
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog
import com.evdanix.module_phonics.dialog.settlement_dialog.PlaySettlementDialogFactory
import com.evdanix.module_phonics.dialog.settlement_dialog.ScoreSettlementDialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The screen every phonics game extends. It is opened with the extras "from" (the "plate,star" key
 * the planet content screen stored the planet's resources under) and "Level". Once the page is
 * created it loads the level's common resource and the game's resource named by getResourceInfo
 * (downloading and unpacking its zip when needed, under a loading dialog) and hands the parsed
 * bean to onResourceDataReady. It also holds what the games share: the lifecycle-bound audio and
 * animations, the looping prompt, the back dialog, the study result and the settlement dialogs.
 */
abstract class PhonicsBaseActivity<M : ModelLifecycle> : CoroutineActivity<M>() {

    abstract fun getResourceInfo(): PhonicsResourceInfo

    abstract fun <T : PhonicsResourceData> onResourceDataReady(data: T)

    /**
     * false lets back leave the game at once, without asking.
     */
    open val mShowBackDialog: Boolean = true

    private var from = ""
    private var level = 1

    private lateinit var commonResourceData: CommonResourceData

    private val avManager by lazy { AVLifecycleManager(this).apply { initManager() } }

    private val backTipPlayer by lazy { QueuedMediaPlayer(null) }

    private var wasLoopPromptPlaying = false

    private val backDialog: PhonicsBackDialog by lazy {
        PhonicsBackDialog(this, { onBackConfirm() }, { onClickContinuePlay() })
    }

    private val loopPrompt: LoopPlayPrompt by lazy {
        LoopPlayPrompt(this).apply {
            // After a pause it starts again only if it was playing and no back dialog is up.
            mResumePlayCondition = { !backDialog.isShown && mLoopPlayPromptIsPlayingBeforePause }
        }
    }

    private val studyModel = PhonicsBaseModel()
    private var studyTime = 0
    private var studyStartMillis = 0L

    private var loadingDialog: PhonicsLoadingDialog? = null
    private var downloadListener: PhonicsResourceDownloadListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        from = intent.getStringExtra("from") ?: ""
        level = intent.getIntExtra("Level", 1)
        super.onCreate(savedInstanceState)
        // The on-screen back button does what the back key does, unless the screen's doCreate wired it.
        findViewById<View>(R.id.img_back)?.run { if (!hasOnClickListeners()) setOnClickListener { onBackPressed() } }
        studyModel.init(this)
        loadResource()
    }

    override fun onResume() {
        super.onResume()
        studyStartMillis = System.currentTimeMillis()
    }

    override fun onPause() {
        getStudyTime()
        super.onPause()
    }

    override fun onDestroy() {
        backTipPlayer.release()
        super.onDestroy()
    }

    fun getFrom(): String = from

    fun getLevel(): Int = level

    fun getAvLifecycleManager(): AVLifecycleManager = avManager

    /**
     * The lifecycle-bound player of the page's animations and audio.
     */
    fun observeLifecycle(): AVLifecycleManager = avManager

    fun getLoopPlayPrompt(): LoopPlayPrompt = loopPrompt

    fun getCommonResourceData(): CommonResourceData = commonResourceData

    fun getMCommonResourceL1Data(): CommonResourceL1Data = commonResourceData as CommonResourceL1Data

    fun getCommonResourceL2Data(): CommonResourceL2Data = commonResourceData as CommonResourceL2Data

    /**
     * Stars for a spoken score by the level's bands, at most maxStar; a game without one counts as a full score.
     */
    fun countStar(maxStar: Int, score: Int = 100): Int = com.evdanix.module_phonics.base.countStar(commonResourceData, maxStar, score)

    private fun loadResource() {
        val info = getResourceInfo()
        val loadingModel = when (info.content) {
            5 -> PhonicsLoadingDialog.LoadingModel.REVIEW_PARK
            6, 7 -> PhonicsLoadingDialog.LoadingModel.PICTURE_PARK
            else -> PhonicsLoadingDialog.LoadingModel.LETTER
        }
        loadingDialog = PhonicsLoadingDialog(this, loadingModel) { finish() }.also { it.show() }
        launch(Dispatchers.IO) {
            val database = StarkidsDatabase.getInstance()
            val commonData = database.commonResourceDataDao.getRecord(level)?.let {
                PhonicsResourceManager.getCommonResourceData(it.zipUrl, level)
            }
            val resource = database.phonicsResourceDataDao.getRecord(info.from, info.content, info.template)
            val data = resource?.let { PhonicsResourceManager.getResourceData(it.zipUrl, info.clazz) }
            withContext(Dispatchers.Main) {
                when {
                    commonData == null || resource == null -> showNoDataAndExit()
                    data != null -> {
                        commonResourceData = commonData
                        resourceReady(data, resource)
                    }
                    resource.zipUrl.isEmpty() -> showNoDataAndExit()
                    else -> {
                        commonResourceData = commonData
                        downloadResource(resource, info)
                    }
                }
            }
        }
    }

    private fun downloadResource(resource: PhonicsResource, info: PhonicsResourceInfo) {
        downloadListener = object : PhonicsResourceDownloadListener {
            override fun onComplete() {
                downloadListener = null
                if (isActivityDead) return
                val data = PhonicsResourceManager.getResourceData(resource.zipUrl, info.clazz)
                runOnUiThread {
                    if (data != null) resourceReady(data, resource) else showNoDataAndExit()
                }
            }

            override fun onProgressUpdate(progress: Int) {
                if (!isActivityDead) loadingDialog?.progressUpdate?.invoke(progress)
            }

            override fun onError() {
                downloadListener = null
                if (!isActivityDead) runOnUiThread { showNoDataAndExit() }
            }
        }
        PhonicsResourceManager.downloadResource(resource.zipUrl, downloadListener)
    }

    private fun resourceReady(data: PhonicsResourceData, resource: PhonicsResource) {
        if (isActivityDead) return
        // unitId and maxStar come from the resource record, not from the zip.
        data.unitId = resource.id
        data.maxStar = resource.canGetStarNum
        loadingDialog?.dismiss()
        onResourceDataReady(data)
    }

    /**
     * Tells the child there is nothing to play and leaves.
     */
    fun showNoDataAndExit() {
        loadingDialog?.dismiss()
        ToastUtils.showLong(this, getString(R.string.lib_no_data))
        finish()
    }

    /**
     * Whole seconds played so far; the time the page spent paused is not counted.
     */
    private fun getStudyTime(): Int {
        if (studyStartMillis > 0) {
            val now = System.currentTimeMillis()
            studyTime += ((now - studyStartMillis) / 1000).toInt()
            studyStartMillis = now
        }
        return studyTime
    }

    /**
     * Sends the result of the finished game; callback gets starCount once the server took it. A
     * failed request offers to send it again, and cancelling that leaves the game.
     */
    fun submitStudyInfo(unitId: Int, openMouthCount: Int, starCount: Int, voiceString: String = "",
                        mark: Int = 0, writeInterruptCount: Int = 0, callback: (Int) -> Unit) {
        studyModel.submitStudyInfo(unitId, getStudyTime(), openMouthCount, starCount, mark, writeInterruptCount,
                voiceString) { isSuccess ->
            if (isSuccess) {
                callback(starCount)
            } else {
                showNoNetAlert(object : ReRequestListener {
                    override fun onRequest(view: NoNetView?) {
                        submitStudyInfo(unitId, openMouthCount, starCount, voiceString, mark, writeInterruptCount, callback)
                    }

                    override fun onCancelRequest(view: NoNetView?) {
                        finish()
                    }
                }, "submitStudyInfo", null)
            }
        }
    }

    /**
     * The result of a played game: one star, or encouragement.
     */
    fun showPlayScoreSettlementDialog(star: Int, whenClickNextBtn: () -> Unit = {},
                                      nextText: String = getString(R.string.phs_begin_next_link)) {
        PlaySettlementDialogFactory.create(star, this, whenClickNextBtn, nextText).show()
    }

    /**
     * The result of a scored game: one to three stars, or encouragement.
     */
    fun showScoreSettlementDialog(star: Int, whenClickNextBtn: () -> Unit = {}, isReadBook: Boolean = false,
                                  playBackPictureBook: (() -> Unit)? = null, listenPictureBook: (() -> Unit)? = null,
                                  onClickBackBtn: (() -> Unit)? = null,
                                  nextChapterText: String = getString(R.string.phs_next_chapter)) {
        ScoreSettlementDialogFactory.create(star, this, whenClickNextBtn, isReadBook, playBackPictureBook,
                listenPictureBook, onClickBackBtn, btnText = nextChapterText).show()
    }

    /**
     * Back pauses the game and asks whether to leave, unless mShowBackDialog is false.
     */
    override fun onBackPressed() {
        if (dialogCount != 0) return
        if (!mShowBackDialog) {
            super.onBackPressed()
            return
        }
        wasLoopPromptPlaying = loopPrompt.isPlaying()
        loopPrompt.stop()
        avManager.hide()
        backDialog.show()
        loopPrompt.changeToLock()
        backTipPlayer.playRawResource(R.raw.phs_back_ask_tips)
    }

    /**
     * The child chose to go on playing: what back paused goes on.
     */
    open fun onClickContinuePlay() {
        backTipPlayer.stop()
        avManager.resume()
        loopPrompt.checkNeedStart()
        if (wasLoopPromptPlaying) loopPrompt.start()
    }

    /**
     * The child chose to leave the game.
     */
    open fun onBackConfirm() {
        backTipPlayer.stop()
        finish()
    }
}
