package com.evdanix.module_library.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The screen size in pixels, and fitting a page's container to the 16:9 landscape design.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sizes the container to the largest 16:9 area of the screen, centred when its parent is a
     * FrameLayout (the content view); a 16:9 screen leaves it filling the screen.
     */
    public static void fitContainer(View container) {
        int width = getScreenWidth(container.getContext());
        int height = getScreenHeight(container.getContext());
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp == null || width <= 0 || height <= 0 || width * 9 == height * 16) {
            return;
        }
        if (width * 9 > height * 16) {
            lp.width = height * 16 / 9;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = width * 9 / 16;
        }
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        container.setLayoutParams(lp);
    }

    /** fitContainer with the page's picture as the container's background. */
    public static void fitContainerWithBackground(View container, int backgroundRes) {
        container.setBackgroundResource(backgroundRes);
        fitContainer(container);
    }

    public static void initContainer(View container) {
        fitContainer(container);
    }

    public static void initContainer(View container, int backgroundRes) {
        fitContainerWithBackground(container, backgroundRes);
    }

    /** Moves the page's content below the status bar by adding its height to the top padding. */
    public static void fitStatusBar(View root) {
        int id = root.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? root.getResources().getDimensionPixelSize(id) : 0;
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + statusBar, root.getPaddingRight(), root.getPaddingBottom());
    }
}
