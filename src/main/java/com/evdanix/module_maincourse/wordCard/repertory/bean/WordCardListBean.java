/*
 * Parcelable model for one word card in a level: cover image, purchase flag, level and card ids,
 * and a list of per-word entries. Each entry holds an image, word, meaning, video, purchase flag
 * and level. isLock derives the locked state from the purchase flag. Both classes copy their
 * fields into and out of a Parcel in a fixed order, and the outer class writes the nested list
 * element by element through the entries' own Parcelable code.
 */
package com.evdanix.module_maincourse.wordCard.repertory.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WordCardListBean implements Parcelable {
    //单词卡图片URL
    private String coverImage;
    //是否已购买 1 =已购买 0 =去购买
    private int isBuy;
    private int levelId;
    //单词卡id
    private int levelWordCardId;
    /**
     * Per-word entries of this card; WordCardAdapter joins their words for the card text.
     */
    private List<LevelWordCardConfigDtosBean> levelWordCardConfigDtos;

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getLevelWordCardId() {
        return levelWordCardId;
    }

    public void setLevelWordCardId(int levelWordCardId) {
        this.levelWordCardId = levelWordCardId;
    }

    public List<LevelWordCardConfigDtosBean> getLevelWordCardConfigDtos() {
        return levelWordCardConfigDtos;
    }

    public void setLevelWordCardConfigDtos(List<LevelWordCardConfigDtosBean> levelWordCardConfigDtos) {
        this.levelWordCardConfigDtos = levelWordCardConfigDtos;
    }

    /**
     * Locked only when isBuy is exactly 0; 1, which the field comment gives for bought, or any
     * other value counts as unlocked.
     */
    public boolean isLock() {
        return 0 == isBuy;
    }

    public WordCardListBean() {
    }


    /**
     * Used by Android to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<WordCardListBean> CREATOR = new Creator<WordCardListBean>() {
        @Override
        public WordCardListBean createFromParcel(Parcel in) {
            return new WordCardListBean(in);
        }

        @Override
        public WordCardListBean[] newArray(int size) {
            return new WordCardListBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coverImage);
        dest.writeInt(isBuy);
        dest.writeInt(levelId);
        dest.writeInt(levelWordCardId);
        dest.writeList(levelWordCardConfigDtos);
    }

    protected WordCardListBean(Parcel in) {
        coverImage = in.readString();
        isBuy = in.readInt();
        levelId = in.readInt();
        levelWordCardId = in.readInt();
        // The list is created and assigned before readList fills it, so after unparceling the
        // field is a non-null ArrayList. The class loader lets the nested entries be found and
        // rebuilt.
        ArrayList<LevelWordCardConfigDtosBean> readList = new ArrayList<>();
        levelWordCardConfigDtos = readList;
        in.readList(readList, LevelWordCardConfigDtosBean.class.getClassLoader());
    }

    /**
     * One word inside a card, also returned on its own by the level-config request.
     */
    public static class LevelWordCardConfigDtosBean implements Parcelable {
        //单词图片
        private String image;
        //单词
        private String word;
        //单词含义
        private String wordMeaning;
        //单词视频
        private String wordVideo;
        private int isBuy;
        private int levelId;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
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

        public int getIsBuy() {
            return isBuy;
        }

        public void setIsBuy(int isBuy) {
            this.isBuy = isBuy;
        }

        public int getLevelId() {
            return levelId;
        }

        public void setLevelId(int levelId) {
            this.levelId = levelId;
        }

        public LevelWordCardConfigDtosBean() {
        }

        public static final Creator<LevelWordCardConfigDtosBean> CREATOR = new Creator<LevelWordCardConfigDtosBean>() {
            @Override
            public LevelWordCardConfigDtosBean createFromParcel(Parcel in) {
                return new LevelWordCardConfigDtosBean(in);
            }

            @Override
            public LevelWordCardConfigDtosBean[] newArray(int size) {
                return new LevelWordCardConfigDtosBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(image);
            dest.writeInt(isBuy);
            dest.writeInt(levelId);
            dest.writeString(word);
            dest.writeString(wordMeaning);
            dest.writeString(wordVideo);
        }

        protected LevelWordCardConfigDtosBean(Parcel in) {
            image = in.readString();
            isBuy = in.readInt();
            levelId = in.readInt();
            word = in.readString();
            wordMeaning = in.readString();
            wordVideo = in.readString();
        }
    }
}
