/*
 * One score band of a treasure chest, made Parcelable so it can travel inside TreasureBean's list.
 * The four fields are written and read back in one order, minScore, maxScore, starNum, voice, and
 * both halves must change together. Nothing here checks that minScore does not exceed maxScore or
 * says whether the bounds are inclusive.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 宝箱评分区间：分数在 minScore 到 maxScore 之间得 starNum 颗星，并播放 voice
 */
public class TreasureConfigs implements Parcelable {
    private int minScore;
    private int maxScore;
    private int starNum;
    private String voice;

    public int getMinScore() {
        return minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public int getStarNum() {
        return starNum;
    }

    public String getVoice() {
        return voice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.minScore);
        dest.writeInt(this.maxScore);
        dest.writeInt(this.starNum);
        dest.writeString(this.voice);
    }

    protected TreasureConfigs(Parcel in) {
        this.minScore = in.readInt();
        this.maxScore = in.readInt();
        this.starNum = in.readInt();
        this.voice = in.readString();
    }

    /**
     * TreasureBean's constructor passes this CREATOR to createTypedArrayList to rebuild each band.
     */
    public static final Parcelable.Creator<TreasureConfigs> CREATOR = new Parcelable.Creator<TreasureConfigs>() {
        @Override
        public TreasureConfigs createFromParcel(Parcel source) {
            return new TreasureConfigs(source);
        }

        @Override
        public TreasureConfigs[] newArray(int size) {
            return new TreasureConfigs[size];
        }
    };
}
