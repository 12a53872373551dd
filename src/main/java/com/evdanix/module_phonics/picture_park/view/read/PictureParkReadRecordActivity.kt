/*
 * Loads one picture book as a PictureParkReadBean, sets up the FlipView pages, asks the server for
 * the child's earlier recordings, and starts the controller chosen by the "mode" extra. The
 * controllers and helper classes share the activity's state: pictures, position, player and
 * flipState. They reach it through the companion and file-level accessors. position selects the
 * current page and with it currentSentence, so each flip listener sets it before anything reads
 * the page. Whichever way the recordings request ends, the mode starts, and only after the adapter
 * is in place. The shared player is released when the page is destroyed.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.manager.AVLifecycleManager
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.retrofit.RetrofitHelper
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.AudioUploadService
import com.evdanix.module_library.utils.audio2.ScoreResult
import com.evdanix.module_library.widget.LibRecordView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.flipView.FlipView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.base.PhonicsApiService
import com.evdanix.module_phonics.base.PhonicsBaseActivity
import com.evdanix.module_phonics.base.PhonicsResourceInfo
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.bean.UserVoice
import com.evdanix.module_phonics.picture_park.bean.CompleteSentence
import com.evdanix.module_phonics.picture_park.bean.MarkConfig
import com.evdanix.module_phonics.picture_park.bean.Picture
import com.evdanix.module_phonics.picture_park.bean.PictureParkReadBean
import com.evdanix.module_phonics.picture_park.bean.ReadConfig
import com.evdanix.module_phonics.picture_park.model.PictureParkReadModel
import com.evdanix.module_phonics.picture_park.view.read.a.PhsFlipAdapter
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Reads the picture book of the picture park page by page, in one of three modes (extra "mode",
 * Source.Type): 1 listens to the narration, 2 records the child reading each sentence, scores it,
 * uploads the recordings and sends the result, 3 plays the uploaded recordings back.
 */
class PictureParkReadRecordActivity : PhonicsBaseActivity<PictureParkReadModel>() {

    /**
     * These accessors let helper classes outside the activity read and change its state.
     */
    companion object {
        /**
         * Stores three extras: "from" (read back by getFrom), "mode" (a Source.Type value) and
         * "Level".
         */
        fun skipTo(context: Context, from: String, mode: Int, level: Int) {
            context.startActivity(Intent(context, PictureParkReadRecordActivity::class.java)
                    .putExtra("from", from).putExtra("mode", mode).putExtra("Level", level))
        }

        fun getPictures(activity: PictureParkReadRecordActivity): List<Picture> = activity.pictures

        fun getPosition(activity: PictureParkReadRecordActivity): Int = activity.position

        /**
         * position is not range-checked here, but currentSentence indexes pictures with it, so an
         * out-of-range value throws there.
         */
        fun setPosition(activity: PictureParkReadRecordActivity, position: Int) {
            activity.position = position
        }

        /**
         * Same as setPosition.
         */
        fun resetPosition(activity: PictureParkReadRecordActivity, position: Int) = setPosition(activity, position)

        fun getPlayer(activity: PictureParkReadRecordActivity): AVLifecycleManager = activity.getAvLifecycleManager()

        fun getTag(activity: PictureParkReadRecordActivity): QueuedMediaPlayer = activity.player

        fun getFlipState(activity: PictureParkReadRecordActivity): FlipState = activity.flipState

        /**
         * Reports a finished read of the picture book (type, Source.Type) of resource reportId; the
         * page is gone by then, so the request is bound to no page.
         */
        fun upload(activity: PictureParkReadRecordActivity, from: String?, type: Int, reportId: Int) {
            // Builds its own service from the application instance rather than the activity.
            // Errors are swallowed by the empty lambda, and the success result is not read.
            RetrofitHelper.getInstance(ApplicationProxy.appInstance).create(PhonicsApiService::class.java)
                    .submitStudyInfo(reportId, 0, 0, 1, type, 0, "")
                    .subscribeOn(Schedulers.io())
                    .subscribe({ ResultEventPoster(1) }, { })
        }
    }

    /** isFlipping: the child may turn the page; playFinished: the recording of the page was heard. */
    class FlipState(var isFlipping: Boolean = true, var playFinished: Boolean = true)

    /**
     * The Type values match the ints passed as the "mode" extra.
     */
    class Source {
        enum class Type(val value: Int) { LISTEN(1), RECORD(2), PLAY_BACK(3) }
    }

    object ReadResultLauncher {
        /**
         * parkId is sent as "from" and readType as the "Level" extra.
         */
        fun start(context: Context, parkId: String, mode: Int, readType: Int) = skipTo(context, parkId, mode, readType)
    }

