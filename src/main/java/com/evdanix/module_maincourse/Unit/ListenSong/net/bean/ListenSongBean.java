package com.evdanix.module_maincourse.Unit.ListenSong.net.bean;

/**
 * Data of the getChildrenSong response: the unit song's video, its accompaniment (voice) and its
 * lyric file. isCollect is 1 when the song is in the collection.
 */
public class ListenSongBean {

    private int id;
    private String name;
    private String img;
    private String videoUrl;
    private String videoBakUrl;
    private int isCollect;
    private String voice;
    private String englishLyric;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoBakUrl() {
        return videoBakUrl;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getVoice() {
        return voice;
    }

    public String getEnglishLyric() {
        return englishLyric;
    }
}
