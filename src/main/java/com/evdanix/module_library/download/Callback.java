/*
 * A callback that takes no arguments and returns nothing.
 */
package com.evdanix.module_library.download;

public interface Callback {
    void callBack();
}
