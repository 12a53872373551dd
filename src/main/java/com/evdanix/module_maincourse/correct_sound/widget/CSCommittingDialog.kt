/*
 * Shows a dialog with animation turned off while a Lottie view plays inside it. show starts
 * playback after the base show, and dismiss cancels playback before the base dismiss.
 */
package com.evdanix.module_maincourse.correct_sound.widget

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_maincourse.R
import kotlinx.android.synthetic.main.mc_dialog_cs_committing.view.*

class CSCommittingDialog(context: Context) : BaseDialogView(context) {
    override fun getLayoutResource(): Int {
        setAnimationAble(false)
        return R.layout.mc_dialog_cs_committing

    }


    override fun show() {
        super.show()
        lottie.playAnimation()
    }

    override fun dismiss() {
        lottie.cancelAnimation()
        super.dismiss()
    }

    override fun configView(view: View?) {
    }
}
