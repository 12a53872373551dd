/*
 * Holds fixed tables of image resource ids for levels 1 to 5, plus a per-level color string and a
 * helper that puts an Activity window into immersive full-screen mode. The static initializer
 * fills two maps, backgrounds and icons. Each level maps to an ordered list of 20 mipmap ids, and
 * the static getters and getFirstUnitImage read from those maps. The getters hand back the stored
 * list objects themselves, so any caller that adds to or removes from a returned list changes it
 * for every later caller in the process. Only setImmersiveUi uses the Activity passed to the
 * constructor.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.unitres;

import android.app.Activity;
import android.view.View;

import com.evdanix.module_maincourse.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mixes static lookups, which need no instance, with an instance part that needs an Activity.
 * getFirstUnitImage is an instance method even though it only reads static state, so calling it
 * requires a constructed helper.
 */
public class UnitImageHelper {
    // 单元图标
    public static Map<Integer, List<Integer>> unitImages = new HashMap<>();
    // 单元背景
    public static Map<Integer, List<Integer>> unitBackgrounds = new HashMap<>();
    /**
     * Levels 1 to 5 index this array directly, so entry 0 is reached only when getColorHex is
     * called with level 0. The array has six entries, so any level of 6 or more takes the fallback
     * in getColorHex.
     */
    private static String[] colorHexes = {"", "#aad14e", "#FFD13C", "#FBF5FE", "#96F3F5", "#FFA660"};
    /**
     * Set once by the constructor and used only by setImmersiveUi. It is never checked for null,
     * so a helper built with a null Activity fails only when setImmersiveUi runs.
     */
    private Activity activity;

