/*
 * Maps only the msgCode and msg fields of a response envelope; Gson ignores the data field here.
 */
package com.evdanix.module_library.retrofit.adapter;

import com.google.gson.annotations.SerializedName;

public class CustomHttpStatus {
    @SerializedName("msgCode")
    private int msgCode;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return msgCode;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Only 0 counts as success; for example 1004 (token expired) or -3 both count as invalid.
     */
    public boolean isCodeInvalid() {
        return !(msgCode == 0);
    }
}
