/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationRet (the SDK is not served): scores
 * are 0-100, completion 0-1.
 */
package com.tencent.taisdk;

import java.util.ArrayList;

public class TAIOralEvaluationRet {
    public String sessionId;
    public double pronAccuracy;
    public double pronFluency;
    public double pronCompletion;
    public double suggestedScore;
    public ArrayList<TAIOralEvaluationWord> words = new ArrayList<>();
}
