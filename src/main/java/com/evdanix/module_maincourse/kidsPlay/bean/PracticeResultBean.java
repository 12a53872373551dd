/*
 * Holds bamboo counts and a first-time flag for a successful play.
 */
package com.evdanix.module_maincourse.kidsPlay.bean;

/**
 * 成功玩法的上传
 */
public class PracticeResultBean {

    private int bamboo;//获得竹子总数量
    private int isFirst;//是否第一次获得这么多竹子
    private int showBamboo;//竹子选关空格子里放的竹子数

    public int getBamboo() {
        return bamboo;
    }

    public void setBamboo(int bamboo) {
        this.bamboo = bamboo;
    }

    /**
     * Only the stored value 1 reads as true, and setIsFirst stores 1 or 0.
     */
    public boolean isFirst() {
        return isFirst == 1;
    }

    public void setIsFirst(boolean first) {
        isFirst = first ? 1 : 0;
    }

    public int getShowBamboo() {
        return showBamboo;
    }

    public void setShowBamboo(int showBamboo) {
        this.showBamboo = showBamboo;
    }
}
