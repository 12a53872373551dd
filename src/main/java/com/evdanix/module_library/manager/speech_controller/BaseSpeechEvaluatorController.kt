package com.evdanix.module_library.manager.speech_controller

/**
 * 语音评测控制器：按序号评测一组文本
 */
abstract class BaseSpeechEvaluatorController {

    /**
     * @param index 要评测的文本序号
     */
    data class EvaluateParams(val index: Int = 0)

    /** Whether the prompt audio should loop again once the current evaluation is over. */
    private var needLoopPrompt = false

    abstract fun startEvaluate(params: EvaluateParams)

    abstract fun stopEvaluating()

    abstract fun isEvaluating(): Boolean

    fun isNeedLoopPrompt(): Boolean = needLoopPrompt

    fun setNeedLoopPrompt(need: Boolean) {
        needLoopPrompt = need
    }
}
