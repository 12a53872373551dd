// Stand-in for Cling's org.fourthline.cling.model.types.ServiceType (Cling is not served here).
package org.fourthline.cling.model.types;

public class ServiceType {
    private final String namespace;
    private final String type;
    private final int version;

    public ServiceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // The version is ignored here, so versions 1 and 2 match; Cling compares it too.
        return o instanceof ServiceType && namespace.equals(((ServiceType) o).namespace)
                && type.equals(((ServiceType) o).type);
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":service:" + type + ":" + version;
    }
}
