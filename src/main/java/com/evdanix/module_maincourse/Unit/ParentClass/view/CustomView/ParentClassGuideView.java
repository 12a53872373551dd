/*
 * Runs a four-step overlay guide over a dimmed background and shows one group at a time, each
 * group being a button, a title and a content view. initViews looks up the twelve views and leaves
 * only the first group visible. Each tap on the guide view calls nextStep, which hides every group
 * except the next one and advances step. A tap after the fourth group is showing dismisses the
 * guide. dismiss stores false under the guide flag key in the shared preference store before
 * closing.
 */
package com.evdanix.module_maincourse.Unit.ParentClass.view.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

/**
 * @类描述 亲子教室内部引导页
 */
public class ParentClassGuideView extends BaseDialogView {
    private AppCompatImageView originalButton;
    private AppCompatImageView recordButton;
    private AppCompatImageView lbackButton;
    private AppCompatImageView detectionButton;
    private AppCompatTextView originalTitle;
    private AppCompatTextView originalContent;
    private AppCompatTextView recordTitle;
    private AppCompatTextView recordContent;
    private AppCompatTextView lbackTitle;
    private AppCompatTextView lbackContent;
    private AppCompatTextView detectionTitle;
    private AppCompatTextView detectionContent;
    /**
     * Selects what the next tap does: 0 to 2 reveal the following group, and 3 (the highest value
     * reached) makes the next tap dismiss.
     */
    private int step = 0;

    public ParentClassGuideView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_layout_parent_class_guide;
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(false);
        // The first hex pair is alpha, 0xa1 = 161 of 255, about 63% opaque black.
        setBackgroundColor(Color.parseColor("#a1000000"));
        initViews(view);
        get(R.id.guide).setOnClickListener(v -> nextStep());
    }

    @Override
    public void dismiss() {
        // This runs on every dismiss, not only after the last step, so closing the guide early in
        // any other way also writes the flag.
        PreferenceStoreCache.get("share_app_data").put("guide_parent_class_flag", (Object) false).apply();
        super.dismiss();
    }
    private void initViews(View view) {
        originalButton = view.findViewById(R.id.mc_guide_btn_original);
        recordButton = view.findViewById(R.id.mc_guide_btn_record);
        lbackButton = view.findViewById(R.id.mc_guide_btn_lback);
        detectionButton = view.findViewById(R.id.mc_guide_btn_detection);
        originalTitle = view.findViewById(R.id.mc_title_original);
        originalContent = view.findViewById(R.id.mc_guide_content_original);
        recordTitle = view.findViewById(R.id.mc_title_record);
        recordContent = view.findViewById(R.id.mc_guide_content_record);
        lbackTitle = view.findViewById(R.id.mc_title_lback);
        lbackContent = view.findViewById(R.id.mc_guide_content_lback);
        detectionTitle = view.findViewById(R.id.mc_title_detection);
        detectionContent = view.findViewById(R.id.mc_guide_content_detection);
        setGroupVisibility(originalButton, originalTitle, originalContent, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        setGroupVisibility(recordButton, recordTitle, recordContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        setGroupVisibility(lbackButton, lbackTitle, lbackContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        setGroupVisibility(detectionButton, detectionTitle, detectionContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
    }

    /**
     * The visibilities apply in button, title, content order. If any view is null, or there are
     * not exactly three values, nothing changes and nothing throws.
     */
    private void setGroupVisibility(View button, View title, View content, int... visibility) {
        if (button != null && title != null && content != null && visibility.length == 3) {
            button.setVisibility(visibility[0]);
            title.setVisibility(visibility[1]);
            content.setVisibility(visibility[2]);
        }
    }

    /**
     * Example: step starts at 0, so the first tap shows the record group and sets step to 1. The
     * second tap shows lback (step 2), and the third shows detection (step 3). The fourth tap
     * falls to default and dismisses. Every case sets all four groups, so no earlier group can
     * stay visible.
     */
    private void nextStep() {
        switch (step) {
            case 0:
                setGroupVisibility(originalButton, originalTitle, originalContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(recordButton, recordTitle, recordContent, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setGroupVisibility(lbackButton, lbackTitle, lbackContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(detectionButton, detectionTitle, detectionContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                step++;
                break;
            case 1:
                setGroupVisibility(originalButton, originalTitle, originalContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(recordButton, recordTitle, recordContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(lbackButton, lbackTitle, lbackContent, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                setGroupVisibility(detectionButton, detectionTitle, detectionContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                step++;
                break;
            case 2:
                setGroupVisibility(originalButton, originalTitle, originalContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(recordButton, recordTitle, recordContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(lbackButton, lbackTitle, lbackContent, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                setGroupVisibility(detectionButton, detectionTitle, detectionContent, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                step++;
                break;
            // step stays at 3 here, so any further tap also reaches dismiss.
            default:
                dismiss();
                break;
        }
    }


}
