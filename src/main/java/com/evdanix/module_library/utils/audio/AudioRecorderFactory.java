/*
 * Picks the segment-and-merge recorder below API level 24, where MediaRecorder has no pause or
 * resume.
 */
package com.evdanix.module_library.utils.audio;

import android.os.Build;

public class AudioRecorderFactory {

    public static AudioRecorder create() {
        return Build.VERSION.SDK_INT < 24 ? new OldAudioRecorder() : new NewAudioRecorder();
    }
}
