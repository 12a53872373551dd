/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationWord (the SDK is not served).
 */
package com.tencent.taisdk;

public class TAIOralEvaluationWord {
    public String word;
    public double pronAccuracy;
    public double pronFluency;
    public int beginTime;
    public int endTime;
}
