/*
 * Keeps one PreferenceStore per name in a static map and creates it on first request. Callers
 * using the same name therefore share one editor and its staged changes.
 */
package com.evdanix.module_library.storage;

import java.util.HashMap;

public class PreferenceStoreCache {
    private static HashMap<String, PreferenceStore> stores = new HashMap<>();
    public static PreferenceStore get(String name) {
        return getOrCreate(name);
    }

    private static PreferenceStore getOrCreate(String name) {
        PreferenceStore preferenceStore;
        if (stores.containsKey(name)) {
            preferenceStore = stores.get(name);
        }else {
            preferenceStore = new PreferenceStore(name);
            stores.put(name, preferenceStore);
        }
        return preferenceStore;
    }


}
