/*
 * Dims the record screen with a one-shot guide that previews the same sentences through
 * KSRecordAdapter beside a finger image, and closes on the first lifted touch. Its dismiss writes
 * KsRecordGuideFlag as false, the flag KsRecordActivity checks before showing it.
 */
package com.evdanix.module_kidspeak.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdanix.module_kidspeak.R;
import com.evdanix.module_kidspeak.net.Bean.TalksBean;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.widget.BaseDialogView;

import java.util.List;

public class KsRecordGuideView extends BaseDialogView {
    /**
     * The list instance the activity passes in, so scores restored there color the preview too.
     */
    private List<TalksBean> talks;

    public KsRecordGuideView(Context context, List<TalksBean> talks) {
        super(context);
        this.talks = talks;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.ks_activity_record_guide;
    }

    @Override
    protected void configView(View view) {

        RecyclerView recyclerView = get(R.id.ks_record_mask_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        KSRecordAdapter adapter = new KSRecordAdapter(talks);
        recyclerView.setAdapter(adapter);

        setAnimationAble(false);
        setBackgroundColor(Color.parseColor("#a1000000"));
        Glide.with(getContext()).load(R.drawable.ks_record_mask_finger).into((ImageView) get(R.id.ks_record_mask_finger));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_UP rather than DOWN closes it, and returning true keeps every event from reaching
        // the screen below.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Written before the base dismiss, so the flag is saved whenever this method closes the
        // guide.
        PreferenceStoreCache.get("share_app_data").put("KsRecordGuideFlag", false).apply();
        super.dismiss();
    }
}
