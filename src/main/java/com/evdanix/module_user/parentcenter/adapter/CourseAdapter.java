/*
 * Shows course items as pages with a rounded preview image. The selected page hides its mask and
 * every other page shows it. Clicks are routed only through the pc_course_time_machine child.
 */
package com.evdanix.module_user.parentcenter.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.CourseBean;
import com.evdanix.module_user.parentcenter.effect.ParentUtils;

public class CourseAdapter extends BasePagerAdapter<CourseBean> {

    public CourseAdapter(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.user_course_pager_item;
    }

    @Override
    void bindItem(View view, int position) {
        // Returns early for a null view or an empty list, so nothing is bound before data arrives.
        if (view == null || items == null || items.size() <= 0) {
            return;
        }
        CourseBean bean = items.get(position);
        ImageView preview = view.findViewById(R.id.pc_course_preview);
        if (bean != null && preview != null) {
            // The preview's outline is rounded before Glide loads the image, and the placeholder
            // drawable is shown until the image is ready.
            ParentUtils.setRoundedOutline(preview, .4f);
            GlideUtil.loadImage(context, preview, bean.getImg(), R.drawable.user_course_collection_placeholder);
        }
    }

    @Override
    void onSelected(View view) {
        if (view != null) {
            View v = view.findViewById(R.id.pc_course_mask);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    void onDeselected(View view) {
        if (view != null) {
            View v = view.findViewById(R.id.pc_course_mask);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean handlesOwnClicks(View view) {
        if (view != null) {
            // The layout must contain pc_course_time_machine, because it is used without a null
            // check. It receives the page's position tag so BasePagerAdapter.onClick can parse it.
            View v = view.findViewById(R.id.pc_course_time_machine);
            v.setTag(view.getTag());
            v.setOnClickListener(this);
        }
        return true;
    }
}
