// Stand-in for Seamless' org.seamless.util.MimeType (Seamless is not served here).
package org.seamless.util;

/**
 * Keeps no parameters, which Seamless' MimeType can carry.
 */
public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
