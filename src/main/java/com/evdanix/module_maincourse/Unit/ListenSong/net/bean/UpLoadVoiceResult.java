package com.evdanix.module_maincourse.Unit.ListenSong.net.bean;

/**
 * Where an uploaded recording was stored: the path relative to the file service and its web path.
 */
public class UpLoadVoiceResult {

    private String relativePath;
    private String webPath;

    public String getRelativePath() {
        return relativePath;
    }

    public String getWebPath() {
        return webPath;
    }
}
