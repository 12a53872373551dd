/*
 * Keeps a fixed set of fully qualified class names, filled once in a static block, and answers
 * whether an object's runtime class is one of them.
 */
package com.evdanix.module_library.allowlist.listen;

import java.util.ArrayList;

public class ListenActivityAllowlist {
    private static ArrayList<String> classNames = new ArrayList<>();

    static {
        classNames.add("com.evdanix.module_maincourse.Unit.ListenSong.view.ListenSongActivity");
        classNames.add("com.evdanix.module_kidspeak.view.KsDetailActivity");
        classNames.add("com.evdanix.module_maincourse.Unit.ParentClass.view.WordCardActivity");
        classNames.add("com.evdanix.module_singsong.details.view.SingSongDetailActivity");
        classNames.add("com.evdanix.module_maincourse.Unit.kidPlay.PlayMainActivity");
    }

    /**
     * 判断当前传入对象的类名是否允许调用
     */
    public static boolean isAllowed(Object object) {
        // Matches the exact runtime class name, so a subclass of a listed class is not allowed,
        // and a null argument throws NullPointerException.
        String name = object.getClass().getName();
        return classNames.contains(name);
    }
}
