// Stand-in for the network Cling's transport reaches (multicast search and alive/byebye notices):
// no device answers here unless one is announced (a test puts a StandInRenderer on it). Devices
// announced while a registry is on the LAN reach it at once, as an alive notice would.
package org.fourthline.cling.transport;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Lan {
    private static final List<Device> DEVICES = new CopyOnWriteArrayList<>();
    private static final List<Registry> REGISTRIES = new CopyOnWriteArrayList<>();

    private Lan() {
    }

    public static List<Device> devices() {
        return new ArrayList<>(DEVICES);
    }

    public static void announce(Device device) {
        DEVICES.add(device);
        for (Registry r : REGISTRIES) r.addDevice(device);
    }

    public static void byebye(Device device) {
        DEVICES.remove(device);
        for (Registry r : REGISTRIES) r.removeDevice(device);
    }

    public static void join(Registry registry) {
        REGISTRIES.add(registry);
    }

    public static void leave(Registry registry) {
        REGISTRIES.remove(registry);
    }
}
