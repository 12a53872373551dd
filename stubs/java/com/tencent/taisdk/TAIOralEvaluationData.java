/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationData (the SDK is not served): one
 * piece of audio, bEnd on the last.
 */
package com.tencent.taisdk;

public class TAIOralEvaluationData {
    public int seqId;
    public boolean bEnd;
    public byte[] audio;
}
