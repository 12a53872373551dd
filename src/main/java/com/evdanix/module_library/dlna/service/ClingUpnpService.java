/*
 * Owns a UpnpServiceImpl for the life of the Android service: it is created in onCreate and shut
 * down in onDestroy. Bound clients reach the registry and control point through
 * LocalBinder.getService, which hands back this instance itself.
 */
package com.evdanix.module_library.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/**
 * Bound service that runs the UPnP stack (registry and control point) while screens use casting.
 */
public class ClingUpnpService extends Service {

    private UpnpServiceImpl mUpnpService;
    private final LocalBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any bind, so the getters below always find the stack created.
        mUpnpService = new UpnpServiceImpl();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // After shutdown, the registry and control point returned earlier belong to a stopped
        // stack.
        mUpnpService.shutdown();
        super.onDestroy();
    }

    public Registry getRegistry() {
        return mUpnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return mUpnpService.getControlPoint();
    }

    public class LocalBinder extends Binder {
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }
}
