/*
 * Callback that reports a selected index through onIndexSelected.
 */
package com.evdanix.starkid.view.callback;

public interface PageIndexCallback {
    void onIndexSelected(int index);
}
