/*
 * Callbacks signalling a finished recording and a request to load data.
 */
package com.evdanix.module_kidspeak.view.listener;

public interface RecordListener {

    void onRecordFinish();

    void onLoadData();
}
