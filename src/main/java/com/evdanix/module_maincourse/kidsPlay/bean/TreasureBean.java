/*
 * Carries a treasure chest's setup from the server and lets it pass between screens as a
 * Parcelable, including its list of score bands. Only speechTimes and thisTimeScore have setters,
 * so they are the two values changed during play; the rest are read-only. writeToParcel and the
 * Parcel constructor visit the eight fields in one order, ending with the typed list, and the two
 * must stay matched.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝箱信息：资源包、题目数、星星（总数与已得，字符串）、评分区间；speechTimes 与 thisTimeScore 在答题时累计
 */
public class TreasureBean implements Parcelable {
    private int unitId;
    private String zipUrl;
    private int playNum;//题目数
    /**
     * The star counts arrive as strings, so any arithmetic on them needs parsing first.
     */
    private String allStarNum;
    private String nowStarNum;
    private int speechTimes;
    private float thisTimeScore;
    private List<TreasureConfigs> treasureConfigs = new ArrayList<>();

    public int getUnitId() {
        return unitId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public int getPlayNum() {
        return playNum;
    }

    public String getAllStarNum() {
        return allStarNum;
    }

    public String getNowStarNum() {
        return nowStarNum;
    }

    public int getSpeechTimes() {
        return speechTimes;
    }

    public void setSpeechTimes(int speechTimes) {
        this.speechTimes = speechTimes;
    }

    public float getThisTimeScore() {
        return thisTimeScore;
    }

    public void setThisTimeScore(float thisTimeScore) {
        this.thisTimeScore = thisTimeScore;
    }

    public List<TreasureConfigs> getTreasureConfigs() {
        return treasureConfigs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.unitId);
        dest.writeString(this.zipUrl);
        dest.writeInt(this.playNum);
        dest.writeString(this.allStarNum);
        dest.writeString(this.nowStarNum);
        dest.writeInt(this.speechTimes);
        dest.writeFloat(this.thisTimeScore);
        // writeTypedList writes each TreasureConfigs through its own writeToParcel, and the
        // constructor reads it back with TreasureConfigs.CREATOR, so the field order of both
        // classes has to hold.
        dest.writeTypedList(this.treasureConfigs);
    }

    protected TreasureBean(Parcel in) {
        this.unitId = in.readInt();
        this.zipUrl = in.readString();
        this.playNum = in.readInt();
        this.allStarNum = in.readString();
        this.nowStarNum = in.readString();
        this.speechTimes = in.readInt();
        this.thisTimeScore = in.readFloat();
        // createTypedArrayList returns an ArrayList, and a list written as null reads back as
        // null.
        this.treasureConfigs = in.createTypedArrayList(TreasureConfigs.CREATOR);
    }

    public static final Parcelable.Creator<TreasureBean> CREATOR = new Parcelable.Creator<TreasureBean>() {
        @Override
        public TreasureBean createFromParcel(Parcel source) {
            return new TreasureBean(source);
        }

        @Override
        public TreasureBean[] newArray(int size) {
            return new TreasureBean[size];
        }
    };
}
