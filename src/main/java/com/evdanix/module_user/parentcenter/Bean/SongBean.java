package com.evdanix.module_user.parentcenter.Bean;

/**
 * One song the child sang: the song (objectId, name, picture), its unit, the recording (voiceUrl,
 * relative to fileServiceUrl, and its length in seconds), and the id and type the share page
 * takes.
 */
public class SongBean {

    private int objectId;
    private int unitId;
    private String name;
    private String img;
    private String voiceUrl;
    private int playTime;
    private int userSingSongId;
    private String type;

    public int getObjectId() {
        return objectId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getUserSingSongId() {
        return userSingSongId;
    }

    public String getType() {
        return type;
    }
}
