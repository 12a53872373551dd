package com.evdanix.module_library.dlna.controller.callback;

import com.evdanix.module_library.dlna.entity.constraint.IResponse;

/**
 * Result of a query to the renderer: receive carries the value read.
 */
public interface ClingControlReceiver extends ClingControlCallback {

    void receive(IResponse response);
}
