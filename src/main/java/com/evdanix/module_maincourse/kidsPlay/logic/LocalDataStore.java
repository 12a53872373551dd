/*
 * Keeps two local lists, practice records and treasure records, as Gson JSON arrays in the
 * "sp_kids_play" preference store, with one key per list. Each load reads and parses the whole
 * array. The single-record savers reload the array, append one entry and write the whole array
 * back, while the list savers overwrite the key with the list they are given.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeLocalDataBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureLocalDataBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class LocalDataStore {

  /*===============================练习===============================*/

    public static ArrayList<PracticeLocalDataBean> loadPracticeData() {
        // The "[]" default makes a key that was never written parse to an empty list instead of
        // null, so savePracticeRecord can append straight away.
        String data = PreferenceStoreCache.get("sp_kids_play").getString("sp_kp_local_data", "[]");
        LogUtil.logInfo("KPLocalDataHelper", data);
        // For a List type token Gson builds an ArrayList, which is why the result can be returned
        // as ArrayList.
        return new Gson().fromJson(data, new TypeToken<List<PracticeLocalDataBean>>() {
        }.getType());
    }

    public static void savePracticeRecord(PracticeLocalDataBean record) {
        ArrayList<PracticeLocalDataBean> current = loadPracticeData();
        current.add(record);
        // Read, modify, write: the old records and the new one are serialized again together, so
        // two stored records become a three-element array.
        PreferenceStoreCache.get("sp_kids_play").put("sp_kp_local_data", (Object) new Gson().toJson(current)).apply();
    }

    /**
     * Replaces everything stored under the key; passing an empty list stores "[]".
     */
    public static void savePracticeList(ArrayList<PracticeLocalDataBean> savedData) {
        PreferenceStoreCache.get("sp_kids_play").put("sp_kp_local_data", (Object) new Gson().toJson
                (savedData)).apply();
    }

    /*===============================宝箱（开宝箱）===============================*/

    public static ArrayList<TreasureLocalDataBean> loadTreasureData() {
        String data = PreferenceStoreCache.get("sp_kids_play").getString("kp_treasure_local_data", "[]");
        LogUtil.logInfo("KPLocalDataHelper", data);
        return new Gson().fromJson(data, new TypeToken<List<TreasureLocalDataBean>>() {
        }.getType());
    }

    /**
     * Same append-and-rewrite pattern as savePracticeRecord, applied to the
     * "kp_treasure_local_data" key.
     */
    public static void saveTreasureRecord(TreasureLocalDataBean record) {
        ArrayList<TreasureLocalDataBean> current = loadTreasureData();
        current.add(record);
        PreferenceStoreCache.get("sp_kids_play").put("kp_treasure_local_data", (Object) new Gson().toJson(current)).apply();
    }

    public static void saveTreasureList(ArrayList<TreasureLocalDataBean> savedData) {
        PreferenceStoreCache.get("sp_kids_play").put("kp_treasure_local_data", (Object) new Gson().toJson(savedData))
                .apply();
    }
}
