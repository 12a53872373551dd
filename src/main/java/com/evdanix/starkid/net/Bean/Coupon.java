package com.evdanix.starkid.net.Bean;

/**
 * A coupon that the home screen pops up once; the use times are "yyyy-MM-dd HH:mm:ss" texts.
 */
public class Coupon {

    private int id;

    private String name;

    private int amount;

    private int miniCost;

    private String useStartTime;

    private String useEndTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public int getMiniCost() {
        return miniCost;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }
}
