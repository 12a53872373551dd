/*
 * Shows each problem item as a page whose text is built from its level and unit number. The
 * selected page is marked by setting pc_problem_ship selected, and clicks are routed only through
 * that same child.
 */
package com.evdanix.module_user.parentcenter.adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.ProblemBean;

public class ProblemAdapter extends BasePagerAdapter<ProblemBean> {

    public ProblemAdapter(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.user_problem_pager_item;
    }

    @Override
    void bindItem(View view, int position) {
        if (view != null) {
            AppCompatTextView textView = view.findViewById(R.id.pc_problem_unit);
            ProblemBean bean = items.get(position);
            if (textView != null && bean != null) {
                // The string resource is a format pattern, filled with the level first and the
                // unit number second.
                textView.setText(String.format(context.getString(R.string.user_problem_level), bean.getLevel(), bean.getUnitNum()));
            }
        }
    }

    @Override
    void onSelected(View view) {
        if (view != null) {
            View v = view.findViewById(R.id.pc_problem_ship);
            if (v != null) {
                v.setSelected(true);
            }
        }
    }

    @Override
    void onDeselected(View view) {
        if (view != null) {
            View v = view.findViewById(R.id.pc_problem_ship);
            if (v != null) {
                v.setSelected(false);
            }
        }
    }

    @Override
    protected boolean handlesOwnClicks(View view) {
        if (view != null) {
            // The child gets the position tag copied from the page so onClick can compare it with
            // the current position; returning true leaves the page root without a listener.
            View v = view.findViewById(R.id.pc_problem_ship);
            v.setTag(view.getTag());
            v.setOnClickListener(this);
        }
        return true;
    }
}
