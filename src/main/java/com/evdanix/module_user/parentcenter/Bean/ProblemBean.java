package com.evdanix.module_user.parentcenter.Bean;

/**
 * Practice results of one unit: its level, the unit's number in that level, and how many answers
 * were right and wrong.
 */
public class ProblemBean {

    private int unitId;
    private int level;
    private int unitNum;
    private int rightNum;
    private int wrongNum;

    public int getUnitId() {
        return unitId;
    }

    public int getLevel() {
        return level;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public int getRightNum() {
        return rightNum;
    }

    public int getWrongNum() {
        return wrongNum;
    }
}
