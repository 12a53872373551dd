package com.evdanix.module_library.bean;

/**
 * Where an uploaded image was stored: the path relative to the file service.
 */
public class ImageUpLoadResult {
    private String relativePath;

    public String getRelativePath() {
        return relativePath;
    }
}
