// Stand-in for Cling's org.fourthline.cling.UpnpServiceImpl (Cling is not served here): a
// registry and a control point on the stand-in LAN (transport.Lan), which it joins until shutdown.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.Lan;

public class UpnpServiceImpl {
    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);

    public UpnpServiceImpl() {
        Lan.join(registry);
    }

    public Registry getRegistry() {
        return registry;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public void shutdown() {
        Lan.leave(registry);
        controlPoint.shutdown();
    }
}
