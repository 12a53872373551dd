package com.evdanix.module_maincourse.Unit.UnitSelect.net;

/**
 * Data of the punchShare response for the clock-in card: minutes on the unit and in all, speaking
 * turns, words learned and the share of learners beaten, with the images of the share picture.
 */
public class PunchInfo {

    private int unitStudyTime;
    private int allStudyTime;
    private int openNum;
    private int beatNum;
    private int vocabulary;
    private String unitImage;
    private String sellImage;

    public int getUnitStudyTime() {
        return unitStudyTime;
    }

    public int getAllStudyTime() {
        return allStudyTime;
    }

    public int getOpenNum() {
        return openNum;
    }

    public int getBeatNum() {
        return beatNum;
    }

    public int getVocabulary() {
        return vocabulary;
    }

    public String getUnitImage() {
        return unitImage;
    }

    public String getSellImage() {
        return sellImage;
    }
}
