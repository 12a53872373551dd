/*
 * Plays one hand-puppet video picked from a list handed over in the launching Intent, and records
 * how far it got when the screen closes. doCreate reads the list and position, asks the model for
 * the chosen video's details, and sets up the player; initVideo then starts playback with the
 * result. Listeners on the player record that playback began, post an unlock event once, and start
 * a chain of question dialogs. The fields they share (videoInfo, mIsAnswer, autoPlayOnResume)
 * decide in onDestroy what progress and answer flag are saved.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui

import android.content.Context
import android.content.Intent
import com.evdanix.module_library.analytics.UmengEventTracker
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.dlna.service.manager.ClingManager
import com.evdanix.module_library.dlna.view.DLNADeviceListPanel
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_maincourse.R
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsShowMovieData
import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsVideoBean
import com.evdanix.module_maincourse.hand_puppets_show.event.UnlockEvent
import com.evdanix.module_maincourse.hand_puppets_show.presenter.EnjoyHandPuppetsShowModel
import com.evdanix.module_maincourse.hand_puppets_show.ui.constract.EnjoyHandPuppetsShowIView
import com.evdanix.module_maincourse.hand_puppets_show.ui.view.EnjoyHandPuppetsEndQuestionDialog
import com.evdanix.module_maincourse.hand_puppets_show.ui.view.EnjoyHandPuppetsPreQuestionDialog
import com.evdanix.module_maincourse.hand_puppets_show.ui.view.EnjoyHandPuppetsProcessQuestionDialog
import kotlinx.android.synthetic.main.mc_activity_enjoy_hand_puppets_show.*

/**
 * 木偶精选视频详情界面
 */
class EnjoyHandPuppetsShowActivity : APresenter<EnjoyHandPuppetsShowModel>(), DLNADeviceListPanel.OnShowDlnaInstructionsListener, EnjoyHandPuppetsShowIView {

    // Stays 0 until the process-question dialog's first callback sets it to 1; passed unchanged to
    // every saveVideoProgress call.
    private var mIsAnswer: Int = 0//是否答题
    private lateinit var mHandPuppetsShowMovieDataList: ArrayList<HandPuppetsShowMovieData>//用于存储该课程下的所有视频
    lateinit var enjoyHandPuppetsEndQuestionDialog: EnjoyHandPuppetsEndQuestionDialog//视频结束后的答题弹窗
    private var videoInfo: HandPuppetsVideoBean? = null//存储视频的所有信息
    // Set true the first time the player reports playWhenReady, and never reset; until then
    // leaving the screen finishes the activity.
    private var autoPlayOnResume: Boolean = false//视频是否已开始播放
    private var mChoiceQuestionIsShow: Boolean = false//选择题是否展示过了
    private var mNowPosition = -1
    private var videoId = -1//当前视频id，用于判断进入的视频是不是有效视频,默认-1不属于任何视频
    private var videoTitle: String = ""//视频标题
    // Cleared by onShowDlnaInstructions so exactly one following onResume skips showing the player
    // panel.
    private var withPlaying: Boolean = true

    //屏幕锁定的时候
    override fun screenOffCallback() {
        // If playback never started, a screen-off closes the screen instead of leaving it waiting.
        if (!autoPlayOnResume) {
            finish()
        }
    }

    //应用退到后台的时候
    override fun onBackstage() {
        if (!autoPlayOnResume) {
            finish()
        }
    }

    override fun setModel(): DoAttach<EnjoyHandPuppetsShowModel> = object : DoAttach<EnjoyHandPuppetsShowModel> {
        override fun getModelClass(): Class<out EnjoyHandPuppetsShowModel> = EnjoyHandPuppetsShowModel::class.java
        override fun getRootLayoutId(): Int = R.layout.mc_activity_enjoy_hand_puppets_show
    }

    override fun doCreate() {
        ignoreEyeProtection(true)
        enjoyHandPuppetsEndQuestionDialog = EnjoyHandPuppetsEndQuestionDialog(this)
        // The list and index must come from skipTo, which writes both keys; the id at that index
        // is checked for -1 before any request.
        if (intent != null) {
            //拿到所有木偶视频
            mHandPuppetsShowMovieDataList = intent.getParcelableArrayListExtra(ALL_VIDEOS)
            mNowPosition = intent.getIntExtra("now_position", -1)//当前视频下表
            videoId = mHandPuppetsShowMovieDataList[mNowPosition].id
            videoTitle = mHandPuppetsShowMovieDataList[mNowPosition].title
            if (videoId == -1) {
                ToastUtils.showLong(this, "视频ID无效")
                finish()
            } else {
                model.getVideo(videoId)
            }
        }
        // Runs even after finish() was called above, so the player is configured in every case.
        initVideoStatus()
    }

    override fun onShowDlnaInstructions() {
        withPlaying = false
    }

    override fun onResume() {
        // The else branch consumes the one-time skip and restores normal behaviour for later
        // resumes.
        if (withPlaying) {
            video_player.showPanel()
        } else {
            withPlaying = true
        }
        super.onResume()
    }

    override fun onPause() {
        video_player.resetPanel()
        super.onPause()
    }

