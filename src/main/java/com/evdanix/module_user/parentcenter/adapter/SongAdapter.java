/*
 * Shows song items as pages with a rounded preview and a formatted duration. The selected page
 * shows its play icon and hides its mask, and the other pages do the reverse. Clicks come only
 * from the preview mask child.
 */
package com.evdanix.module_user.parentcenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.SongBean;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

public class SongAdapter extends BasePagerAdapter<SongBean> {

    public SongAdapter(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.user_song_pager_item;
    }

    @Override
    void bindItem(View view, int position) {
        if (view != null) {
            SongBean bean = items.get(position);
            if (bean == null) {
                return;
            }
            ImageView preview = view.findViewById(R.id.pc_song_preview);
            if (preview != null) {
                GlideUtil.loadImage(context, preview, bean.getImg(), R.drawable.user_my_song_placeholder);
                ParentUtils.setRoundedOutline(preview, .3f);
            }
            AppCompatTextView textView = view.findViewById(R.id.pc_song_duration);
            if (textView != null) {
                // playTime is multiplied by 1000 before formatting, so a playTime of 90 is passed
                // as 90000.
                textView.setText(TimeUtils.formatDuration(items.get(position).getPlayTime() * 1000));
            }
        }
    }

    @Override
    protected boolean handlesOwnClicks(View view) {
        if (view != null) {
            // If the mask is missing, no view gets a listener; true is still returned, so the page
            // root gets no listener either.
            View v = view.findViewById(R.id.pc_song_preview_mask);
            if (v != null) {
                v.setTag(view.getTag());
                v.setOnClickListener(this);
            }
        }
        return true;
    }

    @Override
    void onSelected(View view) {
        // Selection switches two children together: pc_song_play becomes visible and pc_song_mask
        // becomes invisible, each only if it is present.
        if (view != null) {
            View v0 = view.findViewById(R.id.pc_song_play);
            if (v0 != null) {
                v0.setVisibility(View.VISIBLE);
            }
            View v1 = view.findViewById(R.id.pc_song_mask);
            if (v1 != null) {
                v1.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onDeselected(View view) {
        // This is the exact reverse of onSelected and is applied to every page that is not
        // current.
        if (view != null) {
            View v0 = view.findViewById(R.id.pc_song_play);
            if (v0 != null) {
                v0.setVisibility(View.INVISIBLE);
            }
            View v1 = view.findViewById(R.id.pc_song_mask);
            if (v1 != null) {
                v1.setVisibility(View.VISIBLE);
            }
        }
    }
}
