/*
 * Shows an intro dialog that plays a Lottie animation and a spoken choice prompt, then closes
 * itself and runs whenComplete once the audio finishes. Playback starts from show(), and onPause
 * and onResume pause and restart the player. Pressing back instead finishes the activity, releases
 * the player and cancels the animation.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui.view

import android.app.Activity
import android.view.View
import androidx.lifecycle.LifecycleObserver
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.SimpleLottieAnimationView
import com.evdanix.module_maincourse.R

class EnjoyHandPuppetsPreQuestionDialog(val activity: Activity, val whenComplete: () -> Unit) : BaseDialogView(activity), LifecycleObserver {
    /**
     * Built with a null argument and owned by this dialog; both exit paths clear its listener and
     * release it.
     */
    private val promptMediaPlayHelper: QueuedMediaPlayer = QueuedMediaPlayer(null)
    private var isFirstOnResume = true
    override fun getLayoutResource(): Int {
        return R.layout.mc_hand_hand_puppets_topic_pre
    }

    override fun configView(view: View?) {
        setAnimationAble(false)
        findViewById<FeedbackImageView>(R.id.hand_puppets_show_dialog_back).setOnClickListener(this)
    }

    /**
     * 播放选择提示动画与语音，播放完成后关闭弹窗并回调
     */
    private fun startChooseConfig() {
        findViewById<SimpleLottieAnimationView>(R.id.hand_puppets_show_dialog_start_pic).playAnimation()
        promptMediaPlayHelper.run {
            playRawResource(R.raw.music_chinese_please_choose)
            setListener(object : QueuedMediaPlayer.PlaybackListener {
                override fun onCompletion() {
                    // On completion the dialog dismisses first, then clears the listener and
                    // releases the player, and only then hands control to the caller through
                    // whenComplete.
                    this@EnjoyHandPuppetsPreQuestionDialog.dismiss()
                    promptMediaPlayHelper.run {
                        setListener(null)
                        release()
                    }
                    whenComplete()
                }
            })
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.hand_puppets_show_dialog_back) {
            /// 消失
            activity.finish()
            promptMediaPlayHelper.run {
                // Clearing the listener first detaches onCompletion, so whenComplete does not run
                // when the user backs out.
                setListener(null)
                release()
            }
            findViewById<SimpleLottieAnimationView>(R.id.hand_puppets_show_dialog_start_pic).cancelAnimation()
            this.dismiss()
        }
    }

    override fun show() {
        super.show()
        // Playback begins only after super.show() has displayed the dialog.
        startChooseConfig()
    }

    override fun onPause() {
        super.onPause()
        promptMediaPlayHelper.pause()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstOnResume) {
            isFirstOnResume = false
        }
        promptMediaPlayHelper.start()
    }
}
