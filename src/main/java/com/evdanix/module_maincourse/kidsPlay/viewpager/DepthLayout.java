/*
 * Builds one pager card by inflating a fixed item layout into this frame when it is constructed,
 * then binds a dub list item to it. setupView fills the cover, the title and the record button
 * state. refreshRecordButton re-runs only the button check, so setupView has to run first to bind
 * a card.
 */
package com.evdanix.module_maincourse.kidsPlay.viewpager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.RoundedRectangleImageView;
import com.evdanix.module_library.widget.TypefaceTextView;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;

public class DepthLayout extends FrameLayout {
    private DubListItemBean dubBean;

    public DepthLayout(Context context) {
        this(context, null);
    }

    public DepthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DepthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching with true makes this FrameLayout the parent of the inflated views, which is
        // why the findViewById calls below find them directly on this.
        LayoutInflater.from(context).inflate(R.layout.mc_kp_vp_item_depth, this, true);
    }

    public void setupView(DubListItemBean bean) {
        dubBean = bean;
        RoundedRectangleImageView cover = findViewById(R.id.cover);
        TypefaceTextView title = findViewById(R.id.title);
        FeedbackImageView btnRecord = findViewById(R.id.btn_record);
        GlideUtil.loadImage(getContext(), cover, bean.getVideoCover(), R.drawable.mc_kp_bg_default);
        title.setText(bean.getTitle());
        // The record button is enabled only when the recorded video path is non-null and
        // non-empty; null and "" both disable it.
        if (bean.getRecordVideo() != null && !TextUtils.isEmpty(bean.getRecordVideo())) {
            btnRecord.setEnabled(true);
        } else {
            btnRecord.setEnabled(false);
        }
    }

    /**
     * Re-checks only the button against the given bean, which may be a newer copy, without
     * rebinding the cover or title and without replacing dubBean.
     */
    public void refreshRecordButton(DubListItemBean bean) {
        FeedbackImageView btnRecord = findViewById(R.id.btn_record);
        if (bean.getRecordVideo() != null && !TextUtils.isEmpty(bean.getRecordVideo())) {
            btnRecord.setEnabled(true);
        } else {
            btnRecord.setEnabled(false);
        }
    }
}