    static {
        // 背景图

        // 1级
        {
            // Each level is built inside its own brace block, so the local name list can be reused
            // for every level without clashing. Order matters: index i of the list is the image
            // for unit i + 1, so inserting or removing a line shifts every later unit's image.
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_bg_1);
            list.add(R.mipmap.mc_unit_bg_2);
            list.add(R.mipmap.mc_unit_bg_3);
            list.add(R.mipmap.mc_unit_bg_4);
            list.add(R.mipmap.mc_unit_bg_5);
            list.add(R.mipmap.mc_unit_bg_6);
            list.add(R.mipmap.mc_unit_bg_7);
            list.add(R.mipmap.mc_unit_bg_8);
            list.add(R.mipmap.mc_unit_bg_9);
            list.add(R.mipmap.mc_unit_bg_10);
            list.add(R.mipmap.mc_unit_bg_11);
            list.add(R.mipmap.mc_unit_bg_12);
            list.add(R.mipmap.mc_unit_bg_13);
            list.add(R.mipmap.mc_unit_bg_14);
            list.add(R.mipmap.mc_unit_bg_15);
            list.add(R.mipmap.mc_unit_bg_16);
            list.add(R.mipmap.mc_unit_bg_17);
            list.add(R.mipmap.mc_unit_bg_18);
            list.add(R.mipmap.mc_unit_bg_19);
            list.add(R.mipmap.mc_unit_bg_20);
            // Keys are plain level numbers starting at 1, and no key 0 exists. A lookup for level
            // 0 or any level above 5 finds nothing here and goes to the empty-list branch of
            // getUnitBackgrounds.
            unitBackgrounds.put(1, list);
        }
        // 2级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_bg_2_01);
            list.add(R.mipmap.mc_unit_bg_2_02);
            list.add(R.mipmap.mc_unit_bg_2_03);
            list.add(R.mipmap.mc_unit_bg_2_04);
            list.add(R.mipmap.mc_unit_bg_2_05);
            list.add(R.mipmap.mc_unit_bg_2_06);
            list.add(R.mipmap.mc_unit_bg_2_07);
            list.add(R.mipmap.mc_unit_bg_2_08);
            list.add(R.mipmap.mc_unit_bg_2_09);
            list.add(R.mipmap.mc_unit_bg_2_10);
            list.add(R.mipmap.mc_unit_bg_2_11);
            list.add(R.mipmap.mc_unit_bg_2_12);
            list.add(R.mipmap.mc_unit_bg_2_13);
            list.add(R.mipmap.mc_unit_bg_2_14);
            list.add(R.mipmap.mc_unit_bg_2_15);
            list.add(R.mipmap.mc_unit_bg_2_16);
            list.add(R.mipmap.mc_unit_bg_2_17);
            list.add(R.mipmap.mc_unit_bg_2_18);
            list.add(R.mipmap.mc_unit_bg_2_19);
            list.add(R.mipmap.mc_unit_bg_2_20);
            unitBackgrounds.put(2, list);
        }
        // 3级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_bg_3_01);
            list.add(R.mipmap.mc_unit_bg_3_02);
            list.add(R.mipmap.mc_unit_bg_3_03);
            list.add(R.mipmap.mc_unit_bg_3_04);
            list.add(R.mipmap.mc_unit_bg_3_05);
            list.add(R.mipmap.mc_unit_bg_3_06);
            list.add(R.mipmap.mc_unit_bg_3_07);
            list.add(R.mipmap.mc_unit_bg_3_08);
            list.add(R.mipmap.mc_unit_bg_3_09);
            list.add(R.mipmap.mc_unit_bg_3_10);
            list.add(R.mipmap.mc_unit_bg_3_11);
            list.add(R.mipmap.mc_unit_bg_3_12);
            list.add(R.mipmap.mc_unit_bg_3_13);
            list.add(R.mipmap.mc_unit_bg_3_14);
            list.add(R.mipmap.mc_unit_bg_3_15);
            list.add(R.mipmap.mc_unit_bg_3_16);
            list.add(R.mipmap.mc_unit_bg_3_17);
            list.add(R.mipmap.mc_unit_bg_3_18);
            list.add(R.mipmap.mc_unit_bg_3_19);
            list.add(R.mipmap.mc_unit_bg_3_20);
            unitBackgrounds.put(3, list);
        }
        // 4级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_bg_4_01);
            list.add(R.mipmap.mc_unit_bg_4_02);
            list.add(R.mipmap.mc_unit_bg_4_03);
            list.add(R.mipmap.mc_unit_bg_4_04);
            list.add(R.mipmap.mc_unit_bg_4_05);
            list.add(R.mipmap.mc_unit_bg_4_06);
            list.add(R.mipmap.mc_unit_bg_4_07);
            list.add(R.mipmap.mc_unit_bg_4_08);
            list.add(R.mipmap.mc_unit_bg_4_09);
            list.add(R.mipmap.mc_unit_bg_4_10);
            list.add(R.mipmap.mc_unit_bg_4_11);
            list.add(R.mipmap.mc_unit_bg_4_12);
            list.add(R.mipmap.mc_unit_bg_4_13);
            list.add(R.mipmap.mc_unit_bg_4_14);
            list.add(R.mipmap.mc_unit_bg_4_15);
            list.add(R.mipmap.mc_unit_bg_4_16);
            list.add(R.mipmap.mc_unit_bg_4_17);
            list.add(R.mipmap.mc_unit_bg_4_18);
            list.add(R.mipmap.mc_unit_bg_4_19);
            list.add(R.mipmap.mc_unit_bg_4_20);
            unitBackgrounds.put(4, list);
        }
        // 5级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_bg_5_01);
            list.add(R.mipmap.mc_unit_bg_5_02);
            list.add(R.mipmap.mc_unit_bg_5_03);
            list.add(R.mipmap.mc_unit_bg_5_04);
            list.add(R.mipmap.mc_unit_bg_5_05);
            list.add(R.mipmap.mc_unit_bg_5_06);
            list.add(R.mipmap.mc_unit_bg_5_07);
            list.add(R.mipmap.mc_unit_bg_5_08);
            list.add(R.mipmap.mc_unit_bg_5_09);
            list.add(R.mipmap.mc_unit_bg_5_10);
            list.add(R.mipmap.mc_unit_bg_5_11);
            list.add(R.mipmap.mc_unit_bg_5_12);
            list.add(R.mipmap.mc_unit_bg_5_13);
            list.add(R.mipmap.mc_unit_bg_5_14);
            list.add(R.mipmap.mc_unit_bg_5_15);
            list.add(R.mipmap.mc_unit_bg_5_16);
            list.add(R.mipmap.mc_unit_bg_5_17);
            list.add(R.mipmap.mc_unit_bg_5_18);
            list.add(R.mipmap.mc_unit_bg_5_19);
            list.add(R.mipmap.mc_unit_bg_5_20);
            unitBackgrounds.put(5, list);
        }

        // 图标

        // 1级
        {
            // The icon lists follow the same layout as the backgrounds: 20 ids per level, with
            // position i being unit i + 1. Background and icon lists for the same level have equal
            // length, so the same unit index can be used in both.
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_1_01);
            list.add(R.mipmap.mc_unit_1_02);
            list.add(R.mipmap.mc_unit_1_03);
            list.add(R.mipmap.mc_unit_1_04);
            list.add(R.mipmap.mc_unit_1_05);
            list.add(R.mipmap.mc_unit_1_06);
            list.add(R.mipmap.mc_unit_1_07);
            list.add(R.mipmap.mc_unit_1_08);
            list.add(R.mipmap.mc_unit_1_09);
            list.add(R.mipmap.mc_unit_1_10);
            list.add(R.mipmap.mc_unit_1_11);
            list.add(R.mipmap.mc_unit_1_12);
            list.add(R.mipmap.mc_unit_1_13);
            list.add(R.mipmap.mc_unit_1_14);
            list.add(R.mipmap.mc_unit_1_15);
            list.add(R.mipmap.mc_unit_1_16);
            list.add(R.mipmap.mc_unit_1_17);
            list.add(R.mipmap.mc_unit_1_18);
            list.add(R.mipmap.mc_unit_1_19);
            list.add(R.mipmap.mc_unit_1_20);
            // Key 1 must stay in this map, because getFirstUnitImage falls back to the first entry
            // of this list for unknown levels.
            unitImages.put(1, list);
        }
        // 2级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_2_01);
            list.add(R.mipmap.mc_unit_2_02);
            list.add(R.mipmap.mc_unit_2_03);
            list.add(R.mipmap.mc_unit_2_04);
            list.add(R.mipmap.mc_unit_2_05);
            list.add(R.mipmap.mc_unit_2_06);
            list.add(R.mipmap.mc_unit_2_07);
            list.add(R.mipmap.mc_unit_2_08);
            list.add(R.mipmap.mc_unit_2_09);
            list.add(R.mipmap.mc_unit_2_10);
            list.add(R.mipmap.mc_unit_2_11);
            list.add(R.mipmap.mc_unit_2_12);
            list.add(R.mipmap.mc_unit_2_13);
            list.add(R.mipmap.mc_unit_2_14);
            list.add(R.mipmap.mc_unit_2_15);
            list.add(R.mipmap.mc_unit_2_16);
            list.add(R.mipmap.mc_unit_2_17);
            list.add(R.mipmap.mc_unit_2_18);
            list.add(R.mipmap.mc_unit_2_19);
            list.add(R.mipmap.mc_unit_2_20);
            unitImages.put(2, list);
        }
        // 3级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_3_01);
            list.add(R.mipmap.mc_unit_3_02);
            list.add(R.mipmap.mc_unit_3_03);
            list.add(R.mipmap.mc_unit_3_04);
            list.add(R.mipmap.mc_unit_3_05);
            list.add(R.mipmap.mc_unit_3_06);
            list.add(R.mipmap.mc_unit_3_07);
            list.add(R.mipmap.mc_unit_3_08);
            list.add(R.mipmap.mc_unit_3_09);
            list.add(R.mipmap.mc_unit_3_10);
            list.add(R.mipmap.mc_unit_3_11);
            list.add(R.mipmap.mc_unit_3_12);
            list.add(R.mipmap.mc_unit_3_13);
            list.add(R.mipmap.mc_unit_3_14);
            list.add(R.mipmap.mc_unit_3_15);
            list.add(R.mipmap.mc_unit_3_16);
            list.add(R.mipmap.mc_unit_3_17);
            list.add(R.mipmap.mc_unit_3_18);
            list.add(R.mipmap.mc_unit_3_19);
            list.add(R.mipmap.mc_unit_3_20);
            unitImages.put(3, list);
        }
        // 4级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_4_01);
            list.add(R.mipmap.mc_unit_4_02);
            list.add(R.mipmap.mc_unit_4_03);
            list.add(R.mipmap.mc_unit_4_04);
            list.add(R.mipmap.mc_unit_4_05);
            list.add(R.mipmap.mc_unit_4_06);
            list.add(R.mipmap.mc_unit_4_07);
            list.add(R.mipmap.mc_unit_4_08);
            list.add(R.mipmap.mc_unit_4_09);
            list.add(R.mipmap.mc_unit_4_10);
            list.add(R.mipmap.mc_unit_4_11);
            list.add(R.mipmap.mc_unit_4_12);
            list.add(R.mipmap.mc_unit_4_13);
            list.add(R.mipmap.mc_unit_4_14);
            list.add(R.mipmap.mc_unit_4_15);
            list.add(R.mipmap.mc_unit_4_16);
            list.add(R.mipmap.mc_unit_4_17);
            list.add(R.mipmap.mc_unit_4_18);
            list.add(R.mipmap.mc_unit_4_19);
            list.add(R.mipmap.mc_unit_4_20);
            unitImages.put(4, list);
        }
        // 5级
        {
            List<Integer> list = new ArrayList<>();
            list.add(R.mipmap.mc_unit_5_01);
            list.add(R.mipmap.mc_unit_5_02);
            list.add(R.mipmap.mc_unit_5_03);
            list.add(R.mipmap.mc_unit_5_04);
            list.add(R.mipmap.mc_unit_5_05);
            list.add(R.mipmap.mc_unit_5_06);
            list.add(R.mipmap.mc_unit_5_07);
            list.add(R.mipmap.mc_unit_5_08);
            list.add(R.mipmap.mc_unit_5_09);
            list.add(R.mipmap.mc_unit_5_10);
            list.add(R.mipmap.mc_unit_5_11);
            list.add(R.mipmap.mc_unit_5_12);
            list.add(R.mipmap.mc_unit_5_13);
            list.add(R.mipmap.mc_unit_5_14);
            list.add(R.mipmap.mc_unit_5_15);
            list.add(R.mipmap.mc_unit_5_16);
            list.add(R.mipmap.mc_unit_5_17);
            list.add(R.mipmap.mc_unit_5_18);
            list.add(R.mipmap.mc_unit_5_19);
            list.add(R.mipmap.mc_unit_5_20);
            unitImages.put(5, list);
        }
    }

    /**
     * 根据阶层获取颜色
     *
     * @param jiecengId 阶层
     */
    public static String getColorHex(int jiecengId) {
        // The upper bound is the only check. For example, getColorHex(3) returns colorHexes[3],
        // and getColorHex(9) gives 9 >= 6, so it returns colorHexes[1]. A negative level passes
        // the check and indexing the array throws ArrayIndexOutOfBoundsException.
        return jiecengId >= colorHexes.length ? colorHexes[1] : colorHexes[jiecengId];
    }

    /**
     * 获取单元背景
     */
    public static List<Integer> getUnitBackgrounds(int jiecengId) {
        // A missing level returns a fresh empty ArrayList rather than null, so callers can loop
        // over the result or call size() without a null check. A found level returns the shared
        // stored list, not a copy.
        List<Integer> imageIds = unitBackgrounds.get(jiecengId);
        if (imageIds == null) {
            return new ArrayList<>();
        } else {
            return imageIds;
        }
    }

    /**
     * 获取单元icon
     */
    public static List<Integer> getUnitImages(int jiecengId) {
        // Works like getUnitBackgrounds but reads unitImages. For example, level 2 yields the 20
        // icon ids for that level, and level 6 yields a new empty list whose size is 0.
        List<Integer> imageIds = unitImages.get(jiecengId);
        if (imageIds == null) {
            return new ArrayList<>();
        } else {
            return imageIds;
        }
    }

    /**
     * 获取第一个icon
     */
    public int getFirstUnitImage(int jiecengId) {
        // A level with a list always returns that list's first id, even if other levels would
        // match better.
        List<Integer> imageIds = unitImages.get(jiecengId);
        if (imageIds != null) {
            // Assumes the list is not empty. Every initializer list holds 20 ids, but if a caller
            // cleared the shared list obtained from getUnitImages, this get(0) throws
            // IndexOutOfBoundsException.
            return imageIds.get(0);
        }
        // A level with no icon list returns the first level-1 icon id. This
        // relies on key 1 always being present in unitImages.
        return unitImages.get(1).get(0);
    }


    /**
     * Only the Activity reference is kept. The static tables are already filled by the class
     * initializer before any instance exists.
     */
    public UnitImageHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置沉浸栏
     */
    public void setImmersiveUi() {
        // The flags are OR-ed into one mask, and setSystemUiVisibility replaces the decor view's
        // previous visibility flags instead of adding to them. The two LAYOUT flags let content
        // lay out behind the status and navigation bars. HIDE_NAVIGATION and FULLSCREEN hide the
        // bars, and LOW_PROFILE dims what remains. IMMERSIVE_STICKY lets a swipe reveal the bars
        // briefly, after which they hide again without clearing these flags. The system can still
        // reset the flags, so the call may need repeating, and it must run on the thread that owns
        // the window's views.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION         // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


    }
}
