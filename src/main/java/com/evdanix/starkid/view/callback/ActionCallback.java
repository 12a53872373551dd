/*
 * Single no-argument callback, called when some action happens.
 */
package com.evdanix.starkid.view.callback;

public interface ActionCallback {
    void onAction();
}
