package com.evdanix.module_library.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Decodes a drawable resource and rescales it to the screen width, keeping its aspect ratio,
 * optionally divided by a sample factor.
 */
public class BitmapUtils {
    public static Drawable loadScaledDrawable(Context context, int resource) {
        return loadScaledDrawableBySample(context, resource, 1);
    }

    public static Drawable loadScaledDrawableBySample(Context context, int resource,int simple) {
        Resources res = context.getResources();
        int deviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resource);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float factor = (float) height / width;
        // Example: a 1000x500 image on a 1080-pixel screen gives factor 0.5 and 1080x540; with
        // simple 2 it becomes 540x270. simple must not be 0.
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, deviceWidth / simple, (int) (deviceWidth * factor) /simple, true);
        return new BitmapDrawable(res, bitmap1);
    }
}
