/*
 * Holds one cartoon's details from the getAnimation response and lets them travel between Android
 * components as a Parcelable. writeToParcel and the protected constructor must handle the fields
 * in exactly the same order, because a Parcel is read back by position. CREATOR is the entry point
 * Android uses to rebuild an instance.
 */
package com.evdanix.module_maincourse.Unit.WatchCartoons.net;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

    private String img;

    private String videoUrl;

    private String videoBakUrl;

    private String name;

    /**
     * The activity compares this with 1 to show the collected state.
     */
    private Integer isCollect;

    private Integer unitId;

    /**
     * Passed to the player's setPlayMode when the video loads.
     */
    private Integer playTime;

    /**
     * The cartoon's own id, sent as objId when saving play time and collection status.
     */
    private Integer id;

    private String englishLyric;

    /**
     * Reads the four strings first, then each Integer as a presence byte optionally followed by an
     * int, mirroring writeToParcel.
     */
    protected VideoInfo(Parcel in) {
        img = in.readString();
        videoUrl = in.readString();
        videoBakUrl = in.readString();
        name = in.readString();
        // A 0 byte means the value was null and no int follows; reading an int here anyway would
        // shift every later field.
        if (in.readByte() == 0) {
            isCollect = null;
        } else {
            isCollect = in.readInt();
        }
        if (in.readByte() == 0) {
            unitId = null;
        } else {
            unitId = in.readInt();
        }
        if (in.readByte() == 0) {
            playTime = null;
        } else {
            playTime = in.readInt();
        }
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoBakUrl() {
        return videoBakUrl;
    }

    public void setVideoBakUrl(String videoBakUrl) {
        this.videoBakUrl = videoBakUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(Integer isCollect) {
        this.isCollect = isCollect;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public Integer getPlayTime() {
        return playTime;
    }

    public void setPlayTime(Integer playTime) {
        this.playTime = playTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEnglishLyric() {
        return englishLyric;
    }

    public void setEnglishLyric(String englishLyric) {
        this.englishLyric = englishLyric;
    }

    /**
     * A nullable Integer cannot be passed straight to writeInt, so each one is preceded by a flag
     * byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeString(videoUrl);
        dest.writeString(videoBakUrl);
        dest.writeString(name);
        // For example, a null isCollect writes only the byte 0, while an isCollect of 1 writes the
        // byte 1 and then the int 1.
        if (isCollect == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(isCollect);
        }
        if (unitId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(unitId);
        }
        if (playTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(playTime);
        }
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
    }

    /**
     * Returning 0 says the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract requires this public static field; newArray supports arrays of
     * this type.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
