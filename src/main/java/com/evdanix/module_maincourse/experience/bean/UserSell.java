/*
 * Data holder for the getUserSell reply. It carries the seller's name and the wechatId that the
 * course screen shows in its dialog.
 */
package com.evdanix.module_maincourse.experience.bean;

public class UserSell {
    private String sellName;
    private String wechatId;

    public String getSellName() {
        return sellName;
    }

    public void setSellName(String sellName) {
        this.sellName = sellName;
    }

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }
}
