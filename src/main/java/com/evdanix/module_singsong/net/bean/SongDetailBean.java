/*
 * Plain holder of one song's full details: name, image, song and music URLs, the Chinese and
 * English lyric texts, and int collect and lock flags. All of it is exposed only through getters
 * and setters, with no checks or defaults beyond Java's null and 0.
 */
package com.evdanix.module_singsong.net.bean;

public class SongDetailBean {
    private String name;
    private String img;
    private String songUrl;
    private String musicUrl;
    private String chineseLrc;
    private String englishLrc;
    /**
     * These are ints rather than booleans. SongBriefBean in the same package defines 1 and 0
     * constants for the same collected and locked flags.
     */
    private int isCollect;
    private int isLock;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getChineseLrc() {
        return chineseLrc;
    }

    public void setChineseLrc(String chineseLrc) {
        this.chineseLrc = chineseLrc;
    }

    public String getEnglishLrc() {
        return englishLrc;
    }

    public void setEnglishLrc(String englishLrc) {
        this.englishLrc = englishLrc;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }
}
