package com.evdanix.module_maincourse.hand_puppets_show.bean;

/**
 * An episode's video with its saved position (playTime) and its quiz: the right word's voice and
 * picture, the wrong word's picture, and whether it was answered (1).
 */
public class HandPuppetsVideoBean {
    private int id;
    private String url;
    private int playTime;
    private String correctWordVoice;
    private String correctWordImage;
    private String wrongWordImage;
    private int isAnswer;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getPlayTime() {
        return playTime;
    }

    public String getCorrectWordVoice() {
        return correctWordVoice;
    }

    public String getCorrectWordImage() {
        return correctWordImage;
    }

    public String getWrongWordImage() {
        return wrongWordImage;
    }

    public int isAnswer() {
        return isAnswer;
    }
}
