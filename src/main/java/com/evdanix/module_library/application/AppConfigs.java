package com.evdanix.module_library.application;

public class AppConfigs {

    public static final String PRE_BUILD_TYPE = "prerelease";
    public static final String DEBUG_BUILD_TYPE = "debug";

    /**
     * Always false, so anything gated on it stays off.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * The system properties starkid.webUrl and starkid.baseUrl point the app at another server (the
     * stand-in one here); without them the release addresses stay.
     */
    public static String getWebUrl(){
        return System.getProperty("starkid.webUrl", "https://fe.static.cdn.example/");
    }
    public static String getBaseUrl() {
        return System.getProperty("starkid.baseUrl", "https://api.app.example/");
    }
    public static String getShareWebUrl1() {
        return "https://wap.app.example/";
    }
    /**
     * Both share URL getters return the same base.
     */
    public static String getShareWebUrl2() {
        return "https://wap.app.example/";
    }
    /**
     * Fixed to release; neither build type constant above is ever returned here.
     */
    public static String getBuildConfig() {
        return "release";
    }
}
