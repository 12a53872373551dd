// Stand-in for Cling's org.fourthline.cling.registry.Registry (Cling is not served here): the
// devices a control point knows, and the listeners told when one comes or goes.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.DeviceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Registry {
    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(RegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(Device device) {
        if (devices.contains(device)) return;
        devices.add(device);
        // Listeners run on the calling thread before this returns, here and in removeDevice;
        // Cling's registry hands each call to its listener executor instead.
        for (RegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public boolean removeDevice(Device device) {
        if (!devices.remove(device)) return false;
        for (RegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        return true;
    }

    public Collection<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public Collection<Device> getDevices(DeviceType type) {
        List<Device> found = new ArrayList<>();
        for (Device d : devices) {
            if (d.getType().equals(type)) found.add(d);
        }
        return found;
    }
}
