/*
 * Resolves a route tag to a class through RouterMap. It returns JumpFail when the lookup throws or
 * gives null, so callers never receive null.
 */
package com.evdanix.module_library.application;

import cn.leo.apt_library.router.RouterMap;

public class RouterT {

    public static Class<?> getClassByTag(String tag) {
        Class<?> cls  = null;
        try {
            cls =  RouterMap.getClassByTag(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cls == null){
            cls = JumpFail.class;
        }
        return cls;
    }
}
