/*
 * Scales ViewPager pages by their offset from the center. The offset is clamped to plus or minus
 * range; the centered page keeps full size, and a page at the clamp edge shrinks to minScale. Each
 * page pivots on its inner edge at a height fraction of translationY. A Float tag above zero on a
 * view skips one transform call and resets the tag to 0.
 */
package com.evdanix.module_user.parentcenter.adapter.transform;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.evdanix.module_user.R;

public class PageScaleTransformer implements ViewPager.PageTransformer {

    //position 到达范围边界时的缩放比例
    private float minScale;

    private float range;

    //换算成view的高度的倍数。
    private float translationY;

    /**
     * @param range    用 1 减去该值后作为 position 的截取范围
     * @param minScale 最小缩放比例, 小于 0 时取 0.5F
     * @param offsetY  按 view 高度换算的倍数, 小于 0 时取 0
     */
    public PageScaleTransformer(float range, float minScale, float offsetY) {
        // Stored as 1 minus the argument; for example, passing 0.2 clamps offsets to plus or minus
        // 0.8.
        this.range = 1f - range;
        if (minScale < 0.0F) {
            this.minScale = 0.5f;
        } else {
            this.minScale = minScale;
        }
        if (offsetY < 0.0F) {
            this.translationY = 0;
        } else {
            this.translationY = offsetY;
        }

    }


    @Override
    public void transformPage(View view, float position) {
        // 带有标记时只清除标记, 本次不做变换
        if ((Float) view.getTag(R.dimen.user_collection_page_scale_tag) > 0) {
            view.setTag(R.dimen.user_collection_page_scale_tag, 0F);
            return;
        }

        if (position > range) {
            position = range;
        } else if (position < -range) {
            position = -range;
        }

        float scale;
        if (position < 0.0f) {
            // For example, minScale 0.5, range 0.8 and position -0.4 give 1 + 0.5 * -0.4 / 0.8 =
            // 0.75, and the page shrinks toward its right edge.
            scale = 1.0f + (1 - minScale) * position / (range);
            ViewCompat.setPivotX(view, view.getWidth());
            ViewCompat.setPivotY(view, view.getHeight() * translationY);
        } else {
            // Mirrors the left side with the pivot on the left edge, so position 0.8 gives exactly
            // minScale.
            scale = 1.0f + (minScale - 1) * position / (range);
            ViewCompat.setPivotX(view, 0);
            ViewCompat.setPivotY(view, view.getHeight() * translationY);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Non-positive values are ignored here, while the constructor replaces negatives with defaults
     * and accepts zero.
     */
    public void setMinScale(float minScale) {
        if (minScale > 0) {
            this.minScale = minScale;
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        if (translationY > 0) {
            this.translationY = translationY;
        }
    }
}
