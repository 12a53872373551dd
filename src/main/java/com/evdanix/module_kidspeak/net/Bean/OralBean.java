package com.evdanix.module_kidspeak.net.Bean;

/**
 * One dialogue of the family-speaking list (getOralList). isLock: 0 open, 1 locked until shared;
 * isCollect: 1 collected.
 */
public class OralBean {

    private int id;
    private String name;
    private String icon;
    private int isLock;
    private int isCollect;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getIsCollect() {
        return isCollect;
    }
}
