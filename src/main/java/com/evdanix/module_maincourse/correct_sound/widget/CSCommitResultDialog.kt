/*
 * Shows the result of a commit in a dialog that is set to be non-cancelable. configView fills the
 * text through showResult and wires up both buttons. The single action button then dismisses the
 * dialog and runs onConfirm after a success or onRetry after a failure. The back button appears
 * only after a failure, and pressing it finishes the host activity.
 */
package com.evdanix.module_maincourse.correct_sound.widget

import android.app.Activity
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_maincourse.R
import kotlinx.android.synthetic.main.mc_dialog_commit_success.view.*

/**
 *
 * @param onRetry 点击重试回调
 * @param onConfirm 提交成功回调
 */
class CSCommitResultDialog(
        val activity: Activity,
        var success: Boolean,
        val onRetry: (() -> Unit)? = null,
        val onConfirm: (() -> Unit)? = null) : BaseDialogView(activity) {
    override fun getLayoutResource(): Int = R.layout.mc_dialog_commit_success


    override fun configView(view: View) {
        setCancelable(false)
        setAnimationAble(false)
        // The `success` value passed to the constructor decides which texts and buttons appear
        // when the dialog is first built.
        showResult(success)
        findViewById<TypefaceTextView>(R.id.i_know_view).setOnClickListener(this)
        findViewById<FeedbackImageView>(R.id.back_btn).setOnClickListener {
            activity.finish()
        }
    }

    private fun showResult(success: Boolean) {
        // The flag is stored as well as displayed, so that onClick later picks the callback that
        // matches the text shown.
        this.success = success
        if (success) {
            tip_text_text.text = getString(R.string.mc_correct_sound_commit_success)
            i_know_view.text = getString(R.string.mc_cs_i_know)
            // INVISIBLE rather than GONE keeps the button's layout space, so the layout does not
            // shift between the two states.
            back_btn.visibility = View.INVISIBLE
        } else {
            tip_text_text.text = getString(R.string.mc_correct_sound_commit_fail)
            i_know_view.text = getString(R.string.mc_cs_retry)
            back_btn.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (view?.id == R.id.i_know_view) {
            // The dialog is dismissed before the callback runs. Both callbacks may be null, and in
            // that case the click only closes the dialog.
            this.dismiss()
            if (success) {
                onConfirm?.invoke()
            } else {
                onRetry?.invoke()
            }
        }
    }
}
