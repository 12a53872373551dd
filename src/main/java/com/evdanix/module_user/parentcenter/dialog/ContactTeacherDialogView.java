/*
 * Shows a teacher's WeChat ID in a dialog and lets the user copy it or close the dialog.
 * showContact stores the bean and then calls show. configView reads the bean without a null check,
 * so it must be set before the view is configured.
 */
package com.evdanix.module_user.parentcenter.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.utils.ClipboardUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.TeacherContactBean;

public class ContactTeacherDialogView extends BaseDialogView {
    private TeacherContactBean teacherContact;

    public ContactTeacherDialogView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.user_contact_teacher;
    }

    @Override
    protected void configView(View root) {
        ((TextView) get(R.id.pc_teacher_number)).setText(teacherContact.getWechatId());
        ConstraintLayout constraintLayout = (ConstraintLayout) get(R.id.container);

        // Making each direct child clickable lets it consume taps in its own area, so only taps on
        // the bare container reach onClick and dismiss.
        for (int i = 0, itemCount = constraintLayout.getChildCount(); i < itemCount; i++) {
            constraintLayout.getChildAt(i).setClickable(true);
        }

        setOnClickListener(this, R.id.container, R.id.pc_teacher_copy_image, R.id.pc_contact_teacher_close);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.container || id == R.id.pc_contact_teacher_close) {
            dismiss();
        } else if (id == R.id.pc_teacher_copy_image) {
            // Copies the same ID that configView puts in the text view.
            ClipboardUtils.copyText(mContext, teacherContact.getWechatId());
        }
    }

    public void showContact(TeacherContactBean contactBean) {
        this.teacherContact = contactBean;
        super.show();
    }

}
