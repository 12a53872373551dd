// Stand-in for Cling's org.fourthline.cling.support.model.item.VideoItem (Cling is not served
// here): a DIDL item of class object.item.videoItem.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

import java.util.Arrays;
import java.util.List;

/**
 * Extends nothing here, while Cling's VideoItem is an Item and DIDLObject with properties beyond
 * these fields.
 */
public class VideoItem {
    public static final String CLASS = "object.item.videoItem";
    private final String id;
    private final String parentID;
    private final String title;
    private final String creator;
    private final List<Res> resources;

    public VideoItem(String id, String parentID, String title, String creator, Res... resource) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.resources = Arrays.asList(resource);
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }
}
