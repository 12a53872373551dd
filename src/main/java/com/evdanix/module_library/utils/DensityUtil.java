package com.evdanix.module_library.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels on this screen.
 */
public class DensityUtil {

    /**
     * Rounded to the nearest pixel: 10 dp on a density of 2.75 gives 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
