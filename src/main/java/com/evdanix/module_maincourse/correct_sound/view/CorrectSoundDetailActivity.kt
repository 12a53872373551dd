/*
 * Runs one speech-correction lesson for a unit. It loads the unit's question groups through the
 * model, downloads each group's prompt sentence audio and short video, and lets the learner step
 * through the questions. On each question the learner hears the prompt, which repeats, can watch
 * the video, and can record audio here or record video in CorrectSoundVideoActivity. On submit,
 * the recorded paths are queued in mUpLoadCloudItems and uploaded to cloud storage one file at a
 * time, with fresh credentials for each file; the stored cloud keys are then merged per groupNum
 * into a JSON body posted through saveCorrectionClass. Nearly every view update reads
 * correctionClassGroupDtos at currentQuestion, and the upload chain carries its progress across
 * callbacks in mCurrentUploadIndex.
 */
package com.evdanix.module_maincourse.correct_sound.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.application.ServiceParams
import com.evdanix.module_library.bean.COSCredentialBean
import com.evdanix.module_library.config.StoragePaths
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.download.DownloadListener1Adapter
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.media.util.XorStringUtil
import com.evdanix.module_library.storage.PreferenceStoreCache
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.ExceptionUtil
import com.evdanix.module_library.utils.FileNameUtils
import com.evdanix.module_library.utils.FileUtils
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.RegexUtils
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.audio2.AudioRecorder
import com.evdanix.module_library.utils.audio2.SpeechAutoStopHelper
import com.evdanix.module_library.utils.cos.cosUploadFile
import com.evdanix.module_library.utils.cos.initCos
import com.evdanix.module_library.utils.extensions.delayFinish
import com.evdanix.module_library.utils.openMouthUtil.upLoadRecordOnDestroyActivity
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_library.widget.guideview.GuideViewManager
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.Unit.UnitSelect.role_info.UnitPlayMode
import com.evdanix.module_maincourse.Unit.UnitSelect.view.LearnPartnerController
import com.evdanix.module_maincourse.correct_sound.bean.CorrectSoundDetailBean
import com.evdanix.module_maincourse.correct_sound.bean.CorrectionClassGroupDto
import com.evdanix.module_maincourse.correct_sound.bean.UpServerItemData
import com.evdanix.module_maincourse.correct_sound.bean.UploadCloudFileBean
import com.evdanix.module_maincourse.correct_sound.event.CSEntranceFinish
import com.evdanix.module_maincourse.correct_sound.model.CorrectSoundDetailModel
import com.evdanix.module_maincourse.correct_sound.widget.CSCommitResultDialog
import com.evdanix.module_maincourse.correct_sound.widget.CSCommittingDialog
import com.evdanix.module_maincourse.correct_sound.widget.CommitConfirmDialog
import com.evdanix.module_maincourse.correct_sound.widget.CorrectSoundRecordAudioDialog
import com.evdanix.module_maincourse.kidsPlay.view.customView.KPLoadingDialog
import com.evdanix.module_maincourse.wordCard.widget.MyTypefaceTextView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import io.reactivex.functions.Consumer
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 描述：纠音 > 详情 > 详情
 */
class CorrectSoundDetailActivity : APresenter<CorrectSoundDetailModel>() {

    /**
     * Lazy initializer for a player: each invoke builds a new QueuedMediaPlayer, so the two fields
     * initialized from it get separate players, one for the prompt and one for the learner's
     * recording.
     */
    object LocalMediaPlayerProvider : (() -> QueuedMediaPlayer) {
        override fun invoke(): QueuedMediaPlayer {
            return QueuedMediaPlayer(null)
        }
    }

    /**
     * Function object that ends the current recording through stopRecordAudio, which also saves
     * the take and refreshes the buttons.
     */
    class PostCommitAction(
        private val activity: CorrectSoundDetailActivity
    ) : (() -> Unit) {
        override fun invoke() {
            activity.stopRecordAudio()
        }
    }

    /**
     * Runs when credentials for an upload cannot be fetched. Its retry reopens the committing
     * dialog and calls upLoadFileToCloud again, which resumes at mCurrentUploadIndex, so files
     * already uploaded are not sent again.
     */
    class CloudSignatureFailureAction(
        private val activity: CorrectSoundDetailActivity
    ) : (() -> Unit) {
        override fun invoke() {
            LogUtil.logWarn(activity.TAG, "upload 获取签名失败")
            activity.mCSCommittingDialog.dismiss()
            CSCommitResultDialog(activity, false, {
                activity.mCSCommittingDialog.show()
                activity.upLoadFileToCloud()
            }).show()
        }
    }

