/*
 * Song summary that can be one row of a multi-type list and can be passed between Android
 * components as a Parcelable. getItemType tells the list adapter whether the bean is a header or
 * an item, and it starts as ITEM. The parcel constructor and writeToParcel must keep the same
 * field order, because a Parcel is read back by position. itemType is not among the parceled
 * fields, so a copy rebuilt through CREATOR reports ITEM whatever the sender held. isLock and
 * isCollect are int flags that match the LOCKED/UNLOCKED and COLLECTED/NOT_COLLECT constants.
 */
package com.evdanix.module_singsong.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SongBriefBean implements Parcelable, MultiItemEntity {
    /**
     * View types returned by getItemType. HEAD and ITEM are 10 and 11, so they never collide with
     * the 0/1 flag values below.
     */
    public static final int HEAD = 10;
    public static final int ITEM = 11;
    public static final int LOCKED = 1;
    public static final int UNLOCKED = 0;
    public static final int COLLECTED = 1;
    public static final int NOT_COLLECT = 0;
    private int id;
    private String name;
    private String img;
    private String chineseLrc;
    private String englishLrc;
    private String songUrl;
    private String musicUrl;
    private int isLock;
    private int songElement;
    private int isCollect;
    /**
     * Starts at 11, the ITEM value, so the no-arg constructor and the parcel constructor both
     * yield a plain item row unless setItemType changes it.
     */
    private int itemType = 11;

    public SongBriefBean() {
    }

    public SongBriefBean(int itemType) {
        this.setItemType(itemType);
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, img, isLock, id, the two lyrics,
     * songUrl, musicUrl, songElement, isCollect. Moving one read without its matching write shifts
     * every later value into the wrong field.
     */
    protected SongBriefBean(Parcel in) {
        name = in.readString();
        img = in.readString();
        isLock = in.readInt();
        id = in.readInt();
        chineseLrc = in.readString();
        englishLrc = in.readString();
        songUrl = in.readString();
        musicUrl = in.readString();
        songElement = in.readInt();
        isCollect = in.readInt();
    }

    public static final Creator<SongBriefBean> CREATOR = new Creator<SongBriefBean>() {
        @Override
        public SongBriefBean createFromParcel(Parcel in) {
            return new SongBriefBean(in);
        }

        @Override
        public SongBriefBean[] newArray(int size) {
            return new SongBriefBean[size];
        }
    };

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

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getSongElement() {
        return songElement;
    }

    public void setSongElement(int songElement) {
        this.songElement = songElement;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(img);
        dest.writeInt(isLock);
        dest.writeInt(id);
        dest.writeString(chineseLrc);
        dest.writeString(englishLrc);
        dest.writeString(songUrl);
        dest.writeString(musicUrl);
        dest.writeInt(songElement);
        dest.writeInt(isCollect);
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
