/*
 * Parcelable value object for a single word: image, word, meaning, video, level id, and two int
 * flags for pay-user and purchase state. Its fields go into and out of a Parcel one by one through
 * writeToParcel and the protected Parcel constructor, so those two must stay in step.
 */
package com.evdanix.module_maincourse.wordCard.repertory.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WordCardBean implements Parcelable {
    private String image;
    private int isPayUser;
    private String word;
    private String wordMeaning;
    private String wordVideo;
    private int isBuy;
    private int levelId;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsPayUser() {
        return isPayUser;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public void setIsPayUser(int isPayUser) {
        this.isPayUser = isPayUser;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordMeaning() {
        return wordMeaning;
    }

    public void setWordMeaning(String wordMeaning) {
        this.wordMeaning = wordMeaning;
    }

    public String getWordVideo() {
        return wordVideo;
    }

    public void setWordVideo(String wordVideo) {
        this.wordVideo = wordVideo;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public WordCardBean() {
    }

    /**
     * Android calls this to rebuild a WordCardBean from a Parcel or to size an array of them.
     */
    public static final Creator<WordCardBean> CREATOR = new Creator<WordCardBean>() {
        @Override
        public WordCardBean createFromParcel(Parcel in) {
            return new WordCardBean(in);
        }

        @Override
        public WordCardBean[] newArray(int size) {
            return new WordCardBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeInt(isPayUser);
        dest.writeString(word);
        dest.writeString(wordMeaning);
        dest.writeString(wordVideo);
        dest.writeInt(isBuy);
        dest.writeInt(levelId);
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    protected WordCardBean(Parcel in) {
        image = in.readString();
        isPayUser = in.readInt();
        word = in.readString();
        wordMeaning = in.readString();
        wordVideo = in.readString();
        isBuy = in.readInt();
        levelId = in.readInt();
    }
}
