package com.evdanix.module_library.utils;

/**
 * Fills the views of a layout that is rendered into a picture, by view id.
 */
public abstract class ViewConfigHelper {

    public abstract void setText(int id, String text);

    /**
     * placeholder is shown when the image cannot be loaded; 0 means the picture fails instead.
     */
    public abstract void setImage(int id, String url, int placeholder);

    public void setImage(int id, String url) {
        setImage(id, url, 0);
    }
}