    /** The score words shown after a sentence was read. */
    class ScoreMarkView(private val view: TextView) {
        fun show(text: String) {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Listen mode: every page landed on is read aloud; the play button turns the pages by
     * themselves, and the end of the book offers to listen again or to record.
     */
    class ListenModeController(val activity: PictureParkReadRecordActivity) {
        /**
         * Built once, on the first showListenFinish, and reused afterwards.
         */
        private val finishDialog by lazy { ListenFinishDialogFactory(this)() }

        /**
         * The listeners are attached before flipTo(0), so the first jump happens with them in
         * place.
         */
        fun start() {
            val flipView = activity.findViewById<FlipView>(R.id.flipView)
            flipView.setOnFlipListener(ListenPageFlipListener(this))
            flipView.setOnFlipEndListener { showListenFinish() }
            // The button plays through the shared player with ListenLastPageCheck and
            // ListenVoicePlayAction, then starts flipping automatically.
            activity.findViewById<View>(R.id.phs_sliding_play).setOnClickListener {
                getPlayer(activity).playAudio(activity.player, ListenLastPageCheck(this), null, ListenVoicePlayAction(this))
                flipView.startAutoFlip()
            }
            flipView.flipTo(0)
        }

        /** Whether the child has recordings of this book (the right button records again). */
        fun getDialogData(): Boolean = activity.hasRecord

        fun showListenFinish() {
            // The isShown check keeps a repeated end of the book from opening the dialog twice.
            if (!finishDialog.isShown) finishDialog.show()
        }
    }

    /** Playback mode: the recordings are signed, downloaded and played page by page. */
    class PlayBackModeController(val activity: PictureParkReadRecordActivity) {
        /**
         * Filled in onResourceDataReady when the server returned recordings, before start runs.
         */
        val voices = ArrayList<UserVoice>()

        fun start() {
            activity.findViewById<FlipView>(R.id.flipView).setOnFlipListener(PlayBackPageListener(this))
            // Clears the old URLs and files, so onVoicesReady only matches files downloaded in
            // this run.
            activity.prepareVoices()
            downloadVoices()
        }

        fun downloadVoices() {
            // Asks for upload credentials for this unit. Success goes to DownloadVoicesAction with
            // onVoicesReady as its callback, failure goes to SignatureFailAction, and no loading
            // view is shown.
            activity.model.rxManager.add(activity.cosService.getPhonicsCOSCredentials(activity.unit.unitId, 2),
                    io.reactivex.functions.Consumer<com.evdanix.module_library.retrofit.Result<com.evdanix.module_library.bean.COSCredentialBean>> {
                        DownloadVoicesAction(this) { onVoicesReady() }(it.data)
                    }).setShowLoading(false)
                    .subscribe(io.reactivex.functions.Consumer<com.evdanix.module_library.retrofit.net.NetError> { SignatureFailAction(this)() })
        }

        private fun onVoicesReady() {
            // A recording is matched to a page by exact sentence text. With duplicate sentences
            // the first voice wins. A page without a match or without a local file keeps its
            // playBackVoice.
            activity.pictures.forEach { picture ->
                voices.firstOrNull { it.sentence == picture.completeSentences.content }?.localFile?.let {
                    picture.completeSentences.playBackVoice = it.absolutePath
                }
            }
            // Playback starts on the first page only once the paths are filled in.
            activity.findViewById<FlipView>(R.id.flipView).flipTo(0)
        }
    }

    /** Uploads the recordings of the read, one after another, then sends the result with them. */
    class CloudUploader(val activity: PictureParkReadRecordActivity, private val onFinish: (List<UserVoice>) -> Unit) {
        /**
         * Read through the companion's userVoices and handed to onFinish by finish.
         */
        private val userVoices = ArrayList<UserVoice>()

        companion object {
            fun userVoices(uploader: CloudUploader): ArrayList<UserVoice> = uploader.userVoices

            fun uploadNext(uploader: CloudUploader, sentenceResults: Array<ScoreResult?>, index: Int) {
                // One credential request is made per upload step. The index and the results go to
                // CredentialUploadCallback, and a failed request goes to
                // CredentialFailureCallback.
                uploader.activity.model.rxManager.add(uploader.activity.cosService.getPhonicsCOSCredentials(uploader.activity.unit.unitId, 2),
                        io.reactivex.functions.Consumer<com.evdanix.module_library.retrofit.Result<com.evdanix.module_library.bean.COSCredentialBean>> {
                            CredentialUploadCallback(uploader, sentenceResults, index)(it.data)
                        }).setShowLoading(false)
                        .subscribe(io.reactivex.functions.Consumer<com.evdanix.module_library.retrofit.net.NetError> { CredentialFailureCallback(uploader)() })
            }

            fun finish(uploader: CloudUploader) = uploader.onFinish(uploader.userVoices)
        }

        fun start(sentenceResults: Array<ScoreResult?>) {
            // The loading view is shown and the root stops taking clicks before the first upload,
            // at index 0.
            loadingView()?.visibility = View.VISIBLE
            activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = false
            activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).setIgnoreFilterViews(true)
            uploadNext(this, sentenceResults, 0)
        }

        /**
         * Nullable, so a layout without this view is skipped by the ?. calls.
         */
        fun loadingView(): View? = activity.findViewById(R.id.upload_loading)
    }

