package com.evdanix.module_maincourse.pictureBook.net.bean;

/**
 * One page of a picture book (cartoonBook.json in the book's zip): its picture, its audio, how many
 * seconds the child may record for it, and the sentence in English and Chinese.
 */
public class PictureBookDetailItemBean {
    private String image;
    private String video;
    private int recordTime;
    private String english;
    private String chinese;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public String getEnglish() {
        return english;
    }

    public String getChinese() {
        return chinese;
    }
}
