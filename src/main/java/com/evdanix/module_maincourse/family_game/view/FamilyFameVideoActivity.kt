/*
 * Plays one video chosen by id. The launch intent supplies the id and title, the model fetches the
 * video record, and initVideo then either starts the player or closes the page. Two flags steer
 * the lifecycle. autoPlayOnResume turns true once playback starts and keeps the page open through
 * backgrounding or screen-off. withPlaying skips the panel refresh on the single resume after the
 * DLNA instructions were shown. On destroy the player is released and progress is saved through
 * the model; it is reset to zero near the end, or when no record arrived.
 */
package com.evdanix.module_maincourse.family_game.view

import android.content.Context
import android.content.Intent
import com.evdanix.module_library.analytics.UmengEventTracker
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.ModelProvider
import com.evdanix.module_library.dlna.service.manager.ClingManager
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.family_game.bean.FamilyGameVideoBean
import com.evdanix.module_maincourse.family_game.model.FamilyGameVideoModel
import com.evdanix.module_maincourse.family_game.view.video.FamilyGameVideoIView

/**
 * 亲子游戏 视频播放 Activity
 */
class FamilyFameVideoActivity : APresenter<FamilyGameVideoModel>(), DLNADeviceListPanel.OnShowDlnaInstructionsListener, FamilyGameVideoIView {


    /**
     * Set only by a successful initVideo; onDestroy uses null here to tell that no video was ever
     * loaded.
     */
    private var videoInfo: FamilyGameVideoBean? = null

    private var videoTitle: String? = null
    /**
     * -1 marks a missing intent extra, and doCreate closes the page in that case.
     */
    private var videoId: Int = -1
    //是否没有通过投屏面板投屏
    private var withPlaying = true
    //是否已开始播放
    private var autoPlayOnResume = false

    override fun setModel(): ModelProvider<FamilyGameVideoModel> {
        return object : ModelProvider<FamilyGameVideoModel> {
            override fun getModelClass(): Class<out FamilyGameVideoModel> {
                return FamilyGameVideoModel::class.java
            }

            override fun getRootLayoutId(): Int {
                return R.layout.mc_activity_enjoy_hand_puppets_show
            }
        }
    }

    override fun doCreate() {
        ignoreEyeProtection(true)

        // With a null intent nothing is fetched, but initPlayer below still runs.
        intent?.let {
            videoId = it.getIntExtra("video_id", -1)
            videoTitle = it.getStringExtra("video_title") ?: ""
            if (videoId == -1) {
                ToastUtils.showLong(this@FamilyFameVideoActivity, "视频ID无效")
                finish()
            } else {
                // The response arrives later, when the model calls initVideo.
                model.getVideo(videoId)
            }
        }
        //初始化播放器
        initPlayer()
    }

    override fun screenOffCallback() {
        /*
         * 如果autoPlayOnResume为false，表示播放尚未开始，
         * 此时需要释放当前页面
         */
        if (!autoPlayOnResume) {
            finish()
        }
    }

    override fun onBackstage() {
        /*
         * 如果autoPlayOnResume为false，表示播放尚未开始，
         * 此时需要释放当前页面
         */
        if (!autoPlayOnResume) {
            finish()
        }
    }

    override fun onShowDlnaInstructions() {
        withPlaying = false
    }

    /**
     * The flag is consumed here: after onShowDlnaInstructions sets it to false, only this one
     * resume skips showPanel and restores it.
     */
    override fun onResume() {
        if (withPlaying) {
            findViewById<PlayerControllerUI>(R.id.video_player).showPanel()
        } else {
            withPlaying = true
        }
        super.onResume()
    }

    override fun onPause() {
        findViewById<PlayerControllerUI>(R.id.video_player).resetPanel()
        super.onPause()
    }

    override fun onDestroy() {
        findViewById<PlayerControllerUI>(R.id.video_player).release()
        val currentPos = findViewById<PlayerControllerUI>(R.id.video_player).currentPosition

        if (videoInfo != null) {
            // A position close to the end counts as finished, so progress is cleared rather than
            // stored.
            if (hasEnoughRemaining(currentPos, findViewById<PlayerControllerUI>(R.id.video_player).totalVideoTime)) {
                //未播完时保存当前进度
                if (currentPos > 0) model.saveVideoProgress(videoId, currentPos)
            } else {
                //即将播完时进度归零
                model.saveVideoProgress(videoId, 0)
            }
        } else {
            // No video record was loaded, so zero progress is sent for videoId.
            model.saveVideoProgress(videoId, 0)
        }
        super.onDestroy()
    }

    //距视频结束是否还剩至少3
    private fun hasEnoughRemaining(currentPos: Int, totalDuration: Int): Boolean {
        // Example: total 10 and position 7 leave 3, which returns true; position 8 leaves 2, which
        // returns false.
        return (totalDuration - currentPos) >= 3
    }

    private fun initPlayer() {
        findViewById<PlayerControllerUI>(R.id.video_player).setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setShowProgress(false)
                .setTitle(null)
                .setShowBackButton(false)
                .setStateAdapter(object : OnStatePlayerAdapter() {
                    private var firstPlay = true

                    override fun onPlayStateChanged(playing: Boolean) {
                        super.onPlayStateChanged(playing)
                        // Never set back to false, so once playback has started the page survives
                        // backgrounding and screen-off.
                        if (playing) autoPlayOnResume = true
                        if (firstPlay) firstPlay = false
                    }

                    // Any full-screen change, entering or leaving, closes the page.
                    override fun onFullScreenChanged(fullScreen: Boolean) {
                        super.onFullScreenChanged(fullScreen)
                        finish()
                    }
                })
                .setPlayer(object : PlayerInfo() {
                    override fun onCastClick(url: MutableList<String>, currentPos: Long) {
                        UmengEventTracker.track(this@FamilyFameVideoActivity, "Screening_click")
                        // Casts the first URL. currentPos is integer-divided by 1000 before it
                        // goes to the device panel, so 65400 becomes 65.
                        ClingManager.getInstance().showDevicePanel(this@FamilyFameVideoActivity, url[0], videoTitle, (currentPos / 1000).toInt());
                    }

                    override fun onBackClick() {
                        super.onBackClick()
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
                        ToastUtils.showLong(this@FamilyFameVideoActivity, "视频播放出错")
                        finish()
                    }
                }).build())
    }

    /**
     * The model passes null on a network error or when the result holds no data, and null closes
     * the page.
     */
    override fun initVideo(videoBean: FamilyGameVideoBean?) {
        if (videoBean != null) {
            videoInfo = videoBean
            // The title comes from the intent, not the record, while the record's playTime selects
            // the play mode.
            findViewById<PlayerControllerUI>(R.id.video_player).setTitle(videoTitle).setPlayMode(videoBean.playTime).playUrl("EnjoyHandPuppetsShowActivity", videoBean.url, "")
        } else {
            ToastUtils.showLong(this@FamilyFameVideoActivity, "视频信息获取失败")
            finish()
        }
    }

    companion object {


        /**
         * Builds the intent with the two extras doCreate reads; a videoId of -1 makes the page
         * close at once.
         */
        fun skipTo(context: Context, videoId: Int, videoTitle: String) {
            context.startActivity(Intent(context, FamilyFameVideoActivity::class.java).apply {
                putExtra("video_id", videoId)
                putExtra("video_title", videoTitle)
            })
        }
    }
}
