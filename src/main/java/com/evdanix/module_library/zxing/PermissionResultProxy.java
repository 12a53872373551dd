/*
 * For each permission in a request result, records whether it was denied in a way that should not
 * be asked again. It then always hands the unchanged result to the scan activity, which forwards
 * it to its CaptureManager.
 */
package com.evdanix.module_library.zxing;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * The class inserted codes into the onRequestPermissionsResult() method of the activity.
 * <p>
 * Write the permission request result to SharedPreferences to determine whether it is allowed
 * "Don't ask again".
 */
class PermissionResultProxy {

    @Insert(value = "onRequestPermissionsResult", mayCreateSuper = false)
    @TargetClass(value = "android.app.Activity", scope = Scope.ALL)
    static void handlePermissionResult(CodeScanActivity thiz, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("requestPermissionsProxy", "onRequestPermissionsResultHook ");

        // shouldShowRequestPermissionRationale exists from API 23 on, so older devices skip the
        // recording and only dispatch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = (Activity) thiz;
            int len = permissions.length;
            int index;
            for (index = 0; index < len; index++) {
                String permission = permissions[index];
                int grantResult = grantResults[index];

                // Number of earlier requests for this permission, read from its own preference
                // file; 0 when nothing is stored.
                int requestNum = SPUtils.getInstance("SP_NAME_PERMISSION_REQUEST_NUM").getInt(permission, 0);

                boolean shouldShowRequestPermissionRationale = activity.shouldShowRequestPermissionRationale(permission);

                boolean denyAndDontAskAgain = false;
                // A denial counts as permanent only when no rationale would be shown and the
                // permission was requested before. Example: DENIED, no rationale, requestNum 2
                // gives true; the same result with requestNum 0 gives false.
                if (grantResult == PackageManager.PERMISSION_DENIED && (!shouldShowRequestPermissionRationale) && (requestNum > 0)) {
                    denyAndDontAskAgain = true;
                }

                // Stored under the permission name, so each result overwrites the previous flag
                // for that permission.
                SPUtils.getInstance("DUIA_PERMISSION_ASK").put(permission, denyAndDontAskAgain);

                Log.d("requestPermissionsProxy", "permission = " + permission + ", grantResult = " + grantResult + ", shouldShowRequestPermissionRationale = " + shouldShowRequestPermissionRationale);
                Log.d("requestPermissionsProxy", "denyAndDontAskAgain = " + denyAndDontAskAgain);
                Log.d("requestPermissionsProxy", "requestPNum = " + requestNum);
            }
        }
        // Reached on every API level, after the loop when it runs.
        thiz.dispatchPermissionResult(requestCode, permissions, grantResults);
    }
}
