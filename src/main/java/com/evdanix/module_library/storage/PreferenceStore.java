/*
 * Wraps one named SharedPreferences file with a reusable editor for chained writes and typed
 * reads. The constructor resolves the name to a file through ApplicationProxy. put stages values
 * on the single editor, and nothing is saved until apply is called.
 */
package com.evdanix.module_library.storage;

import android.content.SharedPreferences;

import com.evdanix.module_library.application.ApplicationProxy;

public class PreferenceStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    PreferenceStore(String name){
        prefs = getSharedPrefs(name);
        editor = prefs.edit();
    }

    /**
     * Six known names map to the file of the same name; any other name falls back to
     * share_app_data.
     */
    private SharedPreferences getSharedPrefs(String name) {
        switch (name) {
            case "sp_config_data":
                return ApplicationProxy.getInstance().getSp("sp_config_data");
            case "sp_kids_play":
                return ApplicationProxy.getInstance().getSp("sp_kids_play");
            case "share_app_data":
                return ApplicationProxy.getInstance().getSp("share_app_data");

            case "share_user_data":
                return ApplicationProxy.getInstance().getSp("share_user_data");

            case "sp_kp_treasure":
                return ApplicationProxy.getInstance().getSp("sp_kp_treasure");

            case "sp_module_phs":
                return ApplicationProxy.getInstance().getSp("sp_module_phs");

        }

        return ApplicationProxy.getInstance().getSp("share_app_data");
    }

    /**
     * Chooses the editor call by the value's runtime class, and other types are stored as text, so
     * a Double 2.5 becomes the string "2.5". A null value reaches value.toString() and throws
     * NullPointerException.
     */
    public PreferenceStore put(String key,Object value){
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        return this;
    }

    /**
     * Saves every change staged since the last apply. SharedPreferences updates memory at once and
     * writes to disk in the background.
     */
    public void apply(){
        editor.apply();
    }
    public String getString(String key,String defValue){
        return prefs.getString(key,defValue);
    }

    public int getInt(String key,int defValue){
        return prefs.getInt(key,defValue);
    }

    public Boolean getBoolean(String key,Boolean defValue){
        return prefs.getBoolean(key,defValue);
    }
    public Long getLong(String key,Long defValue){
        return prefs.getLong(key,defValue);
    }



}
