/*
 * Stand-in for the TAI oral-evaluation SDK's TAIError (the SDK is not served): code 0 is success.
 */
package com.tencent.taisdk;

public class TAIError {
    public int code;
    public String desc;
    public String requestId;

    public TAIError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
