package com.evdanix.module_maincourse.Unit.UnitMain.bean;

import java.util.List;

/**
 * Data of the getUnits response: the units of one level, the level being learned and the days
 * left on the level.
 */
public class LevelUnitBean {

    private int levelLastDays;
    private int leaningLevel;
    private int leaningUnit;
    private List<UnitsBean> units;

    public int getLevelLastDays() {
        return levelLastDays;
    }

    public int getLeaningLevel() {
        return leaningLevel;
    }

    public int getLeaningUnit() {
        return leaningUnit;
    }

    public List<UnitsBean> getUnits() {
        return units;
    }

    /**
     * One unit of the level. status: 0 message, 1 open, 2 cartoon only, 3 level not bought, 4 not
     * yet open.
     */
    public static class UnitsBean {

        private int id;
        private int unitSerialNumber;
        private String title;
        private String img;
        private int status;
        private String message;
        private boolean isShowYellow;
        private boolean getPuzzle;

        public int getId() {
            return id;
        }

        public int getUnitSerialNumber() {
            return unitSerialNumber;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public boolean getIsShowYellow() {
            return isShowYellow;
        }

        public boolean isGetPuzzle() {
            return getPuzzle;
        }
    }
}
