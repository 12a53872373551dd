// Stand-in for the Duia login SDK (cc.com.duiaauth, not served): starts a Duia sign-in. The real
// SDK opens Duia's login page and, when the user is done, broadcasts RECEIVERA_CTION. No Duia
// login app or service exists here, so nobody can sign in: the answer comes at once, after the
// caller has registered its receiver, and DuiaLoginInfoUtils then holds no signed-in user.
package cc.com.duiaauth.duiaauthlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class StartDuiaLoginHelper {

    /** The "type" extra of the result broadcast: the sign-in ended without a Duia user. */
    public static final int RESULT_NOT_SIGNED_IN = 0;

    public static void startDuiaLogin(Context context) {
        Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> app.sendBroadcast(new Intent(DuiaLoginConfig.RECEIVERA_CTION)
                .setPackage(app.getPackageName())
                .putExtra("type", RESULT_NOT_SIGNED_IN)));
    }
}
