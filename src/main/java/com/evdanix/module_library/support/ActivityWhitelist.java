/*
 * Holds a fixed set of fully qualified activity class names and answers whether an object's
 * runtime class is one of them.
 */
package com.evdanix.module_library.support;

import java.util.ArrayList;

public class ActivityWhitelist {
    private static ArrayList<String> activityNames = new ArrayList<>();

    static {
        activityNames.add("com.evdanix.starkid.view.MainActivity");
        activityNames.add("com.evdanix.module_maincourse.Unit.kidPlay.PlayMainActivity");
        activityNames.add("com.evdanix.module_singsong.details.view.SingSongDetailActivity");
        activityNames.add("com.evdanix.module_maincourse.Unit.SingTogetherShare.SingTogetherShareActivity");
        activityNames.add("com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity");
        activityNames.add("com.evdanix.module_user.login.view.LoginProfileActivity");
        activityNames.add("com.evdanix.module_maincourse.Unit.ParentClass.view.EnterActivity");
        activityNames.add("com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity");
    }

    /**
     * Matching uses the exact runtime class name, so an instance of a listed activity matches but
     * a subclass of it returns false. activity must be non-null, because getClass is called on it.
     */
    public static boolean isWhitelistedActivity(Object activity)
    {
        String activityName = activity.getClass().getName();
        return activityNames.contains(activityName);
    }
}