    /**
     * Uploads the one queued file at mCurrentUploadIndex with the credentials just received; its
     * success handler starts the next file, so the queue is walked strictly in order.
     */
    class CloudCredentialCallback(
        private val activity: CorrectSoundDetailActivity
    ) : ((COSCredentialBean) -> Unit) {
        override fun invoke(credential: COSCredentialBean) {
            LogUtil.logWarn(activity.TAG, "upload 获取签名成功")
            val bucket = credential.bucketName
            val item = activity.mUpLoadCloudItems[activity.mCurrentUploadIndex]
            val localFilePath = item.localFilePath
            val file = File(localFilePath)
            // The local name is split on dots, and the first piece is taken as the base and the
            // second as the extension; for example, "1230.wav" becomes "1230" and "wav", giving
            // uploadPrefix + "1230_0.wav" for a regular course.
            val nameSplit = file.name.split(".")
            val fileName = nameSplit[0]
            val fileType = nameSplit[1]
            // 云端文件名以 _1 / _0 标记是否为体验课
            val cloudFilePath = credential.uploadPrefix + fileName + "_" + (if (activity.isExperienceCourse) "1" else "0") + "." + fileType
            val putObjectRequest = PutObjectRequest(
                bucket,
                cloudFilePath,
                localFilePath
            )

            // The first three lambdas handle success, failure and timeout, and the last argument
            // is a timeout value passed to cosUploadFile.
            cosUploadFile(activity,
                initCos(credential),
                putObjectRequest,
                { _, _ ->
                    activity.mHandler.post {
                        LogUtil.logInfo(activity.TAG, "upload 上传文件到腾讯云成功 $localFilePath")
                        // The cloud key is stored back on the queued item; upLoadDataToServer
                        // later reads it as originFilePath.
                        item.originFilePath = cloudFilePath
                        activity.mCurrentUploadIndex = activity.mCurrentUploadIndex + 1
                        // With two queued items, the index goes from 0 to 1, the second file is
                        // uploaded, then the index reaches 2, equal to the size, and the JSON
                        // submission starts.
                        if (activity.mCurrentUploadIndex < activity.mUpLoadCloudItems.size) {
                            activity.upLoadFileToCloud()
                        } else {
                            activity.upLoadDataToServer(activity.isExperienceCourse)
                        }
                    }
                },
                { _, clientException, serviceException ->
                    LogUtil.logInfo(activity.TAG, "upload 上传文件到腾讯云失败")
                    // Both exception objects from the failure callback are handed to the reporter.
                    ExceptionUtil.report(clientException)
                    ExceptionUtil.report(serviceException)
                    // 回到UI线程
                    activity.mHandler.post {
                        activity.mCSCommittingDialog.dismiss()
                        CSCommitResultDialog(activity, false, {
                            activity.mCSCommittingDialog.show()
                            activity.upLoadFileToCloud()
                        }).show()
                    }
                },
                {
                    // A timeout closes the activity instead of offering a retry.
                    ToastUtils.showLong(activity, "上传文件超时")
                    activity.finish()
                    ExceptionUtil.report(Exception("time out upload file ${Build.BRAND} ${Build.MODEL}"))
                },
                60L
            )
        }
    }

    /**
     * Subclassing TypeToken captures the full generic type List<UpServerItemData>, so Gson's
     * toJsonTree serializes each element with its declared class.
     */
    class UpServerItemListToken : TypeToken<List<UpServerItemData>>()

    /**
     * A retry resends only the JSON body; the cloud keys stored on mUpLoadCloudItems are reused,
     * so no file is uploaded again.
     */
    class ServerUploadFailureAction(private val activity: CorrectSoundDetailActivity, private val isExperienceClass: Boolean) : (() -> Unit) {
        override fun invoke() {
            LogUtil.logInfo(activity.TAG, "upload 上传数据到服务器失败")
            activity.mCSCommittingDialog.dismiss()
            CSCommitResultDialog(activity, false, {
                activity.mCSCommittingDialog.show()
                activity.upLoadDataToServer(isExperienceClass)
            }).show()
        }
    }


    /**
     * Tells the APresenter base which model class to create and which root layout to inflate.
     */
    override fun setModel(): DoAttach<CorrectSoundDetailModel> {
        return object : DoAttach<CorrectSoundDetailModel> {
            override fun getModelClass(): Class<out CorrectSoundDetailModel> = CorrectSoundDetailModel::class.java
            override fun getRootLayoutId(): Int = R.layout.mc_activity_correct_sound_detail
        }
    }


    /**
     * Handler used to replay the prompt sentence 3000 ms after each playback completes; see
     * startCyclePromptMedia.
     */
    private val repeatPlayAudioTask by lazy { RepeatPlayAudioTask() }
    private val guideManager by lazy { GuideViewManager(this) }
    private val mPromptMediaPlayHelper by lazy(LocalMediaPlayerProvider)
    private val mKpLoadingDialog by lazy { KPLoadingDialog(this).apply { setAnimationAble(false) } }
    /**
     * Built lazily by SpeechHelperProvider from this activity; the recorder below feeds it every
     * volume reading.
     */
    private val mAutoStopHelper by lazy(SpeechHelperProvider(this))
    /**
     * Each volume value reported while recording is passed to mAutoStopHelper.autoStop, which ties
     * the recorder's level readings to the helper.
     */
    private val mAudioRecorder by lazy {
        AudioRecorder().apply {
            setVolumeListener(object : AudioRecorder.VolumeListener {
                override fun voice(volume: Int) {
                    mAutoStopHelper.autoStop(volume)
                }
            })
        }
    }
    private val mAudioPlayHelper by lazy(LocalMediaPlayerProvider)
    /**
     * Assigned only at the end of doCreate; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCSCommittingDialog: CSCommittingDialog
    /**
     * Counts prompt downloads that ended with COMPLETED; when it reaches the task count, the
     * loading dialog closes.
     */
    private var finishedDownloadTask = 0
    /**
     * True only between startRecordAudio and stopRecordAudio or releaseAudioResourceAndTemp;
     * onStop reads it to discard an active take.
     */
    internal var isRecordingAudio = false
    internal var audioDialog: CorrectSoundRecordAudioDialog? = null
    /**
     * Sized to the group count; a slot stays null when neither stored URL decodes to a valid URL.
     */
    private var tencentVideoTasks: Array<DownloadTask?>? = null
    /**
     * Zero-based index into correctionClassGroupDtos used by almost every view and path helper.
     */
    private var currentQuestion = 0
    private var correctSoundDetailBean: CorrectSoundDetailBean? = null
    /**
     * Upload cursor into mUpLoadCloudItems; submit and the re-record reset set it back to 0.
     */
    private var mCurrentUploadIndex = 0
    internal var isExperienceCourse = false
    /**
     * Read from preferences with a default of true, so the guide appears until its dismissal
     * stores false.
     */
    private var isFirstStartThis = false
    private var mUpLoadCloudItems: MutableList<UploadCloudFileBean> =
        ArrayList() //待上传的item，如果音视频都录了，则会有2个item，音频在前
    /**
     * Stays -1 when the launching intent lacks the extra; passed on to LearnPartnerController
     * after a successful submit.
     */
    private var mLevelId = -1
    private var mUnitId = -1
    /**
     * Which video source playVideoView tries next; showing any question resets it to TENCENT.
     */
    private var currentVideoViewUrl: VideoUrlState = VideoUrlState.TENCENT

