/*
 * Returns true only when the version code from ServiceParams is strictly greater than the
 * installed one and the installed code could be read. Otherwise it can show a toast saying the app
 * is already the latest version.
 */
package com.evdanix.module_library.utils.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.utils.ToastUtils;

public class ApkVersionChecker {

    public static boolean hasNewVersion(AppCompatActivity activity){
        return hasNewVersion(activity,false);
    }

    public static boolean hasNewVersion(AppCompatActivity activity, boolean showLatestToast) {
        ServiceParamsBean params = ServiceParams.getParams();
        PackageManager pm = activity.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 marks a failed lookup and never counts as outdated. For example, installed 12 and
        // server 13 returns true, while equal codes return false.
        if (params.getAndroidVersionCode() > versionCode && versionCode != -1) {
            return true;
        }else if (showLatestToast) {
            ToastUtils.showLong(activity, "已是最新版本!");
        }
        return false;
    }
}
