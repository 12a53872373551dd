package com.evdanix.module_library.constant;

/**
 * Values that stand for "not set".
 */
public class Constants {
    /**
     * A page url that was not given; the purchase page then opens its main page.
     */
    public static final String UNSET_URL = "";
    /**
     * The stored token of a user who is not logged in (UserInfoStore.getToken()).
     */
    public static final String NO_TOKEN = "";
}