    /**
     * initData starts the model request and the loading dialog before the click listeners and the
     * committing dialog are set up.
     */
    override fun doCreate() {
        ignoreEyeProtection(true)
        initView()
        initData()
        setOnClickListener(
            this,
            R.id.content_image,
            R.id.record_video_again,
            R.id.play_record_video,
            R.id.play_record_voice,
            R.id.record_audio_again,
            R.id.back,
            R.id.next_topic_view,
            R.id.last_topic_view,
            R.id.submit_view,
            R.id.voice_play
        )
        mCSCommittingDialog = CSCommittingDialog(this)
    }

    private fun initView() {
        // Both replay buttons start disabled until a recording exists for the shown question.
        findViewById<MyTypefaceTextView>(R.id.play_record_voice).isEnabled = false
        findViewById<MyTypefaceTextView>(R.id.play_record_video).isEnabled = false
        findViewById<StarKidsConstraintLayout>(R.id.player_frame).addFilterViews(
            *arrayOf<View>(
                findViewById<FeedbackImageView>(R.id.voice_play)
            )
        )
        // The player is configured once here; later, each question only calls playUrl, stop or
        // pause on it.
        initVideoStatus()
    }

    private fun initVideoStatus() {
        findViewById<PlayerControllerUI>(R.id.content_video).setPlayerParam(
            PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setCollectable(false)
                .setShowProgress(false)
                .setSourceType(-1)
                .setShowBottomBar(false)
                .setTitle(null)
                .setShowBackButton(false)
                .setStateAdapter(object : OnStatePlayerAdapter() {
                    // This runs for both values of isFullScreen: the inline player is hidden, the
                    // question image is shown again and the prompt resumes.
                    override fun onFullScreenChanged(isFullScreen: Boolean) {
                        findViewById<PlayerControllerUI>(R.id.content_video).visibility =
                            View.GONE
                        findViewById<AppCompatImageView>(R.id.content_image).visibility =
                            View.VISIBLE
                        findViewById<PlayerControllerUI>(R.id.content_video).setBackgroundColor(
                            Color.WHITE
                        )
                        resumePromptMedia()
                        super.onFullScreenChanged(isFullScreen)
                    }

                    override fun onError(e: Exception?) {
                        super.onError(e)
                        // Video source fallback runs TENCENT, then WANGYI, then NONE. Once NONE is
                        // reached, playVideoView returns early until another question is shown,
                        // which sets the state back to TENCENT.
                        when (currentVideoViewUrl) {
                            VideoUrlState.TENCENT -> {
                                currentVideoViewUrl = VideoUrlState.WANGYI
                                // The fallback source comes from the current question and is
                                // decoded with XorStringUtil before playing, like every stored
                                // video URL.
                                val wangyiUrl =
                                    correctSoundDetailBean?.correctionClassGroupDtos?.get(
                                        currentQuestion
                                    )?.wangyiUrl
                                findViewById<PlayerControllerUI>(R.id.content_video).playUrl(
                                    "CorrectSoundDetailActivity",
                                    XorStringUtil.xorString(wangyiUrl)
                                )
                            }
                            VideoUrlState.WANGYI -> {
                                currentVideoViewUrl = VideoUrlState.NONE
                                stopVideoView()
                            }
                            VideoUrlState.NONE -> {
                                stopVideoView()
                            }
                        }
                    }
                })
                .build()
        )
    }

    private fun initData() {
        // The flag defaults to true, so a missing key counts as a first start and shows the guide.
        isFirstStartThis =
            PreferenceStoreCache.get("share_app_data").getBoolean("CsGuideFlag", true)
        mKpLoadingDialog.show()
        mKpLoadingDialog.startLottie()
        mKpLoadingDialog.setBgSrc(R.mipmap.mc_correct_sound_entrance_bg)
        // Placeholder close action for the loading dialog; downloadSentences replaces it with one
        // that also cancels the downloads.
        mKpLoadingDialog.setCallBack { finish() }
        // The guide waits for the loading dialog to close so the two overlays never stack.
        mKpLoadingDialog.addOnDismissListener(object : BaseDialogView.DismissListener {
            override fun onDismiss(view: BaseDialogView) {
                if (isFirstStartThis) {
                    initGuideView()
                }
            }
        })
        mLevelId = intent.getIntExtra(LEVEL_ID, -1)
        mUnitId = intent.getIntExtra(UNIT_ID, -1)
        isExperienceCourse = intent.getBooleanExtra(IS_EXPERIENCE_COURSE, false)
        // A null result or an empty group list shows a no-data toast and closes the screen.
        this.model.getCorrectionClass(mUnitId, isExperienceCourse) {
            if (it == null || it.correctionClassGroupDtos.isEmpty()) {
                ToastUtils.showLong(this, getString(R.string.lib_no_data))
                finish()
            } else {
                // Downloads start before the bean is stored, but the bean must be set before
                // showing question 0, because showSpecifiedQuestionImageAndText finishes the
                // activity when the bean is null.
                downloadSentences(it)
                downloadTencentVideo(it)
                correctSoundDetailBean = it
                showSpecifiedQuestionImageAndText(0)
                showNextButtonOrCommitButton(currentQuestion)
            }
        }
    }

    private fun initGuideView() {
        // Guard against building the highlight layers a second time while the guide is already on
        // screen.
        if (guideManager.isShowing) return
        guideManager.setContentView(findViewById<StarKidsConstraintLayout>(R.id.cs_view_group))
        guideManager.addHighLightView(
            findViewById<FeedbackImageView>(R.id.voice_play),
            findViewById<TypefaceTextView>(R.id.guide_voice_play_text)
        )
        guideManager.addHighLightView(
            findViewById<AppCompatImageView>(R.id.guide_video_play),
            findViewById<TypefaceTextView>(R.id.guide_video_play_text)
        )
        guideManager.addHighLightView(
            findViewById<MyTypefaceTextView>(R.id.record_audio_again),
            findViewById<TypefaceTextView>(R.id.guide_play_record_voice)
        )
        // The step callback receives a step index: 1 reveals the guide_video_play image and 2
        // hides it again. Dismissing the guide starts the prompt and saves the flag so the guide
        // is not shown next time.
        guideManager.addListener(clickListener = {
            when (it) {
                1 -> findViewById<AppCompatImageView>(R.id.guide_video_play).visibility =
                    View.VISIBLE
                2 -> findViewById<AppCompatImageView>(R.id.guide_video_play).visibility =
                    View.GONE
            }
        }, dismissListener = {
            playCurrentAudio()
            PreferenceStoreCache.get("share_app_data").put("CsGuideFlag", false).apply()
        })
        guideManager.showLayer()
    }

