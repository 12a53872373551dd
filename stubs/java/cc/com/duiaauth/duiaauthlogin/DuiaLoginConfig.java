// Stand-in for the Duia login SDK (cc.com.duiaauth, not served): its settings. The SDK signs a
// user in through Duia's own login app and service, which can't be had here.
package cc.com.duiaauth.duiaauthlogin;

public class DuiaLoginConfig {
    /** The SDK's action for the broadcast that carries the login result. */
    public static final String RECEIVERA_CTION = "cc.com.duiaauth.duiaauthlogin.LOGIN_RESULT";

    /** Which Duia environment the login goes to; kept, as no Duia service is reached here. */
    public static String api_env = "release";
}
