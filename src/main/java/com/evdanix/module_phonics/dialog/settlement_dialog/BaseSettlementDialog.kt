package com.evdanix.module_phonics.dialog.settlement_dialog

import android.app.Activity
import android.view.View
import com.evdanix.module_library.support.media.QueuedMediaPlayer
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_phonics.R

/**
 * The result shown when a game ends. Its layout holds the next button (phs_settlement_next),
 * labelled nextText; the button closes the dialog and runs whenClickNextBtn. A picture book read
 * aloud also gets its play-back, listen and back buttons.
 */
abstract class BaseSettlementDialog(
    activity: Activity,
    private val whenClickNextBtn: () -> Unit,
    private val nextText: String,
    private val isReadBook: Boolean = false,
    private val playBackPictureBook: (() -> Unit)? = null,
    private val listenPictureBook: (() -> Unit)? = null,
    private val onClickBackBtn: (() -> Unit)? = null
) : BaseDialogView(activity) {

    /**
     * Plays the dialog's background sound and its spoken tip together; released with the dialog.
     */
    protected val mStarKidSoundPoolHelper = SettlementSoundHelper()

    override fun configView(view: View) {
        setCancelable(false)
        view.findViewById<TypefaceTextView>(R.id.phs_settlement_next).run {
            text = nextText
            setOnClickListener { dismissAnd(whenClickNextBtn) }
        }
        if (isReadBook) {
            view.findViewById<View>(R.id.phs_settlement_read_book)?.run {
                visibility = View.VISIBLE
                findViewById<View>(R.id.phs_settlement_playback).setOnClickListener { dismissAnd(playBackPictureBook) }
                findViewById<View>(R.id.phs_settlement_listen).setOnClickListener { dismissAnd(listenPictureBook) }
                findViewById<View>(R.id.phs_settlement_back).setOnClickListener { dismissAnd(onClickBackBtn) }
            }
        }
    }

    private fun dismissAnd(action: (() -> Unit)?) {
        mStarKidSoundPoolHelper.release()
        dismiss()
        action?.invoke()
    }

    override fun onDestroy() {
        mStarKidSoundPoolHelper.release()
        super.onDestroy()
    }

    protected class SettlementSoundHelper {
        private val bgPlayer = QueuedMediaPlayer(null)
        private val tipPlayer = QueuedMediaPlayer(null)

        fun playBgAndTipVoice(bgRes: Int, tipVoiceRes: Int) {
            bgPlayer.playRawResource(bgRes)
            tipPlayer.playRawResource(tipVoiceRes)
        }

        fun release() {
            bgPlayer.release()
            tipPlayer.release()
        }
    }
}