    /**
     * The cache name comes from the URL's file name, so the same URL always maps to the same file;
     * playCurrentAudio relies on this to find the downloaded prompt.
     */
    private fun getSentenceFile(audioRelativeUrl: String) =
        File(StoragePaths.kidWordsDir, FileNameUtils.getFileNameFromUrl(audioRelativeUrl))

    /**
     * Same naming rule for videos; playVideoView checks whether this file exists before streaming.
     */
    private fun getShortVideoFile(videoRelativeUrl: String) =
        File(StoragePaths.kidShortVideoDir, FileNameUtils.getFileNameFromUrl(videoRelativeUrl))

    private fun downloadSentences(bean: CorrectSoundDetailBean) {
        // One task per group, in list order, each saving the group's audio into kidWordsDir.
        val fileArray = Array(bean.correctionClassGroupDtos.size) {
            val audio = bean.correctionClassGroupDtos[it].audio
            DownloadTask.Builder(ServiceParams.joinUrl(audio), getSentenceFile(audio)).build()
        }
        // From now on, closing the loading dialog cancels every prompt download before finishing.
        mKpLoadingDialog.setCallBack {
            DownloadTask.cancel(fileArray)
            finish()
        }
        DownloadTask.enqueue(fileArray, object : DownloadListener1Adapter() {
            override fun taskEnd(
                task: DownloadTask,
                cause: EndCause,
                e: Exception?,
                model: Listener1Assist.Listener1Model
            ) {
                super.taskEnd(task, cause, e, model)
                // Only COMPLETED counts toward the total; any other end cause shows a
                // download-failure toast, reports the error and closes the screen. With five
                // groups, the dialog closes on the fifth completion.
                if (cause == EndCause.COMPLETED) {
                    finishedDownloadTask++
                    if (finishedDownloadTask >= fileArray.size) {
                        mKpLoadingDialog.dismiss()
                        // On a first start the prompt is not played here, because the guide's
                        // dismiss listener plays it later.
                        if (!isFirstStartThis) {
                            playCurrentAudio()
                        }
                    }
                } else {
                    ToastUtils.showLong(this@CorrectSoundDetailActivity, getString(R.string.mc_file_download_fail))
                    finish()
                    ExceptionUtil.report(Exception("纠音课 下载音频错误", e))
                    finish()
                }
            }
        })

    }

    private fun downloadTencentVideo(bean: CorrectSoundDetailBean) {
        tencentVideoTasks = arrayOfNulls(bean.correctionClassGroupDtos.size)

        bean.correctionClassGroupDtos.forEachIndexed { index, item ->
            var url = ""
            // Prefers the TENCENT URL, falls back to the WANGYI one, and skips the group when
            // neither decodes to a valid URL.
            if (RegexUtils.isUrl(XorStringUtil.xorString(item.tencentUrl))) {
                url = XorStringUtil.xorString(item.tencentUrl)
            } else if (RegexUtils.isUrl(XorStringUtil.xorString(item.wangyiUrl))) {
                url = XorStringUtil.xorString(item.wangyiUrl)
            } else {
                return@forEachIndexed
            }
            val task =
                DownloadTask.Builder(url, getShortVideoFile(url)).build()
            tencentVideoTasks!![index] = task
        }
        // The listener is the plain adapter, so finished or failed video downloads are not
        // tracked; playVideoView streams the URL when no cached file exists.
        DownloadTask.enqueue(tencentVideoTasks, DownloadListener1Adapter())
    }

