/*
 * Watches Cling's registry and passes on only devices whose type equals
 * ClingManager.DMR_DEVICE_TYPE, while every addition and removal is logged. All other registry
 * events keep DefaultRegistryListener's behaviour.
 */
package com.evdanix.module_library.dlna.listener;

import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.utils.LogUtil;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * Passes the media renderers the registry finds to ClingManager; other devices are ignored.
 */
public class DeviceRegistryListener extends DefaultRegistryListener {

    private static final String TAG = "DeviceRegistryListener";

    @Override
    public void deviceAdded(Registry registry, Device device) {
        LogUtil.logInfo(TAG, "deviceAdded: " + device);
        if (ClingManager.DMR_DEVICE_TYPE.equals(device.getType())) {
            ClingManager.getInstance().addDevice(device);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        LogUtil.logInfo(TAG, "deviceRemoved: " + device);
        // Removal uses the same filter as deviceAdded, so ClingManager only hears of removing
        // devices it could have been given.
        if (ClingManager.DMR_DEVICE_TYPE.equals(device.getType())) {
            ClingManager.getInstance().removeDevice(device);
        }
    }
}