    override fun onDestroy() {
        video_player.release()
        val nowPlayerPosition = video_player.currentPosition//视频播放到的时长
        if (videoInfo != null) {//展示视频成功
            // Progress is kept only when at least 3 units remain, e.g. total 100 at 50 saves 50,
            // total 100 at 98 saves 0.
            if (getDifferenceValue(nowPlayerPosition, video_player.totalVideoTime)) {//距离结束不少于3s时记录进度
                // A position of 0 or less in this branch saves nothing at all.
                if (nowPlayerPosition > 0)
                    model.saveVideoProgress(videoId, nowPlayerPosition, mIsAnswer)
            } else
                model.saveVideoProgress(videoId, 0, mIsAnswer)
        } else
            model.saveVideoProgress(videoId, 0, mIsAnswer)
        super.onDestroy()
    }

    private fun initVideoStatus() {
        video_player.setPlayerParam(
                PlayerConfigBuilder.create()
                        .setActivity(this)
                        .setResizeMode(2)
                        .setShowProgress(false)
                        .setTitle(null)
                        .setShowBackButton(false)
                        .setStateAdapter(object : OnStatePlayerAdapter() {

                            // Ensures the UnlockEvent below is posted only once per player setup,
                            // on the first state change regardless of playWhenReady.
                            private var mFirstPrepared = true//第一次播放的时候

                            override fun onPlayStateChanged(playWhenReady: Boolean) {
                                super.onPlayStateChanged(playWhenReady)
                                if (playWhenReady) {
                                    autoPlayOnResume = true
                                }
                                if (mFirstPrepared) {
                                    mFirstPrepared = false
                                    // Carries the index of the current video in the list, not its
                                    // id.
                                    RxBus.getInstance().post(UnlockEvent(mNowPosition))
                                }
                            }

                            /**
                             * 展示弹窗
                             */
                            override fun onFullScreenChanged(playWhenReady: Boolean) {
                                super.onFullScreenChanged(playWhenReady)
                                // The flag is set before videoInfo is checked, so the dialog chain
                                // is only tried on the first full-screen change; if details are
                                // not loaded yet, it will not be offered later.
                                if (!mChoiceQuestionIsShow) {
                                    mChoiceQuestionIsShow = true
                                    videoInfo?.let {
                                        // Order of the chain: the pre dialog's callback opens the
                                        // process dialog; that dialog's first callback marks the
                                        // answer flag and its second opens the end dialog.
                                        EnjoyHandPuppetsPreQuestionDialog(this@EnjoyHandPuppetsShowActivity, {
                                            //展示中间过程弹窗
                                            EnjoyHandPuppetsProcessQuestionDialog(this@EnjoyHandPuppetsShowActivity, it, { mIsAnswer = 1 }, { enjoyHandPuppetsEndQuestionDialog.show() })
                                                    .apply {
                                                        setAnimationAble(false)
                                                        show()
                                                    }
                                        }).show()
                                    }
                                }
                            }
                        })
                        .setPlayer(object : PlayerInfo() {
                            override fun onCastClick(url: MutableList<String>, lookedTime: Long) {
                                UmengEventTracker.track(this@EnjoyHandPuppetsShowActivity, "Screening_click")
                                // Casts only the first URL and converts lookedTime to whole
                                // seconds by integer division, e.g. 12500 becomes 12.
                                ClingManager.getInstance().showDevicePanel(this@EnjoyHandPuppetsShowActivity, url[0], videoTitle, (lookedTime / 1000).toInt())
                            }

                            override fun onBackClick() {
                                super.onBackClick()
                                SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                                finish()
                            }

                            fun clickSpeed() {
                                SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                            }

                            //展示视频出现错误
                            override fun onError() {
                                super.onError()
                                ToastUtils.showLong(this@EnjoyHandPuppetsShowActivity, "视频播放出错")
                                finish()

                            }
                        })
                        .build())
    }

    companion object {
        private const val ALL_VIDEOS = "all_videos"

        /**
         * 跳转
         *
         * @param allVideos   ：所有视频列表
         * @param nowPosition ：你点的视频的position
         */
        fun skipTo(context: Context, allVideos: List<HandPuppetsShowMovieData>, nowPosition: Int) {
            context.startActivity(Intent(context, EnjoyHandPuppetsShowActivity::class.java).apply {
                // Copied into an ArrayList because the extra needs that type; the key must match
                // the one doCreate reads.
                putParcelableArrayListExtra(ALL_VIDEOS, ArrayList(allVideos))
                putExtra("now_position", nowPosition)
            })
        }
    }

    // The EnjoyHandPuppetsShowIView entry that takes the fetched video details; storing them here
    // enables the question dialogs and position-based progress saving.
    override fun initVideo(videoInfo: HandPuppetsVideoBean?) {
        if (videoInfo != null) {
            this.videoInfo = videoInfo
            // The title comes from the Intent list rather than the fetched bean, and playTime is
            // passed as the play mode.
            video_player.setTitle(videoTitle).setPlayMode(videoInfo.playTime).playUrl("EnjoyHandPuppetsShowActivity", videoInfo.url, "")
        } else {
            ToastUtils.showLong(this, "视频信息获取失败")
            finish()
        }
    }

    /**
     * 剩余时长是否不少于3秒
     */
    private fun getDifferenceValue(lookedTime: Int, allTime: Int): Boolean {
        // True when at least 3 units remain; a negative difference, such as a position past the
        // total, yields false.
        return allTime - lookedTime >= 3
    }

}
