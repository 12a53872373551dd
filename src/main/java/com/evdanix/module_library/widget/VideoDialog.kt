/*
 * Shows a dialog with a black background that plays the given URLs in the bundled player and
 * closes itself on back, close, error or full-screen change. configView builds or completes a
 * PlayerConfig with two adapter objects from this class, then starts playback. Those adapters
 * invoke the caller's listeners, play a click sound and call dismiss, which also releases the
 * player through onDestroy. Resume and pause show and reset the player panel.
 */
package com.evdanix.module_library.widget

import android.animation.Animator
import android.app.Activity
import android.view.View
import com.evdanix.module_library.R
import com.evdanix.module_library.dlna.service.manager.ClingManager
import com.evdanix.module_library.media.bean.PlayerConfig
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.ToastUtils
import kotlinx.android.synthetic.main.lib_video_dialog.view.*

class VideoDialog(val ApContext: Activity, private vararg val urls: String, private val param: PlayerConfig? = null) : BaseDialogView(ApContext) {
    // Both listeners default to no-op lambdas, so callbacks that fire before setListener do
    // nothing.
    var videoEndListener: (() -> Unit) = {}
    var backClickListener: (() -> Unit) = {}

    override fun getLayoutResource(): Int {
        return R.layout.lib_video_dialog
    }

    override fun configView(view: View?) {
        setBackgroundColor(0xFF000000.toInt())
        initVideoStatus()
    }

    private fun initVideoStatus() {
        // Reads callbackAdapter and stateAdapter, which Kotlin initialises in declaration order
        // after the superclass constructor returns; this must run after construction or they are
        // still null.
        if (param == null) {
            look_video_player.setPlayerParam(PlayerConfigBuilder.create()
                    .setActivity(ApContext)
                    .setResizeMode(2)
                    .setCollectable(false)
                    .setShowProgress(false)
                    .setSourceType(0)
                    .setShowBottomBar(false)
                    .setTitle(null)
                    .setShowBackButton(false)
                    .setStateAdapter(callbackAdapter)
                    .setPlayer(stateAdapter)
                    .build())
        } else {
            param.apply {
                // A caller-supplied config is changed in place: only the adapters it leaves null
                // are filled with this dialog's own.
                if (stateAdapter == null) {
                    stateAdapter = this@VideoDialog.callbackAdapter
                }
                if (player == null) {
                    player = this@VideoDialog.stateAdapter
                }
                look_video_player.setPlayerParam(this)
            }
        }
        // Starts playback with all URLs given to the constructor.
        look_video_player.playUrl("VideoDialog", *urls)
    }

    fun setListener(backClickListener: () -> Unit, videoEndListener: (() -> Unit)) {
        this.videoEndListener = videoEndListener
        this.backClickListener = backClickListener
    }

    private val callbackAdapter = object : OnStatePlayerAdapter() {

        override fun onPlayStartPrepare(isPreparing: Boolean) {
            super.onPlayStartPrepare(isPreparing)
            look_video_player.visibility = View.VISIBLE
        }

        override fun onFullScreenChanged(enterFullScreen: Boolean) {
            super.onFullScreenChanged(enterFullScreen)
            // Any full-screen change, entering or leaving, is treated as the end of the video and
            // closes the dialog.
            videoEndListener.invoke()
            dismiss()
        }


    }

    private val stateAdapter = object : PlayerInfo() {

        override fun onBackClick() {
            super.onBackClick()
            backClickListener.invoke()
            SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
            dismiss()
        }

        override fun onCloseClick() {
            super.onCloseClick()
            SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
            dismiss()
        }

        override fun onCastClick(url: MutableList<String>, seekPosition: Long) {
                // Casts only the first URL, so the list must not be empty; the position is divided
                // by 1000 and truncated, so 65400 becomes 65.
                ClingManager.getInstance().showDevicePanel(context, url[0], "字母歌", (seekPosition / 1000).toInt())
        }

        override fun onError() {
            super.onError()
            ToastUtils.showLong(ApContext, "视频播放出错")
            dismiss()
        }
    }

    override fun onShowOutAnimator(view: View?): Animator? {
        return null
    }

    override fun onShowInAnimator(view: View?): Animator? {
        return null
    }

    override fun dismiss() {
        super.dismiss()
        // Every path that closes the dialog also releases the player.
        onDestroy()
    }

    override fun onResume() {
        super.onResume()
        look_video_player.showPanel()
    }

    override fun onPause() {
        super.onPause()
        look_video_player.resetPanel()
    }

    override fun onDestroy() {
        super.onDestroy()
        look_video_player.release()
    }
}
