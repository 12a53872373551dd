/*
 * Holds service keys and secrets as public static String fields that other classes read directly;
 * none is final, so any code can reassign one at runtime.
 */
package com.evdanix.module_library.config;

/**
 * 第三方服务凭证
 */
public class ApiCredentials {

    public static String rsaPublicKey = "YOUR_RSA_PUBLIC_KEY";

    public static String umengAppKey = "YOUR_UMENG_APP_KEY";

    public static String buglyAppId = "YOUR_BUGLY_APP_ID";

    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    /**
     * BaseWebView's bridge returns the current value of this field to pages whose address starts
     * with the configured web URL.
     */
    public static String signingSecret = "YOUR_SIGNING_SECRET";
    public static String wechatOriginalId = "YOUR_WECHAT_ORIGINAL_ID";
    public static String appSecret = "YOUR_APP_SECRET";

    public static String tencentAppId = "YOUR_TENCENT_APP_ID";
    public static String tencentSecretId = "YOUR_TENCENT_SECRET_ID";
    public static String tencentSecretKey = "YOUR_TENCENT_SECRET_KEY";

    public static String placeholder = "";
}
