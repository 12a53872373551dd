/*
 * Plays a single video, from either a local file or a remote URL, in a screen with no player
 * chrome. The companion launchers each put one intent extra. doCreate configures the
 * PlayerControllerUI, starts playback from whichever extra is present, then wires the back view.
 * Player callbacks close the activity on exit, close or error. The lifecycle hooks show the panel
 * on resume, reset it on pause and release the player on destroy, always looking the player view
 * up by id.
 */
package com.evdanix.module_maincourse.correct_sound.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.BlankModel
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_maincourse.R
import java.io.File

class CorrectSoundLookVideoActivity : APresenter<BlankModel>() {

    /**
     * 由播放状态回调置为 true
     */
    private var videoCompleted = false

    companion object {

        /**
         * Sets only VIDEO_PATH, so initPlayer takes the local-file branch and checks that the file
         * exists.
         */
        fun skipToPlayLocal(
            context: Context,
            videoPath: String
        ) {
            context.startActivity(Intent(context, CorrectSoundLookVideoActivity::class.java).apply {
                putExtra("VIDEO_PATH", videoPath)
            })
        }

        /**
         * Sets only VIDEO_URL, so initPlayer starts playback of this address after a 100 ms post.
         */
        fun skipToPlayRemote(
            context: Context,
            videoUrl: String
        ) {
            context.startActivity(Intent(context, CorrectSoundLookVideoActivity::class.java).apply {
                putExtra("VIDEO_URL", videoUrl)
            })
        }
    }

    override fun setModel(): DoAttach<BlankModel>? {
        return object : DoAttach<BlankModel> {
            override fun getModelClass(): Class<out BlankModel> {
                return BlankModel::class.java
            }
            override fun getRootLayoutId(): Int {
                return R.layout.mc_activity_correct_sound_look_video
            }
        }
    }

    /**
     * The player is configured and playback started before the back view gets its click listener.
     */
    override fun doCreate() {
        ignoreEyeProtection(true)
        initPlayer()
        bindBackClick()
    }
    /**
     * 绑定返回点击
     */
    private fun bindBackClick() {
        findViewById<FeedbackImageView>(R.id.correct_sound_look_video_back)
            .setOnClickListener(this)
    }

    /**
     * 初始化播放器
     */
    private fun initPlayer() {
        // Progress, bottom bar, title and built-in back button are all turned off, so the layout's
        // own back view is the visible way out.
        findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).setPlayerParam(
            PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setCollectable(false)
                .setShowProgress(false)
                .setSourceType(-1)
                .setShowBottomBar(false)
                .setTitle(null)
                .setShowBackButton(false)
                .setStateAdapter(object : OnStatePlayerAdapter() {
                    override fun onPlayStateChanged(isFinish: Boolean) {
                        super.onPlayStateChanged(isFinish)
                        if (isFinish) {
                            videoCompleted = true
                        } }
                    // Pauses playback on every full-screen change, before the base handler runs.
                    override fun onFullScreenChanged(fullScreen: Boolean) {
                        findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).pause()
                        super.onFullScreenChanged(fullScreen)
                    } })
                .setPlayer(object : PlayerInfo() {
                    // Exit and close both play the back sound and then finish; onError instead
                    // shows a toast and finishes.
                    override fun onExitClick() {
                        super.onExitClick()
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                        finish()
                    }
                    override fun onCloseClick() {
                        super.onCloseClick()
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                        finish()
                    }
                    override fun onError() {
                        super.onError()
                        ToastUtils.showLong(this@CorrectSoundLookVideoActivity, "视频播放出错")
                        finish()
                    }
                }).build()
        )

        // Stays false only when neither extra led to a playUrl call. For example, a VIDEO_PATH
        // pointing at a missing file with no VIDEO_URL gives the "video does not exist" toast.
        var videoExits = false
        intent.getStringExtra("VIDEO_PATH")?.also {
            with(File(it)) {
                if (this.exists()) {
                    val uri = Uri.fromFile(this).toString()
                    findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player)
                        .playUrl("CorrectSoundLookVideoActivity", uri)
                    videoExits = true
                } } }
        intent.getStringExtra("VIDEO_URL")?.also {
            // Playback is posted to the view with a 100 ms delay, but the flag below is set at
            // once, before playback begins.
            findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).postDelayed({
                findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player)
                    .playUrl("CorrectSoundLookVideoActivity", it)
            }, 100)
            videoExits = true
        }
        if (!videoExits) {
            ToastUtils.showLong(this, "视频不存在")
        }
    }

    /**
     * The back view only finishes the activity; unlike the player's exit and close buttons, it
     * plays no sound.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.correct_sound_look_video_back -> {
                finish()
            } } }

    /**
     * The panel is shown before super.onResume, and onPause resets it before super.onPause.
     */
    override fun onResume() {
        findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).showPanel()
        super.onResume()
    }

    override fun onPause() {
        findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).resetPanel()
        super.onPause()
    }

    /**
     * The player is released only after the base class's onDestroy has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<PlayerControllerUI>(R.id.correct_sound_look_video_player).release()
    }
}
