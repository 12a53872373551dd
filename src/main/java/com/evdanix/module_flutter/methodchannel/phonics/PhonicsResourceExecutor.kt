/*
 * Connects a Flutter phonics lesson to native Android services over a method channel, with every
 * handler keyed by a caller-supplied prefix plus a fixed suffix. A resource request shows a
 * loading dialog and asks activity.model for lesson data. When only a zip URL comes back, it
 * downloads and parses the zip through PhonicsResourceManager. It answers Flutter with a JSON
 * string, or with the integer 1 after finishing the activity on failure. The back key, the back
 * dialog, a looping audio prompt and the speech evaluator share pause state, so the prompt
 * restarts only after the dialog is dismissed. Study time is banked across resume and pause and
 * sent with study results, which can be retried from a no-network alert.
 */
package com.evdanix.module_flutter.methodchannel.phonics

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evdanix.module_flutter.BaseFlutterActivity
import com.evdanix.module_flutter.methodchannel.ChannelMethodExecutor
import com.evdanix.module_library.application.ApplicationProxy
import com.evdanix.module_library.db.entity.PhonicsResource
import com.evdanix.module_library.manager.speech_controller.BaseSpeechEvaluatorController
import com.evdanix.module_library.retrofit.net.NoNetView
import com.evdanix.module_library.retrofit.net.ReRequestListener
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.utils.LogUtil
import com.evdanix.module_library.utils.LoopPlayPrompt
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_phonics.bean.CommonResourceData
import com.evdanix.module_phonics.bean.DelicacyIceBean
import com.evdanix.module_phonics.bean.Level3LearnBean
import com.evdanix.module_phonics.bean.PhonicsFindCardBean
import com.evdanix.module_phonics.bean.PhonicsLevel2Ae1Bean
import com.evdanix.module_phonics.bean.PhonicsLevel2Ae2Bean
import com.evdanix.module_phonics.bean.PhonicsLevel3ClothBean
import com.evdanix.module_phonics.bean.PhonicsLevel4HoneyMakeBean
import com.evdanix.module_phonics.bean.PhonicsLevel4HoneyPickingBean
import com.evdanix.module_phonics.bean.PhonicsLevel4LearnBean
import com.evdanix.module_phonics.bean.PhonicsLevel4MagicianBean
import com.evdanix.module_phonics.bean.PhonicsLevel4WhackAMoleBean
import com.evdanix.module_phonics.bean.PhonicsResourceData
import com.evdanix.module_phonics.bean.PhonicsSubmarineRescueBean
import com.evdanix.module_phonics.controller.PhonicsResourceDownloadListener
import com.evdanix.module_phonics.controller.PhonicsResourceManager
import com.evdanix.module_phonics.dialog.PhonicsBackDialog
import com.evdanix.module_phonics.dialog.PhonicsLoadingDialog
import com.google.gson.Gson
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import java.util.LinkedList

/**
 * Suffixes appended to methodPrefix to form channel method names; the ones ending in _CALL or
 * _SUCCESS, and K_PHONICS_STOP_LOOP_PROMPT_START, are invoked on the Flutter side rather than
 * handled here.
 */
private const val K_PHONICS_RESOURCE_GET = "_phonics_resource_get"
private const val K_PHONICS_RESOURCE_CLOSE_LOADING_DIALOG =
    "_phonics_resource_close_loading_dialog"
private const val K_PHONICS_ON_BACK_PRESSED = "_phonics_on_back_pressed"
private const val K_PHONICS_SET_LOOP_PROMPT = "_phonics_set_loop_prompt"
private const val K_PHONICS_STOP_LOOP_PROMPT = "_phonics_stop_loop_prompt"
private const val K_PHONICS_STOP_LOOP_PROMPT_START = "_flutter_phonics_stop_loop_prompt_start"
/**
 * Same string as K_PHONICS_ON_BACK_PRESSED, so one method name serves both the incoming back
 * request and the outgoing continue or exit notice.
 */
private const val K_PHONICS_ON_BACK_PRESSED_CALL = "_phonics_on_back_pressed"
private const val K_PHONICS_STOP_ANIMATION_CALL = "_phonics_stop_animation"
private const val K_PHONICS_SUB_STUDY_INFO = "_phonics_sub_study_info"
private const val K_PHONICS_SUB_STUDY_INFO_SUCCESS = "_phonics_sub_study_info_success"

