// Stand-in for Cling's org.fourthline.cling.controlpoint.ControlPoint (Cling is not served here).
// Actions run one after another on a background thread, as Cling's do; search looks for devices on
// the stand-in LAN (transport.Lan) and puts them into the registry.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.Lan;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ControlPoint {
    private final Registry registry;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cling-control-point");
        t.setDaemon(true);
        return t;
    });

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void search() {
        for (Device device : Lan.devices()) {
            registry.addDevice(device);
        }
    }

    public Future<?> execute(ActionCallback callback) {
        callback.setControlPoint(this);
        return executor.submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        executor.submit(callback);
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
