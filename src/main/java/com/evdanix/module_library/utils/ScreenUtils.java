package com.evdanix.module_library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;

/**
 * The screen size in pixels, and fitting page containers and their backgrounds to the screen.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Pads the container by the display cutout (notch) so its content stays in the safe area.
     */
    public static void fitContainer(View container) {
        container.setOnApplyWindowInsetsListener((v, insets) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
                DisplayCutout cutout = insets.getDisplayCutout();
                v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
            return insets;
        });
        container.requestApplyInsets();
    }

    /**
     * fitContainer and setBackground together.
     */
    public static void fitContainer(View container, int backgroundRes) {
        fitContainer(container);
        setBackground(container, backgroundRes);
    }

    /**
     * Sets an image as the view's background, decoded no larger than needed for the screen (a
     * 3840 px wide image on a 1920 px screen is read at half size). A resource that is not a
     * bitmap is set as it is.
     */
    public static void setBackground(View view, int resId) {
        Context context = view.getContext();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= getScreenWidth(context) && options.outHeight / (sample * 2) >= getScreenHeight(context)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (bitmap == null) {
            view.setBackgroundResource(resId);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }
}
