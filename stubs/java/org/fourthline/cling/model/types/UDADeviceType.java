// Stand-in for Cling's org.fourthline.cling.model.types.UDADeviceType (Cling is not served here).
package org.fourthline.cling.model.types;

public class UDADeviceType extends DeviceType {
    public UDADeviceType(String type) {
        super("schemas-upnp-org", type, 1);
    }
}
