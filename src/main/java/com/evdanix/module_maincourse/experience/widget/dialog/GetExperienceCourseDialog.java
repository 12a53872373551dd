/*
 * Shows a dialog with an id label and a copy button, and tapping the container area dismisses it.
 * setWxId writes both the stored value and the label found in configView, so configView must have
 * run before setWxId is called. The copy button reads only the stored value.
 */
package com.evdanix.module_maincourse.experience.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.utils.ClipboardUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

import java.util.Objects;

public class GetExperienceCourseDialog extends BaseDialogView {

    private TextView salesmanIdText;
    private String wxId;

    public GetExperienceCourseDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_experien_course_dialog;
    }

    @Override
    protected void configView(View view) {
        salesmanIdText = view.findViewById(R.id.salesman_id);
        // One listener serves both views, and onClick tells them apart by view id.
        setOnClickListener(this, R.id.container, R.id.copy_wx_id_btn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.copy_wx_id_btn) {
            // Until setWxId gives a non-empty value, a toast is shown and nothing is copied.
            if (TextUtils.isEmpty(wxId)) {
                ToastUtils.showLong(getContext(), "还未获取到微信号，请稍后再试");
            } else {
                ClipboardUtils.copyText(Objects.requireNonNull(getContext()), wxId);
            }
        } else if (id == R.id.container) {
            dismiss();
        }
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
        salesmanIdText.setText(wxId);
    }
}
