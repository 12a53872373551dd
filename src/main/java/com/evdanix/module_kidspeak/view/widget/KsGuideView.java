/*
 * Shows a dimmed three-step guide that advances on each finger press and records that it was seen
 * when it closes.
 */
package com.evdanix.module_kidspeak.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.evdanix.module_kidspeak.R;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.LibRecordView;

public class KsGuideView extends BaseDialogView {
    /**
     * Counts presses: the first swaps the listen group for the listen-self group, the second swaps
     * that for the microphone group, and the third dismisses.
     */
    private int step = 0;

    public KsGuideView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.ks_activity_detail_guide;
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(false);
        setBackgroundColor(Color.parseColor("#a1000000"));
        LibRecordView recordView = view.findViewById(R.id.ks_detail_mask_microphone);
        // The microphone view is shown without an entry animation and is not hidden when it
        // finishes.
        recordView.setHideOnFinish(false).setAnimateIn(false).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed, so nothing beneath the guide receives touches; only ACTION_DOWN
        // advances the step.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (step == 0) {
                findViewById(R.id.ks_detail_mask_listen_group).setVisibility(View.GONE);
                findViewById(R.id.ks_detail_mask_listen_self_group).setVisibility(View.VISIBLE);
                step++;
            } else if (step == 1) {
                findViewById(R.id.ks_detail_mask_listen_self_group).setVisibility(View.GONE);
                findViewById(R.id.ks_detail_mask_microphone_group).setVisibility(View.VISIBLE);
                step++;
            } else if (step == 2) {
                dismiss();
            }
        }
        return true;
    }

    @Override
    public void dismiss() {
        // KsGuideFlag is saved as false before the base dismiss, so any close that goes through
        // this method records it.
        PreferenceStoreCache.get("share_app_data").put("KsGuideFlag", false).apply();
        super.dismiss();
    }
}
