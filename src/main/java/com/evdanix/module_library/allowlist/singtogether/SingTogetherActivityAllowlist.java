/*
 * Holds a fixed set of fully qualified class names, loaded once in a static initializer, and
 * reports whether an object's runtime class name is in that set by exact string match.
 */
package com.evdanix.module_library.allowlist.singtogether;

import java.util.ArrayList;

public class SingTogetherActivityAllowlist {
    private static ArrayList<String> classNames = new ArrayList<>();

    static {
        classNames.add("com.evdanix.module_maincourse.Unit.SingTogetherShare.SingTogetherShareActivity");
        classNames.add("com.evdanix.module_singsong.details.view.SingSongDetailActivity");
        classNames.add("com.evdanix.module_maincourse.kidsPlay.view.activity.PracticeActivity");
        classNames.add("com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureSecondActivity");
        classNames.add("com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreSecondActivity");
        classNames.add("com.evdanix.module_maincourse.kidsPlay.view.activity.treasure.TreasureMoreFourthActivity");
    }

    /**
     * 判断当前传入对象的类名是否允许调用
     */
    public static boolean isAllowed(Object object) {
        String name = object.getClass().getName();
        // contains compares with equals, so a nested or anonymous class inside a listed activity
        // has a different name, with a $ suffix, and is rejected.
        return classNames.contains(name);
    }
}
