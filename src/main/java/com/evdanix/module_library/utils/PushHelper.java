/*
 * Registers push tags and an alias for the current user with JPushInterface. updatePushTags
 * derives them from login state and UserInfo, then setTagsAndAlias sends them, marking debug
 * builds so their registrations stay apart.
 */
package com.evdanix.module_library.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.bean.UserInfo;

import java.util.HashSet;
import java.util.Set;

public class PushHelper {

    public static void setTagsAndAlias(Context context, Set<String> tags, String alias) {
        // In debug builds the caller's set gains "debug" in place and the alias gets a suffix, so
        // user 42 registers as "42debug".
        if (AppConfigs.isDebug()) {
            tags.add("debug");
            alias += "debug";
            JPushInterface.setTags(context, 0, tags);

            JPushInterface.setAlias(context, 0, alias);
        } else {
            JPushInterface.setTags(context, 0, tags);
            JPushInterface.setAlias(context, 0, alias);
        }
    }

    /**
     * 更新推送Push Tags，用于推送
     */
    public static void updatePushTags(boolean isLogin, UserInfo userInfo) {
        if (isLogin) {
            Set<String> tags = new HashSet<>();
            String alias = String.valueOf(userInfo.getUserId());
            // userType 1 gives "paid", any other value "unpaid"; "duia" is added only for a
            // non-empty openid.
            tags.add(userInfo.getUserType() == 1 ? "paid" : "unpaid");
            if (userInfo.getDuiaOpenid() != null && !userInfo.getDuiaOpenid().isEmpty()) {
                tags.add("duia");
            }
            setTagsAndAlias(ApplicationProxy.getAppInstance().getApplicationContext(), tags, alias);
        } else {
            // When logged out, userInfo is not read, and both the single tag and the alias are
            // "unknown".
            Set<String> tags = new HashSet<>();
            tags.add("unknown");
            setTagsAndAlias(ApplicationProxy.getAppInstance().getApplicationContext(), tags, "unknown");
        }
    }
}
