/*
 * Holds one string, wechatId, which stays null until the setter is called.
 */
package com.evdanix.module_user.parentcenter.Bean;

public class TeacherContactBean {

    private String wechatId;

    public String getWechatId() {
        return wechatId;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }
}
