/*
 * Common contract for recorders that write a named audio file into a directory and report the
 * outcome through a callback.
 */
package com.evdanix.module_library.utils.audio;

import java.io.File;

public interface AudioRecorder {

    void init(String dir, String fileName);

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void setCallback(RecordCallback callback);

    interface RecordCallback {
        void onStart();

        void onFinish(int result, File file);
    }
}
