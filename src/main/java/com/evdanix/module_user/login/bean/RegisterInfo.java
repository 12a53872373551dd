/*
 * Gson-mapped holder that binds the JSON keys token, starkidId and userId to fields with plain
 * getters and setters. userId is a primitive int, so it reads 0 when the key is absent.
 */
package com.evdanix.module_user.login.bean;

import com.google.gson.annotations.SerializedName;

public class RegisterInfo {

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @SerializedName("token")
    private String token;

    public String getStarkidId() {
        return starkidId;
    }

    public void setStarkidId(String starkidId) {
        this.starkidId = starkidId;
    }

    @SerializedName("starkidId")
    private String starkidId;
    @SerializedName("userId")
    private int    userId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
