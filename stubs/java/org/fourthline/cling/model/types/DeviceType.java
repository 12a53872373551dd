// Stand-in for Cling's org.fourthline.cling.model.types.DeviceType (Cling is not served here).
package org.fourthline.cling.model.types;

/**
 * Equal on namespace and type alone; Cling's equals also compares version.
 */
public class DeviceType {
    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceType && namespace.equals(((DeviceType) o).namespace)
                && type.equals(((DeviceType) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
