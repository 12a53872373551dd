/*
 * Handler that hides the player controls when it receives a message whose what is 1. It reaches
 * PlayerController through a weak reference, so a pending message does not keep the controller
 * alive. When the controller is unlocked, it also stops progress updates and calls onResume. When
 * locked, it hides the lock button instead. Other message codes are ignored.
 */
package com.evdanix.module_library.media.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdanix.module_library.media.controller.PlayerController;

import java.lang.ref.WeakReference;

/** Handler used to hide the media controller. */
public class HideHandler extends Handler {
    private final static String TAG = "com.evdanix.module_library.media.d.a";

    private final WeakReference<PlayerController> controllerRef;

    /**
     * Uses the no-Looper Handler constructor, so it binds to the constructing thread's Looper,
     * which must already exist.
     */
    public HideHandler(PlayerController controller) {
        this.controllerRef = new WeakReference<PlayerController>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            Log.i(TAG, "hide" + msg.what);
            PlayerController controller = controllerRef.get();
            // The reference is null once the controller has been garbage collected, and the
            // message is then dropped.
            if (controller == null) {
                return;
            }
            controller.setControllerVisible(false);
            // The locked state decides between stopping progress updates and hiding the lock
            // button; each message does only one of the two.
            if(!controller.isLocked()){
                controller.getPlayer().stopProgressUpdates();
                controller.onResume();
            }else{
                controller.hideLockButton();
            }
        }
    }
}
