/*
 * Plain holder for unit ids, zip URL strings, an id, an int first-time flag and star counts, with
 * getters, setters and one accumulator for the star total.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

public class PlayInitBean {
    /**
     * Kept as a raw int with no boolean accessor, unlike the isFirst field in PracticeResultBean.
     */
    private int isFirst;
    private int lastWinStar;
    private int nextUnitId;
    private int starNumber;
    private int id;
    private int unitId;
    private String zipUrl;
    private String nextZipUrl;
    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNextZipUrl() {
        return nextZipUrl;
    }

    public void setNextZipUrl(String nextZipUrl) {
        this.nextZipUrl = nextZipUrl;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getLastWinStar() {
        return lastWinStar;
    }

    public void setLastWinStar(int lastWinStar) {
        this.lastWinStar = lastWinStar;
    }

    public int getNextUnitId() {
        return nextUnitId;
    }

    public void setNextUnitId(int nextUnitId) {
        this.nextUnitId = nextUnitId;
    }

    public int getStarNumber() {
        return starNumber;
    }

    public void setStarNumber(int starNumber) {
        this.starNumber = starNumber;
    }

    /**
     * Adds to the current total instead of replacing it: with starNumber 3, addStarNumber(2)
     * leaves 5, and a negative argument lowers the total.
     */
    public void addStarNumber(int starNumber) {
        this.starNumber += starNumber;
    }
}
