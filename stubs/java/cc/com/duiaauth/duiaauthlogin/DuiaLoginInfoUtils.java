// Stand-in for the Duia login SDK (cc.com.duiaauth, not served): reads the user the last Duia
// sign-in produced. Without Duia's login app and service no one ever signs in here, so there is
// never a user to read.
package cc.com.duiaauth.duiaauthlogin;

import android.content.Context;

public class DuiaLoginInfoUtils {

    private static final DuiaLoginInfoUtils INSTANCE = new DuiaLoginInfoUtils();

    public static DuiaLoginInfoUtils getSingleton() {
        return INSTANCE;
    }

    /** The signed-in Duia user for the result broadcast's type, or null when none signed in. */
    public DuiaUserInfoEntity getDuiaUserInfo(Context context, int type) {
        return null;
    }
}
