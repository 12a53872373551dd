/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluationParam (the SDK is not served).
 * fileType 1 raw PCM, 2 wav, 3 mp3; evalMode 0 word, 1 sentence; textMode 1 phoneme text;
 * scoreCoeff 1.0 (strict) to 4.0 (lenient).
 */
package com.tencent.taisdk;

import android.content.Context;

public class TAIOralEvaluationParam {
    public Context context;
    public String appId;
    public String secretId;
    public String secretKey;
    public String sessionId;
    public String refText;
    public int timeout;
    public int workMode;
    public int serverType;
    public int storageMode;
    public int evalMode;
    public int fileType;
    public int textMode;
    public double scoreCoeff = 1.0;
}
