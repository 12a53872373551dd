/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationCallback (the SDK is not served).
 */
package com.tencent.taisdk;

public interface TAIOralEvaluationCallback {
    void onResult(TAIError error);
}
