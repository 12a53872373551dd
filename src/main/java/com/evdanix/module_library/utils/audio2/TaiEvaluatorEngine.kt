package com.evdanix.module_library.utils.audio2

import android.content.Context

/**
 * TAI 评测引擎
 */
class TaiEvaluatorEngine(context: Context, listener: SpeechEvaluatorInterface.EvaluatorInstanceStatusListener) :
    SpeechEvaluatorInterface by TaiSpeechEvaluator(context, listener)
