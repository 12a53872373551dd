/*
 * A mutable bean for one unit's details, filled from the data of the getUnitInfo response. Several
 * flags arrive as ints instead of booleans, so callers read the raw int or a helper that compares
 * against 1.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.net;

public class UnitInfo {

    private String unitName;
    private String animationIcon;
    private String songIcon;
    private int totalBamboo;
    private int winBamboo;
    /**
     * This is an integer flag. Its getter isCorrectionClass returns the int itself, not a boolean.
     */
    private int isCorrectionClass;
    private String correctionClassMessage;
    private int nextModule;
    /**
     * This is an integer flag, read as a boolean through isDisplayStudyReport.
     */
    private int isDisplayStudyReport;

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getAnimationIcon() {
        return animationIcon;
    }

    public void setAnimationIcon(String animationIcon) {
        this.animationIcon = animationIcon;
    }

    public String getSongIcon() {
        return songIcon;
    }

    public void setSongIcon(String songIcon) {
        this.songIcon = songIcon;
    }

    public int getTotalBamboo() {
        return totalBamboo;
    }

    public void setTotalBamboo(int totalBamboo) {
        this.totalBamboo = totalBamboo;
    }

    public int getWinBamboo() {
        return winBamboo;
    }

    public void setWinBamboo(int winBamboo) {
        this.winBamboo = winBamboo;
    }

    /**
     * The name reads like a boolean test, but the method returns the stored int, so callers must
     * compare the value themselves.
     */
    public int isCorrectionClass() {
        return isCorrectionClass;
    }

    public void setIsCorrectionClass(int isCorrectionClass) {
        this.isCorrectionClass = isCorrectionClass;
    }

    public String getCorrectionClassMessage() {
        return correctionClassMessage;
    }

    public void setCorrectionClassMessage(String correctionClassMessage) {
        this.correctionClassMessage = correctionClassMessage;
    }

    public int getNextModule() {
        return nextModule;
    }

    public void setNextModule(int nextModule) {
        this.nextModule = nextModule;
    }

    public int getIsDisplayStudyReport() {
        return isDisplayStudyReport;
    }

    /**
     * Returns true only for exactly 1. For example, 0, 2 or -1 all give false.
     */
    public boolean isDisplayStudyReport(){
        return(getIsDisplayStudyReport()==1);
    }

    public void setIsDisplayStudyReport(int isDisplayStudyReport) {
        this.isDisplayStudyReport = isDisplayStudyReport;
    }
}
