/*
 * Carries a child's study summary, made of counts, time figures and the baby's name and image, and
 * implements Parcelable so it can be written to a Parcel and read back. writeToParcel and the
 * private Parcel constructor form a pair: they write and read the same eleven fields in the same
 * order. The framework calls that constructor through CREATOR.
 */
package com.evdanix.module_user.parentcenter.Bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyDetailBean implements Parcelable {

    public static final String TAG = "StudyDetailBean";
    /**
     * 学习天数
     */
    private int studyDays;

    /**
     * 学习分钟数
     */
    private int studyMinutes;

    /**
     * 学习小时数
     */
    private float studyHours;

    /**
     * 完成单元数量
     */
    private int unitNum;

    /**
     * 学习过句子数量
     */
    private int sentenceNum;

    /**
     * 学习过单词的数量
     */
    private int wordsNum;

    /**
     * 演唱歌曲数量
     */
    private int songsNum;

    /**
     * 获得星星数
     */
    private int starCoins;

    /**
     * 获得竹子数
     */
    private int bamboos;

    /**
     * 宝宝头像
     */
    private String babyImg;

    /**
     * 宝宝姓名
     */
    private String babyName;


    public int getStudyDays() {
        return studyDays;
    }

    public void setStudyDays(int studyDays) {
        this.studyDays = studyDays;
    }

    public int getStudyMinutes() {
        return studyMinutes;
    }

    public void setStudyMinutes(int studyMinutes) {
        this.studyMinutes = studyMinutes;
    }

    public float getStudyHours() {
        return studyHours;
    }

    public void setStudyHours(int studyHours) {
        this.studyHours = studyHours;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
    }

    public int getSentenceNum() {
        return sentenceNum;
    }

    public void setSentenceNum(int sentenceNum) {
        this.sentenceNum = sentenceNum;
    }

    public int getWordsNum() {
        return wordsNum;
    }

    public void setWordsNum(int wordsNum) {
        this.wordsNum = wordsNum;
    }

    public int getSongsNum() {
        return songsNum;
    }

    public void setSongsNum(int songsNum) {
        this.songsNum = songsNum;
    }

    public int getStarCoins() {
        return starCoins;
    }

    public void setStarCoins(int starCoins) {
        this.starCoins = starCoins;
    }

    public int getBamboos() {
        return bamboos;
    }

    public void setBamboos(int bamboos) {
        this.bamboos = bamboos;
    }

    public String getBabyImg() {
        return babyImg;
    }

    public void setBabyImg(String babyImg) {
        this.babyImg = babyImg;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is the contract: studyHours is the third value and the only float, and the two
        // strings come last. Any change here must be copied into the Parcel constructor, or every
        // later field is read from the wrong slot.
        dest.writeInt(studyDays);
        dest.writeInt(studyMinutes);
        dest.writeFloat(studyHours);
        dest.writeInt(unitNum);
        dest.writeInt(sentenceNum);
        dest.writeInt(wordsNum);
        dest.writeInt(songsNum);
        dest.writeInt(starCoins);
        dest.writeInt(bamboos);
        dest.writeString(babyImg);
        dest.writeString(babyName);
    }

    /**
     * The no-argument constructor leaves every number at 0 and both strings null, so the bean can
     * be built field by field with setters.
     */
    public StudyDetailBean() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; readString returns null
     * where null was written, so a null babyImg or babyName stays null across the round trip.
     */
    private StudyDetailBean(Parcel source) {
        this.studyDays = source.readInt();
        this.studyMinutes = source.readInt();
        this.studyHours = source.readFloat();
        this.unitNum = source.readInt();
        this.sentenceNum = source.readInt();
        this.wordsNum = source.readInt();
        this.songsNum = source.readInt();
        this.starCoins = source.readInt();
        this.bamboos = source.readInt();
        this.babyImg = source.readString();
        this.babyName = source.readString();
    }

    /**
     * The framework reads this public static CREATOR field to rebuild instances; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<StudyDetailBean> CREATOR = new Creator<StudyDetailBean>() {
        @Override
        public StudyDetailBean createFromParcel(Parcel source) {
            return new StudyDetailBean(source);
        }

        @Override
        public StudyDetailBean[] newArray(int size) {
            return new StudyDetailBean[size];
        }
    };

}