    private fun playVideoView() {
        // Returns with no loaded data, while the player is already playing, or once both video
        // sources have failed.
        val url =
            correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion) ?: return
        if (findViewById<PlayerControllerUI>(R.id.content_video).isPlaying || currentVideoViewUrl == VideoUrlState.NONE)
            return
        val xorUrl = when (currentVideoViewUrl) {
            VideoUrlState.TENCENT -> {
                XorStringUtil.xorString(url.tencentUrl)
            }
            VideoUrlState.WANGYI -> {
                XorStringUtil.xorString(url.wangyiUrl)
            }
            else -> {
                return
            }
        }
        // Marks the question's video as played before it starts.
        url.playedVideo = true
        pausePromptMedia()
        findViewById<PlayerControllerUI>(R.id.content_video).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.content_image).visibility = View.GONE
        val file = getShortVideoFile(xorUrl)
        // A cached download is preferred; otherwise the decoded URL is streamed.
        if (file.exists()) {
            findViewById<PlayerControllerUI>(R.id.content_video).playUrl(
                "CorrectSoundDetailActivity",
                file.absolutePath
            )
        } else {
            findViewById<PlayerControllerUI>(R.id.content_video).playUrl(
                "CorrectSoundDetailActivity",
                xorUrl
            )
        }
        // playUrl is followed at once by pause(), so the player is left loaded and paused.
        findViewById<PlayerControllerUI>(R.id.content_video).pause()
    }

    /**
     * Shows the image again and stops the player; most buttons call this first so that video and
     * other audio never play together.
     */
    private fun stopVideoView() {
        findViewById<AppCompatImageView>(R.id.content_image).visibility = View.VISIBLE
        findViewById<PlayerControllerUI>(R.id.content_video).setBackgroundColor(Color.WHITE)
        findViewById<PlayerControllerUI>(R.id.content_video).visibility = View.GONE
        findViewById<PlayerControllerUI>(R.id.content_video).stop()
    }

    override fun onClick(v: View?) {
        // checkClickAccess can reject the click before any handling runs.
        if (!checkClickAccess()) return
        super.onClick(v)
        when (v?.id) {
            R.id.voice_play -> {
                // resumePromptMedia is called with clickVoiceBtn true, so the prompt also plays on
                // questions that don't replay on their own.
                stopVideoView()
                resumePromptMedia(true)
            }
            R.id.content_image -> playVideoView()
            // The Boolean result from obtainPermission decides whether the recorder opens. The
            // recording target is passed as VIDEO_PATH, and the result returns through
            // onActivityResult with RECORD_VIDEO_REQUEST_CODE.
            R.id.record_video_again -> obtainPermission(
                Consumer<Boolean> { granted ->
                    if (granted) {
                        val intent =
                            Intent(this@CorrectSoundDetailActivity, CorrectSoundVideoActivity::class.java)
                        intent.putExtra("VIDEO_PATH", getVideoSavePath(currentQuestion))
                        startActivityForResult(intent, RECORD_VIDEO_REQUEST_CODE)
                    }
                },
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            R.id.play_record_video -> obtainPermission(
                Consumer<Boolean> { granted ->
                    if (granted) {
                        CorrectSoundLookVideoActivity.skipToPlayLocal(
                            this,
                            getVideoSavePath(currentQuestion)
                        )
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            R.id.play_record_voice -> {
                stopVideoView()
                // Closing the playback dialog stops the recording and brings the prompt back.
                audioDialog = CorrectSoundRecordAudioDialog(
                    this,
                    CorrectSoundRecordAudioDialog.AudioDialogStatus.PLAYING
                ).apply {
                    bindClick(onClose = {
                        mAudioPlayHelper.stop()
                        resumePromptMedia()
                    })
                }
                pausePromptMedia()
                audioDialog?.show()
                // Looping is switched on once playback starts, so the take repeats until the
                // dialog is closed.
                mAudioPlayHelper.setListener(object : QueuedMediaPlayer.PlaybackListener {
                    override fun onPlaybackStart() {
                        mAudioPlayHelper.setLooping(true)
                    }

                    override fun onCompletion() {
                    }
                })
                mAudioPlayHelper.playPath(getAudioSavePath(currentQuestion))
            }
            R.id.record_audio_again -> {
                stopVideoView()
                // Recording starts only after the permission callback reports true; the prompt is
                // paused first so it does not play during the take.
                obtainPermission(
                    Consumer<Boolean> { granted ->
                        if (granted) {
                            audioDialog = CorrectSoundRecordAudioDialog(
                                this,
                                CorrectSoundRecordAudioDialog.AudioDialogStatus.RECORDING
                            )
                            pausePromptMedia()
                            audioDialog?.show()
                            startRecordAudio()
                        }
                    },
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            R.id.back -> finish()
            R.id.next_topic_view -> {
                stopVideoView()
                // With no data the limit is 0; with four groups the limit is 3, so Next does
                // nothing on the last question.
                val maxQuestion = correctSoundDetailBean?.correctionClassGroupDtos?.size?.minus(1) ?: 0
                if (currentQuestion >= maxQuestion) return
                currentQuestion++
                showSpecifiedQuestionImageAndText(currentQuestion)
                showSpecifiedQuestionButtonState(currentQuestion)
                showNextButtonOrCommitButton(currentQuestion)
                playCurrentAudio()
            }
            R.id.last_topic_view -> {
                stopVideoView()
                // Next is shown and Submit hidden before the bounds check, so this happens even on
                // the first question.
                findViewById<MyTypefaceTextView>(R.id.next_topic_view).visibility = View.VISIBLE
                findViewById<MyTypefaceTextView>(R.id.submit_view).visibility = View.INVISIBLE
                if (currentQuestion <= 0) return
                currentQuestion--
                showSpecifiedQuestionImageAndText(currentQuestion)
                showSpecifiedQuestionButtonState(currentQuestion)
                showNextButtonOrCommitButton(currentQuestion)
                playCurrentAudio()
            }
            R.id.submit_view -> {
                //如果之前已经提交过
                correctSoundDetailBean?.apply {
                    // A submission already under correction, or one that has reached three
                    // submissions, is refused with a toast and nothing is uploaded.
                    if (isCorrect == 1) {
                        ToastUtils.showLong(this@CorrectSoundDetailActivity, getString(R.string.mc_is_correcting))
                        return
                    }
                    if (submitNum >= 3) {
                        ToastUtils.showLong(
                            this@CorrectSoundDetailActivity,
                            getString(R.string.mc_submited_twice)
                        )
                        return
                    }
                }
                val dialog =
                    CommitConfirmDialog(this, { //重新录制
                        // The first dialog action starts the lesson over: it clears every stored
                        // path, deletes both recording folders and the upload queue, and returns
                        // to question 0.
                        currentQuestion = 0
                        correctSoundDetailBean?.correctionClassGroupDtos?.forEach {
                            it.audioFilePath = ""
                            it.videoFilePath = ""
                            it.playedVideo = false
                        }
                        clearTempFile()
                        mCurrentUploadIndex = 0
                        mUpLoadCloudItems.clear()
                        showSpecifiedQuestionImageAndText(currentQuestion)
                        showSpecifiedQuestionButtonState(currentQuestion)
                        showNextButtonOrCommitButton(currentQuestion)
                        playCurrentAudio()
                    }, {
                        // The second action shows the committing dialog and starts the upload
                        // chain.
                        mCSCommittingDialog.show()
                        submit()
                    })
                pausePromptMedia()
                dialog.show()
            }
        }
    }

    private fun showSpecifiedQuestionImageAndText(questionNum: Int) {
        // Without data the screen closes instead of indexing into a missing list.
        if (correctSoundDetailBean == null || correctSoundDetailBean?.correctionClassGroupDtos == null) {
            finish()
            return
        }
        GlideUtil.loadImage(
            this,
            findViewById<AppCompatImageView>(R.id.content_image),
            correctSoundDetailBean?.correctionClassGroupDtos?.get(questionNum)?.image
        )
        findViewById<TypefaceTextView>(R.id.sentence_text_view).text =
            correctSoundDetailBean?.correctionClassGroupDtos?.get(questionNum)?.word
        currentQuestion = questionNum
        // Each shown question restarts the video fallback from its first source.
        currentVideoViewUrl = VideoUrlState.TENCENT
    }

    /**
     * 当前题目,是否录了视频或者音频
     */
    private fun showSpecifiedQuestionButtonState(questionNum: Int) {
        // Video state is read from the file on disk, while audio state comes from the file named
        // by the stored audioFilePath; together they set the enabled flags and the labels of the
        // record buttons.
        if (correctSoundDetailBean == null || correctSoundDetailBean?.correctionClassGroupDtos == null) {
            finish()
            return
        }
        currentQuestion = questionNum
        if (File(getVideoSavePath(currentQuestion)).exists()) {
            findViewById<MyTypefaceTextView>(R.id.play_record_video).isEnabled = true
            findViewById<MyTypefaceTextView>(R.id.record_video_again).text =
                getString(R.string.mc_record_video_again)
        } else {
            findViewById<MyTypefaceTextView>(R.id.play_record_video).isEnabled = false
            findViewById<MyTypefaceTextView>(R.id.record_video_again).text = getString(R.string.mc_record_video)

        }
        if (File(getAudioSavePath(currentQuestion)).exists()) {
            findViewById<MyTypefaceTextView>(R.id.play_record_voice).isEnabled = true
            findViewById<MyTypefaceTextView>(R.id.record_audio_again).text = getString(R.string.mc_record_audio_again)
        } else {
            findViewById<MyTypefaceTextView>(R.id.play_record_voice).isEnabled = false
            findViewById<MyTypefaceTextView>(R.id.record_audio_again).text = getString(R.string.mc_record_audio)
        }
    }

    private fun showNextButtonOrCommitButton(questionNum: Int) {
        // Every caller passes currentQuestion, so questionNum and currentQuestion agree here.
        // Previous is hidden on question 0. Next and Submit both stay hidden until the question
        // has a recording, and Submit replaces Next only on the last question. With five groups
        // and a take on index 4, Submit is shown and the progress text gets 5 and 5.
        findViewById<FeedbackImageView>(R.id.last_topic_view).visibility =
            if (currentQuestion == 0) View.INVISIBLE else View.VISIBLE
        if (hasAudioOrVideo(questionNum)) {
            if (correctSoundDetailBean?.correctionClassGroupDtos != null &&
                questionNum == correctSoundDetailBean!!.correctionClassGroupDtos.size - 1
            ) {
                findViewById<MyTypefaceTextView>(R.id.submit_view).visibility = View.VISIBLE
                findViewById<MyTypefaceTextView>(R.id.next_topic_view).visibility = View.INVISIBLE
            } else {
                findViewById<MyTypefaceTextView>(R.id.submit_view).visibility = View.INVISIBLE
                findViewById<MyTypefaceTextView>(R.id.next_topic_view).visibility = View.VISIBLE
            }
        } else {
            findViewById<MyTypefaceTextView>(R.id.submit_view).visibility = View.INVISIBLE
            findViewById<MyTypefaceTextView>(R.id.next_topic_view).visibility = View.INVISIBLE
        }
        findViewById<TypefaceTextView>(R.id.progress_text_view).text = getString(
            R.string.mc_cs_progress,
            currentQuestion + 1,
            correctSoundDetailBean?.correctionClassGroupDtos?.size
        )
    }

    /**
     * Audio counts once a path has been stored, which stopRecordAudio does only after copying a
     * take; video counts when its file exists.
     */
    private fun hasAudioOrVideo(questionNum: Int) = getAudioSavePath(questionNum).isNotEmpty()
            || File(getVideoSavePath(questionNum)).exists()

    internal fun startRecordAudio() {
        isRecordingAudio = true
        // The auto-stop helper is prepared before the recorder starts, so the first volume
        // callbacks reach a ready helper.
        mAutoStopHelper.prepare()
        mAudioRecorder.startRecording(StoragePaths.kidAudioDir, "temp")
    }

    internal fun stopRecordAudio() {
        mAutoStopHelper.cancel()
        isRecordingAudio = false
        mAudioRecorder.stop()
        // Playback stays enabled if either a new take or an earlier saved take exists.
        findViewById<MyTypefaceTextView>(R.id.play_record_voice).isEnabled =
            mAudioRecorder.wavFile.exists() || File(getAudioSavePath(currentQuestion)).exists()
        if (mAudioRecorder.wavFile.exists()) {
            // The saved name is id, groupNum and submitNum joined as text plus ".wav"; for
            // example, id 12, group 3 and submit 0 give "1230.wav". The temp WAV is copied over
            // any earlier take and then deleted.
            val file =
                File(
                    StoragePaths.kidAudioDir + File.separator + correctSoundDetailBean?.id +
                            correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion)?.groupNum + correctSoundDetailBean?.submitNum + ".wav"
                )
            mAudioRecorder.wavFile.copyTo(file, overwrite = true)
            mAudioRecorder.wavFile.delete()

            correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion)?.audioFilePath =
                file.absolutePath
            findViewById<MyTypefaceTextView>(R.id.play_record_voice).isEnabled = true
            findViewById<MyTypefaceTextView>(R.id.record_audio_again).text =
                getString(R.string.mc_record_audio_again)
        }
        // The dialog always closes and the nav buttons refresh, even when no WAV file was
        // produced.
        audioDialog?.dismiss()
        audioDialog = null
        showNextButtonOrCommitButton(currentQuestion)
    }

    internal fun releaseAudioResourceAndTemp() {
        isRecordingAudio = false
        // cancel rather than stop, and no copy, so an interrupted take is dropped and no stored
        // path changes.
        mAudioRecorder.cancel()
        mAutoStopHelper.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the learner's recording if it was paused, and resumes the prompt only when no
        // audio dialog is on screen.
        if (mAudioPlayHelper.isPaused) mAudioPlayHelper.start()
        if (audioDialog != null && audioDialog!!.isShown) {

        } else {
            resumePromptMedia()
        }
    }

    override fun onPause() {
        super.onPause()
        // Video and prompt both stop when the screen leaves the foreground.
        stopVideoView()
        pausePromptMedia()
    }

    override fun onStop() {
        super.onStop()
        // An active take is discarded and its dialog closed; a playing recording is only paused,
        // so onResume can continue it.
        if (isRecordingAudio) {
            releaseAudioResourceAndTemp()
            audioDialog?.dismiss()
        }
        if (mAudioPlayHelper.isPlaying) {
            mAudioPlayHelper.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAudioPlayHelper.release()
        mAudioRecorder.release()
        findViewById<PlayerControllerUI>(R.id.content_video).release()
        // Pending video downloads are cancelled, and removing the handler callbacks drops upload
        // continuations that are still queued.
        tencentVideoTasks?.let { DownloadTask.cancel(it) }
        mHandler.removeCallbacksAndMessages(null)
        mPromptMediaPlayHelper.release()
        // upLoadRecordOnDestroyActivity runs before clearTempFile, which then deletes every
        // recording folder.
        upLoadRecordOnDestroyActivity(this)
        clearTempFile()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the video recorder counts, and the path is stored only if
        // the file really exists.
        if (requestCode == RECORD_VIDEO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showNextButtonOrCommitButton(currentQuestion)
            if (File(getVideoSavePath(currentQuestion)).exists()) {
                findViewById<MyTypefaceTextView>(R.id.play_record_video).isEnabled =
                    File(getVideoSavePath(currentQuestion)).exists()
                correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion)?.videoFilePath =
                    getVideoSavePath(currentQuestion)
            }
        }
    }

    /**
     * Uses the same id + groupNum + submitNum naming as the audio takes, placed in kidVideoDir
     * with ".mp4", so each new submission round gets different file names.
     */
    private fun getVideoSavePath(questionNum: Int) =
        StoragePaths.kidVideoDir + File.separator +
                correctSoundDetailBean?.id +
                correctSoundDetailBean?.correctionClassGroupDtos?.get(questionNum)?.groupNum +
                correctSoundDetailBean?.submitNum +
                ".mp4"

    /**
     * Returns the path stored by stopRecordAudio, or "" when there is no data or no take.
     */
    private fun getAudioSavePath(questionNum: Int) =
        correctSoundDetailBean?.correctionClassGroupDtos?.get(questionNum)?.audioFilePath ?: ""

    /**
     * Video sources in the order they are tried; NONE means both have failed for the shown
     * question.
     */
    private sealed class VideoUrlState {
        object TENCENT : VideoUrlState()
        object WANGYI : VideoUrlState()
        object NONE : VideoUrlState()
    }

    ////CallBack Start/////////////////////////////////////////////////////////////////////////////
    private inner class RepeatPlayAudioTask : Handler() {
        /**
         * Handler() attaches to the looper of the thread that first reads the lazy field. The
         * replay runs only while lifeCircleStatus.status is lower than the PAUSED status value.
         */
        override fun handleMessage(msg: Message?) {
            msg?.also {
                if (lifeCircleStatus.status < APresenter.LifeCycleStatus.PAUSED.status)
                    resumePromptMedia()
            }
        }
    }
    ////CallBack End/////////////////////////////////////////////////////////////////////////////

    private fun clearTempFile() {
        // Deletes both folders completely, including the temp recording and every saved take for
        // all questions.
        FileUtils.deletePath(StoragePaths.kidAudioDir)
        FileUtils.deletePath(StoragePaths.kidVideoDir)
    }

    private fun submit() {
        val dto: List<CorrectionClassGroupDto>? = correctSoundDetailBean?.correctionClassGroupDtos
        mUpLoadCloudItems.clear()
        mCurrentUploadIndex = 0
        // For each group the audio item is queued before the video item; for example, group 1 with
        // audio and video plus group 2 with audio only gives three items.
        dto?.forEach {
            if (!TextUtils.isEmpty(it.audioFilePath)) mUpLoadCloudItems.add(
                UploadCloudFileBean(
                    it.groupNum, it.word, true,
                    it.audioFilePath ?: ""
                )
            )
            if (!TextUtils.isEmpty(it.videoFilePath)) mUpLoadCloudItems.add(
                UploadCloudFileBean(
                    it.groupNum, it.word, false,
                    it.videoFilePath ?: ""
                )
            )
        }
        upLoadFileToCloud()
    }

    //逐个上传录制的文件，全部完成后提交数据到服务器
    internal fun upLoadFileToCloud() {
        // Credentials are requested anew for each file, keyed by the lesson id; with no loaded
        // bean nothing happens.
        correctSoundDetailBean?.also { bean ->
            model.getCOSCredentials(bean.id, CloudCredentialCallback(this), CloudSignatureFailureAction(this))
        }
    }

    internal fun upLoadDataToServer(isExperienceClass: Boolean) {
        val upLoadItemBeans: MutableList<UpServerItemData> = mutableListOf()
        // Items are merged by groupNum: (g1 audio), (g1 video) and (g2 audio) become two entries,
        // g1 with babySound and babyVideo and g2 with babySound only.
        for (item in mUpLoadCloudItems) {
            val serverItemBean = UpServerItemData(item.groupNum, item.word)
            var isContained = false
            upLoadItemBeans.forEach {
                if (it.groupNum == serverItemBean.groupNum) {
                    if (item.isAudio) {
                        it.babySound = item.originFilePath
                    } else {
                        it.babyVideo = item.originFilePath
                    }
                    isContained = true
                }
            }
            if (!isContained) {
                if (item.isAudio) {
                    serverItemBean.babySound = item.originFilePath
                } else {
                    serverItemBean.babyVideo = item.originFilePath
                }
                upLoadItemBeans.add(serverItemBean)
            }
        }

        // The body carries the experience flag as 1 or 0, the lesson and unit ids, and the merged
        // group list.
        val upServerAllDataJson = JsonObject()
        val correctionClassGroups: JsonElement = Gson().toJsonTree(
            upLoadItemBeans, UpServerItemListToken().type
        )
        upServerAllDataJson.addProperty("isExperienceClass", if (isExperienceClass) 1 else 0)
        upServerAllDataJson.addProperty("correctionClassId", correctSoundDetailBean?.id)
        upServerAllDataJson.addProperty("unitId", correctSoundDetailBean?.unitId)
        upServerAllDataJson.add("correctionClassGroups", correctionClassGroups)
        val upServerAllDataString = upServerAllDataJson.toString()
        LogUtil.logTaggedDebug("${TAG}upLoad 上传数据", upServerAllDataString)
        val requestBody = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            upServerAllDataString
        )
        // On success the learning-partner position is updated for this level and unit in
        // CORRECT_SOUND mode before the success dialog appears.
        model?.saveCorrectionClass(
            requestBody,
            {
                LogUtil.logInfo(TAG, "上传数据到服务器成功")
                LearnPartnerController.notifyRoleLocationChanged(mLevelId, mUnitId, UnitPlayMode.CORRECT_SOUND)
                showSuccessDialog()
            },
            ServerUploadFailureAction(this, isExperienceClass)
        )
    }

    private fun showSuccessDialog() {
        mCSCommittingDialog.dismiss()
        // Confirming posts CSEntranceFinish on RxBus so other screens can react, then closes this
        // one with delayFinish.
        CSCommitResultDialog(this, true) {
            RxBus.getInstance().post(CSEntranceFinish())
            delayFinish()
        }.show()
    }

    private fun playCurrentAudio() {
        // Nothing plays while the loading dialog is shown; the download-complete handler or the
        // guide dismissal calls this again afterwards.
        if(mKpLoadingDialog.isShown) return

        val curQuestionBean =
            correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion)
        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).apply { stop();selectDrawable(0) }
        if (curQuestionBean != null ) {
            val audioPath = getSentenceFile(curQuestionBean.audio).absolutePath
            // Any pending replay is cleared before the new prompt loads, so an old question's
            // timer can't restart sound.
            repeatPlayAudioTask.removeCallbacksAndMessages(null)
            mPromptMediaPlayHelper.playPath(audioPath)
            // Questions for which cantAutoResumeAndRecyclePlay is true are loaded and paused at
            // once; they play only when the voice button is tapped.
            if (curQuestionBean.cantAutoResumeAndRecyclePlay()) {
                mPromptMediaPlayHelper.pause()
            } else {
                mPromptMediaPlayHelper.setListener(object : QueuedMediaPlayer.PlaybackListener {
                    override fun onPlaybackStart() {
                        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).start()
                    }

                    override fun onCompletion() {
                        startCyclePromptMedia()
                    }
                })
            }
        }
    }

    /**
     * 播放完成后延迟3秒再次播放
     */
    private fun startCyclePromptMedia() {
        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).apply { stop();selectDrawable(0) }
        // Earlier messages are removed first, so at most one replay is queued at a time.
        repeatPlayAudioTask.removeCallbacksAndMessages(null)
        val message = Message.obtain(repeatPlayAudioTask)
        repeatPlayAudioTask.sendMessageDelayed(message, 3000L)
    }

    internal fun pausePromptMedia() {
        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).apply { stop();selectDrawable(0) }
        mPromptMediaPlayHelper.pause()
        // Clearing the listener stops a late completion from scheduling another replay.
        mPromptMediaPlayHelper.setListener(null)
        repeatPlayAudioTask.removeCallbacksAndMessages(null)
    }

    private fun resumePromptMedia(clickVoiceBtn: Boolean = false) {
        // Every resume starts the prompt from the beginning.
        mPromptMediaPlayHelper.seekTo(0)
        val curQuestionBean =
            correctSoundDetailBean?.correctionClassGroupDtos?.get(currentQuestion)
        // On questions that can't replay on their own, the prompt plays once, and only on a tap,
        // with the animation stopped at completion. All other questions play and then loop through
        // startCyclePromptMedia.
        if (curQuestionBean != null && curQuestionBean.cantAutoResumeAndRecyclePlay()) {
            if (clickVoiceBtn) {
                mPromptMediaPlayHelper.setListener(object : QueuedMediaPlayer.PlaybackListener {
                    override fun onPlaybackStart() {
                        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).start()
                    }

                    override fun onCompletion() {
                        (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).apply { stop();selectDrawable(0) }
                    }
                })
                mPromptMediaPlayHelper.start()
            }
        } else {
            repeatPlayAudioTask.removeCallbacksAndMessages(null)
            mPromptMediaPlayHelper.setListener(object : QueuedMediaPlayer.PlaybackListener {
                override fun onPlaybackStart() {
                    (findViewById<FeedbackImageView>(R.id.voice_play).drawable as AnimationDrawable).start()
                }

                override fun onCompletion() {
                    startCyclePromptMedia()
                }
            })
            mPromptMediaPlayHelper.start()
        }
    }

    companion object {
        private const val LEVEL_ID = "LEVEL_ID"
        private const val UNIT_ID = "UNIT_ID"
        private const val IS_EXPERIENCE_COURSE = "IS_EXPERIENCE_COURSE"
        /**
         * Request code matched in onActivityResult for the video recorder's result.
         */
        private const val RECORD_VIDEO_REQUEST_CODE = 17

        //跳转启动
        fun skipTo(
            context: Context,
            levelId: Int,
            unitId: Int,
            isExperienceCourse: Boolean
        ) {
            // initData reads these extras with the defaults -1, -1 and false.
            val intent = Intent(context, CorrectSoundDetailActivity::class.java)
            intent.putExtra(LEVEL_ID, levelId)
            intent.putExtra(UNIT_ID, unitId)
            intent.putExtra(IS_EXPERIENCE_COURSE, isExperienceCourse)
            context.startActivity(intent)
        }
    }
}
