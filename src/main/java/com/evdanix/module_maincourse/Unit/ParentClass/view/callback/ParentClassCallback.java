/*
 * Callback interface with one no-argument method for notifying an action.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view.callback;

public interface ParentClassCallback {
    void onAction();
}
