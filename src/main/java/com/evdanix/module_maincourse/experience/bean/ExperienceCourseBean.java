package com.evdanix.module_maincourse.experience.bean;

/**
 * One day of the trial course: its unit, whether it is open (isOpen 1) or why not (message), and
 * what it teaches (songs, words and sentences).
 */
public class ExperienceCourseBean {
    private int id;
    private String img;
    private int isOpen;
    private int isFree;
    private String message;
    private int songNum;
    private int wordAndSentenceNum;
    private int unitSerialNumber;
    private int levelSerialNumber;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsFree() {
        return isFree;
    }

    public String getMessage() {
        return message;
    }

    public int getSongNum() {
        return songNum;
    }

    public int getWordAndSentenceNum() {
        return wordAndSentenceNum;
    }

    public int getUnitSerialNumber() {
        return unitSerialNumber;
    }

    public int getLevelSerialNumber() {
        return levelSerialNumber;
    }
}
