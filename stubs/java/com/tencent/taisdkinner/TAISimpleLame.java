/*
 * Stand-in for the TAI SDK's TAISimpleLame, a native MP3 encoder (the SDK and its native library
 * are not served; no MP3 encoder exists here): init keeps nothing and encode writes no MP3 bytes.
 */
package com.tencent.taisdkinner;

public class TAISimpleLame {
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
    }

    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        return 0;
    }
}