    val logTag = "PictureParkReadRecord"
    /**
     * Posts to the main thread; handler returns this same instance.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    val handler: Handler get() = uiHandler
    /**
     * Shared by all modes and released in onDestroy.
     */
    val player = QueuedMediaPlayer(null)
    val flipState = FlipState()
    val cosService: AudioUploadService by lazy {
        RetrofitHelper.getInstance(this).create(AudioUploadService::class.java)
    }
    val scoreMarkView by lazy { ScoreMarkView(findViewById(R.id.score_mark)) }

    /**
     * Set in onResourceDataReady. readConfig, the mark configs and reportId throw if they are read
     * before that.
     */
    lateinit var unit: PictureParkReadBean
    var pictures: List<Picture> = emptyList()
    var position = 0
    /**
     * Throws when pictures is still empty or position is out of range.
     */
    val currentSentence: CompleteSentence get() = pictures[position].completeSentences
    val readType: Int get() = getLevel()
    val readConfig: ReadConfig get() = unit.readConfig
    val primaryMarkConfig: MarkConfig get() = unit.primaryMarkConfig
    val secondaryMarkConfig: MarkConfig get() = unit.secondaryMarkConfig
    val parkId: String get() = getFrom()
    val reportId: Int get() = unit.unitId
    var speechEvaluatorController: BaseSpeechEvaluatorController? = null
    /**
     * True once the server listed recordings, and set again after a recorded read is submitted.
     */
    var hasRecord = false
    /**
     * Lazy and held in one place, so the voices filled in onResourceDataReady are the list that
     * start and onVoicesReady use.
     */
    private val playBackController by lazy { PlayBackModeController(this) }

    override fun getResourceInfo(): PhonicsResourceInfo = PhonicsResourceInfo(getFrom(), 6, "read", PictureParkReadBean::class.java)

    override fun setModel(): ModelProvider<PictureParkReadModel> = ReadModelAttacher()

    override fun doCreate() {
        findViewById<View>(R.id.img_back).setOnClickListener { onBackPressed() }
    }

    override fun <T : PhonicsResourceData> onResourceDataReady(data: T) {
        // The cast throws if the resource is of another bean type.
        unit = data as PictureParkReadBean
        pictures = unit.pictures
        val flipView = findViewById<FlipView>(R.id.flipView)
        val adapter = PhsFlipAdapter(pictures, this, R.layout.phs_item_flip_page, 16)
        flipView.setFlipConfig(adapter.layoutItemParams)
        flipView.adapter = adapter
        // Both outcomes go on to startMode. Only success sets hasRecord and replaces the voices.
        model.fetchUserVoices(unit.unitId, false, {
            hasRecord = true
            playBackController.voices.clear()
            playBackController.voices.addAll(it)
            startMode()
        }, { startMode() })
    }

    private fun startMode() {
        // A missing extra or any value other than 2 or 3 gives listen mode. Record mode builds a
        // new controller each time.
        when (intent.getIntExtra("mode", Source.Type.LISTEN.value)) {
            Source.Type.RECORD.value -> ReadRecordController(this).start()
            Source.Type.PLAY_BACK.value -> playBackController.start()
            else -> ListenModeController(this).start()
        }
    }

    /** The recordings to play back, each once, as the server listed them. */
    fun prepareVoices() {
        // Each voice loses its URL and local file, so the download fills them in again.
        playBackController.voices.forEach {
            it.absoluteUrl = null
            it.localFile = null
        }
    }

    /** The microphone is offered while the sentence of the page has no recording. */
    fun updateRecordState() {
        // Shown while the sentence has no recording, hidden once it has one.
        findViewById<LibRecordView>(R.id.phs_speak_microphone).run {
            if (currentSentence.recordVoice.isEmpty()) show() else hide()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after the base class's own teardown.
        player.release()
    }
}

/**
 * These file-level functions give the same access as the companion accessors.
 */
internal fun voiceList(activity: PictureParkReadRecordActivity): List<Picture> = activity.pictures

internal fun currentIndex(activity: PictureParkReadRecordActivity): Int = activity.position

internal fun playHelper(activity: PictureParkReadRecordActivity) = activity.flipState

internal fun player(activity: PictureParkReadRecordActivity): AVLifecycleManager = activity.getAvLifecycleManager()

internal fun audioOwner(activity: PictureParkReadRecordActivity): QueuedMediaPlayer = activity.player

internal fun logTag(activity: PictureParkReadRecordActivity): String = activity.logTag

/**
 * Keeps only sentence and voiceUrl for each voice, giving a JSON array such as
 * [{"sentence":"...","voiceUrl":"..."}]. An empty list gives [].
 */
internal fun voicesJson(voices: List<UserVoice>): String = Gson().toJson(voices.map { mapOf("sentence" to it.sentence, "voiceUrl" to it.voiceUrl) })