/**
 * Subclasses supply the speech evaluator through getSpeechEvaluatorController and may override
 * onResourceDataReady; constructing an instance replaces the activity's back handler and adds a
 * lifecycle observer, so a second instance on the same activity would take over back handling from
 * the first.
 */
internal open class PhonicsResourceExecutor(
    protected val activity: BaseFlutterActivity, private val methodPrefix: String
) : ChannelMethodExecutor() {
    private val tag = PhonicsResourceExecutor::class.java.simpleName

    private var resourceCallback: PhonicsResourceDownloadListener? = null
    /**
     * Maps the data type name Flutter sends to the bean class used to parse lesson data; filled in
     * init, and a name not found here makes the get request answer 1.
     */
    private val dataTypes = HashMap<String, Class<out PhonicsResourceData>>()
    /**
     * Level from the last get request; 0 before any request and when the argument is absent, and 0
     * makes that request answer 1 at once.
     */
    protected var level: Int = 0

    /**
     * Assigned in the load callback before onResourceDataReady runs; countStar and
     * onResourceDataReady read it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var commonResourceData: CommonResourceData
    protected lateinit var phonicsResourceData: PhonicsResourceData

    /**
     * Plate argument of the last get request, empty when absent.
     */
    protected var from = ""

    /**
     * Returns null here, which turns every evaluator check in this class into a no-op; subclasses
     * that run speech evaluation override it.
     */
    open fun getSpeechEvaluatorController(): BaseSpeechEvaluatorController? {
        return null
    }

    /**
     * Stops evaluation only while one is running, pauses the activity's player and tells Flutter
     * to stop its animation; called first on every back press.
     */
    fun stopAllPlayback() {
        val speechController = getSpeechEvaluatorController()
        if (speechController != null && speechController.isEvaluating()) {
            getSpeechEvaluatorController()?.stopEvaluating()
        }
        activity.avManager.pause()
        getChannel().invokeMethod("${methodPrefix}${K_PHONICS_STOP_ANIMATION_CALL}", null)
    }

    /**
     * Runs from the back dialog's continue button: resumes the audio paused by onBackPressed,
     * tells Flutter to continue, and stops the back tip sound. It then restarts the loop prompt
     * only if the prompt was playing when back was pressed or the evaluator asks for it.
     */
    private fun onClickContinuePlay() {
        activity.avCallHandler.resume("all_audio")
        activity.avManager.resume()
        getChannel().invokeMethod(
            "${methodPrefix}${K_PHONICS_ON_BACK_PRESSED_CALL}",
            mapOf("phonics_on_back_arguments" to "phonics_on_back_continue")
        )
        audioHelper.stop()
        loopPlayPrompt.checkNeedStart()

        if (!wasLoopPromptPlaying && getSpeechEvaluatorController()?.isNeedLoopPrompt() != true) {
            return
        }
        loopPlayPrompt.start()
    }


    /**
     * Only notifies Flutter of the exit choice; this method does not finish the activity itself.
     */
    private fun onClickConfirmToExit() {
        getChannel().invokeMethod(
            "${methodPrefix}${K_PHONICS_ON_BACK_PRESSED_CALL}",
            mapOf("phonics_on_back_arguments" to "phonics_on_back_exit")
        )
    }

    /**
     * Plays the back-dialog tip; stopped on pause and on continue, released on destroy.
     */
    private val audioHelper: QueuedMediaPlayer = QueuedMediaPlayer(null)
    /**
     * Snapshot taken by onBackPressed before it stops the prompt, then read by
     * onClickContinuePlay.
     */
    private var wasLoopPromptPlaying = false
    /**
     * Built on the first back press, or earlier if the loop prompt's resume condition runs first,
     * since that lambda reads isShown.
     */
    private val backDialog: PhonicsBackDialog by lazy {
        PhonicsBackDialog(activity,
            { onClickConfirmToExit() },
            { onClickContinuePlay() })
    }

    /**
     * Lazy so its resume condition and start hook can refer to backDialog and the channel; Flutter
     * supplies the audio list through the set-loop-prompt handler.
     */
    val loopPlayPrompt: LoopPlayPrompt by lazy {
        val prompt = LoopPlayPrompt(activity)
        // resume only while the back dialog is hidden and something was playing before the pause
        prompt.mResumePlayCondition = {
            val canStart = !backDialog.isShown &&
                    (prompt.mLoopPlayPromptIsPlayingBeforePause
                            || getSpeechEvaluatorController()?.isNeedLoopPrompt() == true)
            if (canStart && getSpeechEvaluatorController()?.isNeedLoopPrompt() == true) {
                // The evaluator's request is consumed once: after the flag is cleared, a later
                // resume depends only on whether the prompt was playing before the pause.
                getSpeechEvaluatorController()?.setNeedLoopPrompt(false)
            }
            canStart

        }
        prompt.mOnLoopStart = {
            getChannel().invokeMethod("${methodPrefix}$K_PHONICS_STOP_LOOP_PROMPT_START", null)
        }
        return@lazy prompt
    }

    /**
     * Whole seconds studied, banked by getStudyTime; onResume moves lastStudyTimeMillis to now, so
     * time spent paused is not counted.
     */
    private var accumulatedStudyTime = 0
    private var lastStudyTimeMillis: Long = 0
    /**
     * Adds whole seconds since the last mark and moves the mark to now, so the fraction is
     * dropped. For example, a mark at 10,000 ms and a call at 25,500 ms add 15 seconds, and the
     * next call counts from 25,500. onPause calls it to bank time before the gap.
     */
    fun getStudyTime(): Int {
        val current = System.currentTimeMillis()
        accumulatedStudyTime += ((current - lastStudyTimeMillis) / 1000).toInt()
        lastStudyTimeMillis = current
        return accumulatedStudyTime
    }

    /**
     * Sends results with the banked study time. On success it passes starCount to callback and
     * tells Flutter; on failure it saves the arguments and shows a retry alert. A retry calls this
     * again, which also adds the time elapsed since the first attempt.
     */
    protected fun submitStudyInfo(
        unitId: Int, openMouthCount: Int, starCount: Int,
        voiceString: String = "", mark: Int = 0, writeInterruptCount: Int = 0,
        callback: ((Int) -> Unit)
    ) {
        activity.model.submitStudyInfo(
            unitId,
            getStudyTime(),
            openMouthCount,
            starCount,
            mark,
            writeInterruptCount,
            voiceString
        ) { isSuccess ->
            if (isSuccess) {
                callback.invoke(starCount)

                getChannel().invokeMethod(
                    "${methodPrefix}$K_PHONICS_SUB_STUDY_INFO_SUCCESS",
                    null
                )
            } else {
                // keep the arguments so the submission can be retried from the no-network view
                HashMap<String, Any>().also {
                    // Only the latest failed submission is kept; a newer failure overwrites it.
                    submitInfoParams = it
                    it["unitId"] = unitId
                    it["openMouthCount"] = openMouthCount
                    it["starCount"] = starCount
                    it["voiceString"] = voiceString
                    it["mark"] = mark
                    it["writeInterruptCount"] = writeInterruptCount
                    it["callback"] = callback
                }
                // The alert is tagged with the action "submitStudyInfo", and both callbacks check
                // that tag before acting.
                activity.showNoNetAlert(object : ReRequestListener {
                    override fun onRequest(view: NoNetView?) {
                        if (view?.action == "submitStudyInfo") {
                            submitInfoParams?.run {
                                // The casts match the types stored above, and the original
                                // callback is passed along unchanged.
                                submitStudyInfo(
                                    this["unitId"] as Int,
                                    this["openMouthCount"] as Int,
                                    this["starCount"] as Int,
                                    this["voiceString"] as String,
                                    this["mark"] as Int,
                                    this["writeInterruptCount"] as Int,
                                    this["callback"] as ((Int) -> Unit)
                                )
                            }
                        }
                    }

                    // Cancelling ends the lesson: the activity finishes and the saved parameters
                    // are never sent.
                    override fun onCancelRequest(view: NoNetView?) {
                        if (view?.action == "submitStudyInfo") {
                            activity.finish()
                        }
                    }
                }, "submitStudyInfo", null)
            }
        }
    }

    private var submitInfoParams: HashMap<String, Any>? = null

    init {
        // Routes the activity's back key through onBackPressed so the dialog and playback handling
        // run.
        activity.onBackPressed = {
            onBackPressed()
        }
        activity.ignoreEyeProtection(true)
        // Resume sets the study-time mark, pause banks elapsed time and stops the tip sound, and
        // destroy releases the tip player.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                lastStudyTimeMillis = System.currentTimeMillis()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                audioHelper.release()
            }

            override fun onPause(owner: LifecycleOwner) {
                getStudyTime()
                audioHelper.stop()
            }
        })

        // Keys are simple class names, so the data type string from Flutter must match exactly,
        // for example "DelicacyIceBean".
        dataTypes[PhonicsResourceData::class.java.simpleName] =
            PhonicsResourceData::class.java
        dataTypes[DelicacyIceBean::class.java.simpleName] =
            DelicacyIceBean::class.java
        dataTypes[PhonicsLevel2Ae2Bean::class.java.simpleName] =
            PhonicsLevel2Ae2Bean::class.java
        dataTypes[PhonicsLevel2Ae1Bean::class.java.simpleName] =
            PhonicsLevel2Ae1Bean::class.java
        dataTypes[Level3LearnBean::class.java.simpleName] =
            Level3LearnBean::class.java
        dataTypes[PhonicsFindCardBean::class.java.simpleName] =
            PhonicsFindCardBean::class.java
        dataTypes[PhonicsLevel3ClothBean::class.java.simpleName] =
            PhonicsLevel3ClothBean::class.java
        dataTypes[PhonicsSubmarineRescueBean::class.java.simpleName] =
            PhonicsSubmarineRescueBean::class.java
        dataTypes[PhonicsLevel4LearnBean::class.java.simpleName] =
            PhonicsLevel4LearnBean::class.java

        dataTypes[PhonicsLevel4HoneyMakeBean::class.java.simpleName] =
            PhonicsLevel4HoneyMakeBean::class.java
        dataTypes[PhonicsLevel4WhackAMoleBean::class.java.simpleName] =
            PhonicsLevel4WhackAMoleBean::class.java
        dataTypes[PhonicsLevel4HoneyPickingBean::class.java.simpleName] =
            PhonicsLevel4HoneyPickingBean::class.java
        dataTypes[PhonicsLevel4MagicianBean::class.java.simpleName] =
            PhonicsLevel4MagicianBean::class.java
    }


    override fun onRegisterChannelMethod(paramMap: HashMap<String, (MethodCall, MethodChannel.Result) -> Unit>) {
        // Level, content, template and data type must all be present and level non-zero; otherwise
        // Flutter gets 1 with no dialog and no load.
        paramMap["$methodPrefix$K_PHONICS_RESOURCE_GET"] = { call, result ->
            level = call.argument<Int>("phonics_resource_param_level") ?: 0
            from = call.argument<String>("phonics_resource_param_plate") ?: ""
            val content = call.argument<Int>("phonics_resource_param_content")
            val template = call.argument<String>("phonics_resource_param_template")
            val dataType = call.argument<String>("phonics_resource_param_data_type")
            if (level != 0 && content != null && template != null && dataType != null) {
                initPhonicsResource(
                    level = level,
                    from = from,
                    phonicsContent = content,
                    phonicsTemplate = template,
                    dataType = dataType,
                    result = result
                )
            } else {
                result.success(1)
            }
        }
        // The loading dialog stays up after the data is returned, and Flutter closes it through
        // this call.
        paramMap["$methodPrefix$K_PHONICS_RESOURCE_CLOSE_LOADING_DIALOG"] =
            { call, result ->
                loadingDialog?.dismiss()
            }
        // Replaces the prompt's audio list; the delay and immediate-start arguments must be
        // present, because !! throws otherwise.
        paramMap["$methodPrefix$K_PHONICS_SET_LOOP_PROMPT"] =
            { call, result ->
                val audios = call.argument<List<String>>("phonics_set_loop_prompt_params_audio")
                val delay = call.argument<Number>("phonics_set_loop_prompt_params_delay")!!.toLong()
                val immediately = call.argument<Boolean>(
                    "phonics_set_loop_prompt_params_immediately_start"
                )!!
                loopPlayPrompt.setAudios(LinkedList<Any>().also { res ->
                    audios?.forEach {
                        // a leading "_" marks a raw resource name
                        if (it.startsWith("_")) {
                            // getIdentifier returns 0 when no raw resource has that name, and that
                            // 0 is still added to the list.
                            res.add(
                                ApplicationProxy.appInstance.resources.getIdentifier(
                                    it.substring(1), "raw",
                                    ApplicationProxy.appInstance.packageName
                                )
                            )
                        } else {
                            res.add(it)
                        }
                    }
                })
                if (immediately) {
                    // -1 selects the prompt's no-argument start; any other value is passed on as
                    // the delay.
                    if (delay == -1L) {
                        loopPlayPrompt.start()
                    } else {
                        loopPlayPrompt.start(delay)
                    }
                }
            }
        paramMap["$methodPrefix$K_PHONICS_STOP_LOOP_PROMPT"] = { _, _ ->
            loopPlayPrompt.stop()
        }
        paramMap["$methodPrefix$K_PHONICS_ON_BACK_PRESSED"] = { call, result ->
            onBackPressed()
        }
        // Missing arguments default to 0 or empty, and the callback does nothing; Flutter learns
        // of success through the SUCCESS method instead.
        paramMap[methodPrefix + K_PHONICS_SUB_STUDY_INFO] =
        { call, result ->
            val bundle = call.argument<Int>("phonics_sub_study_param_info_unit_id")
            val openMouthCount = call.argument<Int>(
                "phonics_sub_study_param_open_mouth_count"
            )
            val starCount = call.argument<Int>(
                "phonics_sub_study_param_star_count"
            )
            val voiceString = call.argument<String>(
                "phonics_sub_study_param_voice_string"
            )
            val mark = call.argument<Int>("phonics_sub_study_param_mark")
            val writeInterruptCount = call.argument<Int>(
                "phonics_sub_study_param_write_interrupt_count"
            )
            submitStudyInfo(
                bundle ?: 0,
                openMouthCount ?: 0,
                starCount ?: 0,
                voiceString ?: "",
                mark ?: 0,
                writeInterruptCount ?: 0
            ) {}
        }
    }

    /**
     * Shows a loading dialog that matches the content kind, then asks activity.model for data. The
     * callback prefers already parsed data, falls back to downloading the zip, and treats every
     * other case as an error.
     */
    private fun initPhonicsResource(
        level: Int,
        from: String,
        phonicsContent: Int,
        phonicsTemplate: String,
        dataType: String,
        result: MethodChannel.Result
    ) {
        if (!dataTypes.containsKey(dataType)) {
            result.success(1)
            return
        }
        // For example, content 5 shows the review-park dialog, 6 or 7 the picture-park one, and 1
        // to 4 or any other value the letter one.
        val loadingModel = when (phonicsContent) {
            1, 2, 3, 4 -> PhonicsLoadingDialog.LoadingModel.LETTER
            5 -> PhonicsLoadingDialog.LoadingModel.REVIEW_PARK
            6, 7 -> PhonicsLoadingDialog.LoadingModel.PICTURE_PARK
            else -> PhonicsLoadingDialog.LoadingModel.LETTER
        }
        // The lambda handed to the dialog finishes the activity.
        loadingDialog = PhonicsLoadingDialog(activity, loadingModel) {
            activity.finish()
        }
        loadingDialog?.show()
        activity.model.loadResource(
            level,
            from,
            phonicsContent,
            phonicsTemplate,
            dataTypes[dataType]!!
        ) { commonResourceData, phonicsResourceData, phonicsResource ->
            if (commonResourceData != null) {
                // Stored before the branch, so onResourceDataReady, which reads it, has it on both
                // success paths.
                this.commonResourceData = commonResourceData
            }
            when {
                // Without common data nothing is returned, even if lesson data arrived.
                commonResourceData == null -> resourceError(result)
                phonicsResourceData != null -> onResourceDataReady(phonicsResourceData, result)
                // A resource record with an empty zip URL is treated as an error.
                phonicsResource != null && phonicsResource.zipUrl.isNotEmpty() ->
                    downloadAndHandleData(dataType, phonicsResource, result)
                else -> resourceError(result)
            }
        }
    }

    /**
     * After the download, parses the zip into the same bean class and copies the record's id and
     * canGetStarNum onto it as unitId and maxStar.
     */
    private fun downloadAndHandleData(
        dataType: String,
        phonicsResource: PhonicsResource,
        result: MethodChannel.Result
    ) {
        // Kept in a field so the listener stays referenced until an error, completion, or a
        // progress update after the activity died; each of those clears it.
        resourceCallback = object : PhonicsResourceDownloadListener {
            override fun onError() {
                resourceCallback = null
                // Once the activity is dead, no toast, finish or reply is sent.
                if (activity.isActivityDead()) return
                resourceError(result)
            }

            override fun onProgressUpdate(progress: Int) {
                if (activity.isActivityDead()) {
                    resourceCallback = null
                } else {
                    loadingDialog?.progressUpdate?.invoke(progress)
                }
            }

            override fun onComplete() {
                resourceCallback = null
                if (activity.isActivityDead()) return
                // initPhonicsResource already checked that dataType is in dataTypes, so !! holds
                // here.
                val resourceData = PhonicsResourceManager
                    .getResourceData(phonicsResource.zipUrl, dataTypes[dataType]!!)
                if (resourceData != null) {
                    resourceData.unitId = phonicsResource.id
                    resourceData.maxStar = phonicsResource.canGetStarNum
                    onResourceDataReady(resourceData, result)
                } else {
                    resourceError(result)
                }
            }
        }
        PhonicsResourceManager.downloadResource(phonicsResource.zipUrl, resourceCallback)
    }

    /**
     * Passes this lesson's common data to the shared star function; valid only after resource data
     * has loaded.
     */
    protected fun countStar(maxStar: Int, score: Int = 0) = com.evdanix.module_phonics.base.countStar(commonResourceData, maxStar, score)

    /**
     * Shows a toast, closes the dialog and finishes the activity, then replies 1, the same reply
     * the get handler gives for missing arguments; a null result skips the reply.
     */
    private fun resourceError(result: MethodChannel.Result?) {
        ToastUtils.showLong(activity, activity.getString(com.evdanix.module_library.R.string.lib_no_data))
        loadingDialog?.dismiss()
        activity.finish()
        result?.success(1)
    }

    /**
     * Records the data and answers Flutter with a JSON string that pairs the common data with the
     * lesson data; the loading dialog stays open until Flutter closes it.
     */
    protected open fun onResourceDataReady(data: PhonicsResourceData, result: MethodChannel.Result?) {
        phonicsResourceData = data
        Gson().toJson(ChannelPhonicsResource(commonResourceData, data)).also {
            LogUtil.logTaggedDebug("onResourceDataReady", it)
            result?.success(it)
        }
    }

    /**
     * Null until the first accepted get request; dismissed by the close handler or by
     * resourceError.
     */
    private var loadingDialog: PhonicsLoadingDialog? = null

    /**
     * When false, back skips the dialog and exits at once.
     */
    private var showBackDialog = true

    /**
     * Does nothing while any activity dialog is open unless force is true. Otherwise it stops
     * playback, records whether the loop prompt was playing and stops it. It then either shows the
     * back dialog with its tip sound, or notifies Flutter of the exit and finishes the activity.
     */
    fun onBackPressed(force: Boolean = false) {
        if (activity.dialogCount != 0 && !force) {
            return
        }
        stopAllPlayback()
        // Read before stop() so the continue path can tell whether to restart the prompt.
        wasLoopPromptPlaying = loopPlayPrompt.isPlaying()
        loopPlayPrompt.stop()
        if (showBackDialog) {
            activity.avCallHandler.pause("all_audio")
            backDialog.show()
            loopPlayPrompt.changeToLock()
            audioHelper.playRawResource(com.evdanix.module_phonics.R.raw.phs_back_ask_tips)
        } else {
            onClickConfirmToExit()
            activity.finish()
        }
    }

    /**
     * Appends this executor's prefixed names after those added by the base class.
     */
    override fun getRegisteredChannelMethod(methodName: MutableList<String>) {
        super.getRegisteredChannelMethod(methodName)
        methodName.add("$methodPrefix$K_PHONICS_RESOURCE_GET")
        methodName.add("$methodPrefix$K_PHONICS_RESOURCE_CLOSE_LOADING_DIALOG")
        methodName.add("$methodPrefix$K_PHONICS_ON_BACK_PRESSED")
        methodName.add("$methodPrefix$K_PHONICS_SET_LOOP_PROMPT")
        methodName.add("$methodPrefix$K_PHONICS_SUB_STUDY_INFO")
        methodName.add("$methodPrefix$K_PHONICS_SUB_STUDY_INFO_SUCCESS")
        methodName.add("$methodPrefix$K_PHONICS_STOP_ANIMATION_CALL")
        audioHelper.release()
        loopPlayPrompt.release()
    }
}
