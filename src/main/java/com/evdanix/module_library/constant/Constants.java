package com.evdanix.module_library.constant;

public class Constants {

    /**
     * The stored token while nobody is logged in (UserInfoStore.getToken's default).
     */
    public static final String NO_TOKEN = "";
}
