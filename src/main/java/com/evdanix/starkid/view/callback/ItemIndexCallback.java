/*
 * Callback that hands a single int index to its listener.
 */
package com.evdanix.starkid.view.callback;

public interface ItemIndexCallback {
    void onItemIndex(int index);
}
