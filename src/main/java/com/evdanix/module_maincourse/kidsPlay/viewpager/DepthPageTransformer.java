/*
 * Gives ViewPager pages a depth effect: pages at or left of the centre stay flat and opaque, while
 * the page arriving from the right stays in place, fades and shrinks.
 */
package com.evdanix.module_maincourse.kidsPlay.viewpager;

import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            view.setAlpha(0);
        } else if (position <= 0) {    // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position <= 1) {    // (0,1]
            //将right页的透明度设置为，（0~1 变成 1~0）
            view.setAlpha(1 - position);
            Log.i("DepthPageTransformer", "transformPage: " + position);
            // Shifting by -position page widths cancels the pager's own slide. At position 0.5 the
            // page gets alpha 0.5, translation of minus half a width and scale 0.75 + 0.5 * 0.25 =
            // 0.875.
            view.setTranslationX(pageWidth * -position);
            float abs = Math.abs(position);
            float scaleFactor = 0.75f + (1 - abs) * 0.25f;
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            view.setAlpha(0);
        }
    }
}
