/*
 * Callbacks from NoNetView: onRequest for a retry tap on the dialog body, onCancelRequest for the
 * delete button, each receiving the dialog itself.
 */
package com.evdanix.module_library.retrofit.net;

public interface ReRequestListener {
    void onRequest(NoNetView netView);

    void onCancelRequest(NoNetView netView);
}
