// Stand-in for Cling's org.fourthline.cling.model.meta.Device (Cling is not served here): a UPnP
// device with its type, details and services.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.model.types.ServiceType;

public class Device {
    private final DeviceType type;
    private final DeviceDetails details;
    private final Service[] services;

    public Device(DeviceType type, DeviceDetails details, Service... services) {
        this.type = type;
        this.details = details;
        this.services = services;
        for (Service s : services) {
            s.device = this;
        }
    }

    public DeviceType getType() {
        return type;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Service[] getServices() {
        return services;
    }

    /**
     * Gives the first match among this device's own services; Cling's search also covers embedded
     * devices.
     */
    public Service findService(ServiceType serviceType) {
        for (Service s : services) {
            if (s.getServiceType().equals(serviceType)) return s;
        }
        return null;
    }

    @Override
    public String toString() {
        return "(Device) " + type + " " + details.getFriendlyName();
    }
}
