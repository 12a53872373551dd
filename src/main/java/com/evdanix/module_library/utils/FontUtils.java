/*
 * Loads typefaces from font files in the assets folder by fixed file name;
 * Typeface.createFromAsset throws a RuntimeException if the file is missing or unreadable.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    public static Typeface getHyxrtFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "hyxrt.ttc");
    }


    public static Typeface getXeroxSansFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "xeroxsans.otf");
    }


    public static Typeface getFangZhengFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "方正黑体简体.TTF");
    }
}
