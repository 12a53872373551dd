/*
 * Stand-in for the cn.leo annotation-processor router map (not served here). The app's route tags
 * are the simple names of its activities, so the map is the manifest: it finds the activity whose
 * simple class name is the tag, or null.
 */
package cn.leo.apt_library.router;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdanix.module_library.application.ApplicationProxy;

public class RouterMap {

    public static Class<?> getClassByTag(String tag) throws Exception {
        Application app = ApplicationProxy.getAppInstance();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        if (info.activities == null) {
            return null;
        }
        for (ActivityInfo activity : info.activities) {
            String name = activity.name;
            if (name.substring(name.lastIndexOf('.') + 1).equals(tag)) {
                return Class.forName(name);
            }
        }
        return null;
    }
}
