package com.evdanix.module_library.dlna.controller.callback;

import com.evdanix.module_library.dlna.entity.constraint.IResponse;

/**
 * Result of one command sent to the renderer. Called on Cling's thread, not the main thread.
 */
public interface ClingControlCallback {

    void success(IResponse response);

    void failure(IResponse response);
}
