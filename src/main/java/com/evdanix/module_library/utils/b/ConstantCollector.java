/*
 * Collects the values of public StoragePaths fields marked with ConfigFlag into one of two lists,
 * chosen by the flag's first-group or second-group attribute. Fields without the marker are left
 * out of both lists.
 */
package com.evdanix.module_library.utils.b;

import com.evdanix.module_library.config.StoragePaths;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ConstantCollector {
    /**
     * getFields returns only public fields, inherited ones included, in no guaranteed order.
     * field.get(null) requires each marked field to be static, and the cast requires a String
     * value. An access failure is logged and the list gathered so far is returned.
     */
    public static List<String> getFirstGroup() {
        List<String> list = new ArrayList<>();
        Field[] fields = StoragePaths.class.getFields();
        try {
            for (Field field:fields) {
                ConfigFlag annotation = field.getAnnotation(ConfigFlag.class);
                if (annotation != null&&annotation.includeInFirstGroup() ) {
                    list.add((String)field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same walk as getFirstGroup, filtered on includeInSecondGroup instead.
     */
    public static List<String> getSecondGroup() {
        List<String> list = new ArrayList<>();
        Field[] fields = StoragePaths.class.getFields();
        try {
            for (Field field:fields) {
                ConfigFlag annotation = field.getAnnotation(ConfigFlag.class);
                if (annotation != null&&annotation.includeInSecondGroup()) {
                    list.add((String)field.get(null));
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }
}
