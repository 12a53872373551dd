/*
 * A dialog that cannot be cancelled, offering a close button and a buy button. getLayoutResource
 * supplies the layout, and configView routes clicks on both buttons to onClick. Close only
 * dismisses the dialog. Buy first opens the course purchase screen through ActivityIntents with
 * the fixed key "key_to_phonics", then dismisses.
 */
package com.evdanix.module_phonics.entrance.view.custom

import android.content.Context
import android.view.View
import com.evdanix.module_library.utils.ActivityIntents
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R

/**
 * 课程购买弹窗
 */
class BuyPhonicsCourseDialog(val activity: Context) : BaseDialogView(activity) {


    override fun getLayoutResource(): Int {
        return R.layout.phs_dialog_buy_course_dialog
    }

    override fun configView(view: View?) {
        // Made non-cancelable, so only the two buttons wired below close the dialog.
        setCancelable(false)
        findViewById<FeedbackImageView>(R.id.close_btn).setOnClickListener(this)
        findViewById<TypefaceTextView>(R.id.buy_course).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_btn -> {
                dismiss()
            }
            R.id.buy_course -> {
                ActivityIntents.CoursePurchaseLauncher.launch(activity, "key_to_phonics")
                dismiss()
            }

        }
    }
}
