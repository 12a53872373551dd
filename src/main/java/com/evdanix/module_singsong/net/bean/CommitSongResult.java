/*
 * Plain data holder that pairs a type string with an integer userSingSongId, read and written only
 * through its getters and setters.
 */
package com.evdanix.module_singsong.net.bean;

public class CommitSongResult {
    private String type;
    private int userSingSongId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUserSingSongId() {
        return userSingSongId;
    }

    public void setUserSingSongId(int userSingSongId) {
        this.userSingSongId = userSingSongId;
    }
}
