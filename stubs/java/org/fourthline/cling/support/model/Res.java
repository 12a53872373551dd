// Stand-in for Cling's org.fourthline.cling.support.model.Res (Cling is not served here): a DIDL
// resource, its URL and protocol info.
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class Res {
    private final MimeType mimeType;
    private final Long size;
    private final String value;

    public Res(MimeType mimeType, Long size, String value) {
        this.mimeType = mimeType;
        this.size = size;
        this.value = value;
    }

    public String getProtocolInfo() {
        return "http-get:*:" + mimeType + ":*";
    }

    public Long getSize() {
        return size;
    }

    public String getValue() {
        return value;
    }
}
