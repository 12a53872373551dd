/*
 * Stand-in for the TAI oral-evaluation SDK's TAIRecorderParam (the SDK is not served).
 */
package com.tencent.taisdk;

public class TAIRecorderParam {
    public boolean fragEnable;
    public int fragSize;
    public boolean vadEnable;
    public int vadInterval;
}
