/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationListener (the SDK is not served).
 */
package com.tencent.taisdk;

public interface TAIOralEvaluationListener {
    void onEvaluationData(TAIOralEvaluationData data, TAIOralEvaluationRet result, TAIError error);

    void onEndOfSpeech();

    void onVolumeChanged(int volume);
}
