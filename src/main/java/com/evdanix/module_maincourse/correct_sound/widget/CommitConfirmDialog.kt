/*
 * Asks the user to choose between two actions. configView routes both buttons to onClick, which
 * dismisses the dialog and then runs the matching required lambda, reform or confirm.
 */
package com.evdanix.module_maincourse.correct_sound.widget

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_maincourse.R
import kotlinx.android.synthetic.main.mc_dialog_correct_sound_commit.view.*

class CommitConfirmDialog(
        context: Context,
        val reform: () -> Unit, val confirm: () -> Unit) : BaseDialogView(context) {
    override fun getLayoutResource(): Int {
        setAnimationAble(false)
        return R.layout.mc_dialog_correct_sound_commit
    }

    override fun configView(view: View?) {
        reform_view.setOnClickListener(this)
        confirm_view.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        // A click from any other view matches neither branch and reaches only the base handler.
        when (view?.id) {
            R.id.reform_view -> {
                dismiss()
                reform()
            }
            R.id.confirm_view -> {
                dismiss()
                confirm()
            }
        }
    }
}
