package com.evdanix.module_maincourse.correct_sound.widget

import android.content.Context
import android.view.View
import com.evdanix.module_library.widget.BaseDialogView
import com.evdanix.module_maincourse.R
import kotlinx.android.synthetic.main.mc_dialog_cs_record_audio.view.*

/**
 * The panel over the correction class while the child's voice is recorded or played back.
 * Showing it starts the recording given to setActions; stop ends it; close dismisses the panel.
 */
class CorrectSoundRecordAudioDialog(
        context: Context,
        private val status: AudioDialogStatus = AudioDialogStatus.RECORDING) : BaseDialogView(context) {

    enum class AudioDialogStatus { RECORDING, PLAYING }

    private var onClose: (() -> Unit)? = null
    private var startRecord: (() -> Unit)? = null
    private var stopRecord: (() -> Unit)? = null
    private var onDialogDismiss: (() -> Unit)? = null

    override fun getLayoutResource(): Int {
        setAnimationAble(false)
        return R.layout.mc_dialog_cs_record_audio
    }

    override fun configView(view: View?) {
        setCancelable(false)
        cs_audio_status.setText(if (status == AudioDialogStatus.RECORDING) R.string.mc_cs_recording else R.string.mc_cs_playing)
        cs_audio_stop.visibility = View.GONE
        cs_audio_close.setOnClickListener(this)
        cs_audio_stop.setOnClickListener(this)
    }

    fun bindClick(onClose: () -> Unit) {
        this.onClose = onClose
    }

    fun setActions(startRecord: () -> Unit, stopRecord: () -> Unit, onDialogDismiss: () -> Unit) {
        this.startRecord = startRecord
        this.stopRecord = stopRecord
        this.onDialogDismiss = onDialogDismiss
        // Only a recording driven by these actions can be stopped by hand.
        cs_audio_stop.visibility = View.VISIBLE
    }

    override fun show() {
        super.show()
        startRecord?.invoke()
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when (view?.id) {
            R.id.cs_audio_stop -> stopRecord?.invoke()
            R.id.cs_audio_close -> {
                dismiss()
                onClose?.invoke()
                onDialogDismiss?.invoke()
            }
        }
    }
}
