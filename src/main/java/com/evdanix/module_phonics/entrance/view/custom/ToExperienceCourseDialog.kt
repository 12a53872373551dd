/*
 * A dialog that reuses the purchase dialog's layout but rewrites its tip and button text to point
 * the user to a trial course instead. configView sets the text and routes clicks on both buttons
 * to onClick. The close button only dismisses. The main button first opens PlanetListActivity
 * through skipTo with arguments 1 and true, then dismisses.
 */
package com.evdanix.module_phonics.entrance.view.custom

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.entrance.view.PlanetListActivity

class ToExperienceCourseDialog(val activity: Context) : BaseDialogView(activity) {
    override fun getLayoutResource(): Int {
        return R.layout.phs_dialog_buy_course_dialog
    }

    override fun configView(view: View?) {
        setCancelable(false)
        // Both the tip and the button text are replaced at setup, so the ids here must exist in
        // phs_dialog_buy_course_dialog.
        findViewById<TypefaceTextView>(R.id.tip_text).text = getString(R.string.phs_please_to_experience_course)
        findViewById<TypefaceTextView>(R.id.buy_course).text = getString(R.string.phs_to_experience_course)
        findViewById<FeedbackImageView>(R.id.close_btn).setOnClickListener(this)
        findViewById<TypefaceTextView>(R.id.buy_course).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close_btn -> {
                dismiss()
            }
            R.id.buy_course -> {
                // The cast requires the Context given to the constructor to be a FragmentActivity;
                // any other Context throws ClassCastException here.
                PlanetListActivity.skipTo(activity as FragmentActivity, 1, true)
                dismiss()
            }
        }
    }

}
