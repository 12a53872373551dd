/*
 * Builds one DIDL-Lite item string from a Cling VideoItem. It writes the namespace header, the
 * item's id and parent, its escaped title and creator, the video class and, if present, its first
 * resource, then closes the item and the document.
 */
package com.evdanix.module_library.dlna.entity;

import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;

/**
 * The DIDL-Lite metadata sent with SetAVTransportURI.
 */
public class MetaData {

    private static final String DIDL_LITE_HEADER = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">";
    private static final String DIDL_LITE_FOOTER = "</DIDL-Lite>";

    public static String createItemMetadata(VideoItem item) {
        StringBuilder metadata = new StringBuilder(DIDL_LITE_HEADER);
        // restricted="1" marks the item as one the renderer may not modify.
        metadata.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"1\">", item.getId(), item.getParentID()));
        metadata.append(String.format("<dc:title>%s</dc:title>", escape(item.getTitle())));
        metadata.append(String.format("<dc:creator>%s</dc:creator>", escape(item.getCreator())));
        metadata.append(String.format("<upnp:class>%s</upnp:class>", VideoItem.CLASS));
        Res res = item.getFirstResource();
        if (res != null) {
            // Only the first resource is written; its URL is escaped, so "a?x=1&y=2" becomes
            // "a?x=1&amp;y=2".
            metadata.append(String.format("<res protocolInfo=\"%s\" size=\"%d\">%s</res>",
                    res.getProtocolInfo(), res.getSize(), escape(res.getValue())));
        }
        metadata.append("</item>");
        metadata.append(DIDL_LITE_FOOTER);
        return metadata.toString();
    }

    /**
     * A null text gives an empty element. Ampersands are replaced first so the entities made by
     * the later replacements are not escaped again.
     */
    private static String escape(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
