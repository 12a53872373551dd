/*
 * Shows the closing dialog of the hand-puppet topic with its entrance and exit animation turned
 * off. The back button and the end button both route through onClick, which finishes the host
 * activity, dismisses the dialog and stops the ending Lottie animation.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui.view

import android.app.Activity
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_maincourse.R

class EnjoyHandPuppetsEndQuestionDialog(val activity: Activity) : BaseDialogView(activity) {
    override fun getLayoutResource(): Int {
        return R.layout.mc_hand_puppets_topic_ending
    }

    override fun configView(view: View?) {
        /// 禁用进入离开动画
        setAnimationAble(false)

        findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_back).setOnClickListener(this)
        findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_end_btn).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Both buttons end the session the same way; any other click gets only the base handling
        // from super.onClick.
        if (v?.id == R.id.hand_puppets_show_dialog_back || v?.id == R.id.hand_puppets_show_dialog_end_btn) {
            /// 消失
            activity.finish()
            this.dismiss()
            findViewById<SimpleLottieAnimationView>(R.id.hand_puppets_show_dialog_end_pic).cancelAnimation()
        }
    }
}
