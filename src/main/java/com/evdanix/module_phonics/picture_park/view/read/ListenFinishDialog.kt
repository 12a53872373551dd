/*
 * Shows an end-of-listening dialog whose right button image and label switch between record and
 * record-again according to hasRecord. The left button runs clickLeft and then closes the dialog,
 * while the right button runs clickRight but leaves the dialog open. The back image finishes the
 * host activity.
 */
package com.evdanix.module_phonics.picture_park.view.read

import android.app.Activity
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R

class ListenFinishDialog(
    val activity: Activity,
    private val hasRecord: Boolean,
    val clickLeft: () -> Unit,
    val clickRight: () -> Unit
) : BaseDialogView(activity) {
    override fun getLayoutResource(): Int {
        return R.layout.phs_pb_read_finish_dialog
    }

    override fun configView(view: View?) {
        setCancelable(true)
        findViewById<View>(R.id.listen_again).setOnClickListener {
            clickLeft()
            // Dismissal comes after clickLeft, so that callback runs while the dialog is still
            // showing.
            dismiss()
        }

        findViewById<View>(R.id.right_view).apply {
            setBackgroundResource(
                if (hasRecord) {
                    R.mipmap.phs_pb_listen_record_again
                } else {
                    R.mipmap.phs_pb_listen_to_record
                }
            )
            setOnClickListener { clickRight() }
        }


        findViewById<TypefaceTextView>(R.id.right_text_view).apply {
            text = if (hasRecord) {
                context.getText(R.string.phs_record_again)
            } else {
                context.getText(R.string.phs_record)
            }
        }


        // This handler finishes the activity without calling dismiss itself.
        findViewById<FeedbackImageView>(R.id.img_back).setOnClickListener {
            activity.finish()
        }
    }
}
