/*
 * Records a short video to the path passed in the intent, then plays that same file back in an
 * embedded player. One button toggles recording: starting hides and stops the player, starts a
 * 60-second countdown and begins recording. Stopping, by tap or when the countdown ends, plays the
 * saved file. Recorder and player share the VIDEO_PATH file, so playback relies on the recording
 * having been written there first, and every exit reports RESULT_OK.
 */
package com.evdanix.module_maincourse.correct_sound.view

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.decouple.BlankModel
import com.evdanix.module_library.decouple.DoAttach
import com.evdanix.module_library.manager.VideoRecordManager
import com.evdanix.module_library.media.adapter.OnStatePlayerAdapter
import com.evdanix.module_library.media.adapter.PlayerInfo
import com.evdanix.module_library.media.builder.PlayerConfigBuilder
import com.evdanix.module_library.media.controller.PlayerControllerUI
import com.evdanix.module_library.support.media.SoundIds
import com.evdanix.module_library.support.media.SoundPoolHolder
import com.evdanix.module_library.utils.ToastUtils
import com.evdanix.module_library.utils.extensions.autoDispose
import com.evdanix.module_library.widget.AutoFitTextureView
import com.evdanix.module_library.widget.FeedbackImageView
import com.evdanix.module_library.widget.TypefaceTextView
import com.evdanix.module_maincourse.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class CorrectSoundVideoActivity : APresenter<BlankModel>() {

    private lateinit var videoRecordManager: VideoRecordManager
    /**
     * Countdown length in seconds; the timer emits 0 through 60, and the tick equal to this value
     * triggers the automatic stop.
     */
    private val countDownTime = 60L
    /**
     * Value shown on screen, reset to countDownTime when a take starts and decremented on each
     * tick.
     */
    private var currentCountdown = 0L
    /**
     * Kept so a manual stop can dispose the timer before it stops the recording a second time.
     */
    private var countDownTask:Disposable? = null

    override fun setModel() = object: DoAttach<BlankModel> {
        override fun getRootLayoutId(): Int = R.layout.mc_activity_correct_sound_video
        override fun getModelClass(): Class<out BlankModel> = BlankModel::class.java
    }

    override fun doCreate() {
        ignoreEyeProtection(true)
        videoRecordManager = VideoRecordManager(this as AppCompatActivity, findViewById<AutoFitTextureView>(R.id.correct_sound_video_texture))
        // The same extra is read again in playVideo, so the recorder writes exactly the file the
        // player later opens.
        videoRecordManager.setSavePath(intent.getStringExtra(VIDEO_PATH))

        initEvents()
        initVideoState()
    }

    private fun initEvents() {
        findViewById<TypefaceTextView>(R.id.correct_sound_video_start_record).setOnClickListener(this)
        findViewById<FeedbackImageView>(R.id.correct_sound_video_back).setOnClickListener(this)
    }

    private fun initVideoState() {
        // The player is configured once here but starts hidden (see the end of this method); only
        // playVideo makes it visible.
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).setPlayerParam(PlayerConfigBuilder.create()
                .setActivity(this)
                .setResizeMode(2)
                .setCollectable(false)
                .setShowProgress(false)
                .setSourceType(-1)
                .setShowBottomBar(false)
                .setTitle(null)
                .setShowBackButton(false)
                .setStateAdapter(object : OnStatePlayerAdapter() {
                    override fun onFullScreenChanged(isFullScreen: Boolean) {
                        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).pause()
                        super.onFullScreenChanged(isFullScreen)
                    }
                })
                .setPlayer(object : PlayerInfo() {
                    // Reaching the end of playback closes the screen the same way the close button
                    // does.
                    override fun onCompleteViewChanged() {
                        super.onCompleteViewChanged()
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                        finish()
                    }

                    override fun onCloseClick() {
                        super.onCloseClick()
                        SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED)
                        finish()
                    }

                    // A playback error shows a toast and leaves the screen.
                    override fun onError() {
                        super.onError()
                        ToastUtils.showLong(this@CorrectSoundVideoActivity,"视频播放出错")
                        finish()
                    }
                }).build())
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).setBackgroundColor(Color.BLACK)
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).visibility = View.GONE
    }

    private fun playVideo() {
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).showPanel()
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).visibility = View.VISIBLE
        val file = File(intent.getStringExtra(VIDEO_PATH))
        // If the file is missing the player stays visible but empty and only a toast is shown.
        if (file.exists()){
            val videoUri = Uri.fromFile(file).toString()
            findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).playUrl("CorrectSoundVideoActivity",videoUri)
        }else{
            ToastUtils.showLong(this,"视频不存在")
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            R.id.correct_sound_video_start_record -> {
                // Recording means this tap stops and plays back; Stopped or Waiting means it
                // starts a new take; any other state ignores the tap.
                val state = videoRecordManager.getRecordingState()
                if (state == VideoRecordManager.VideoRecordState.RecordingState){
                    // UI is reset only when stopping succeeds; on false the countdown keeps
                    // running and the button keeps its cancel label.
                    if (videoRecordManager.stopRecordingVideo()){
                        playVideo()
                        // Disposing here stops the timer from calling stopRecordingVideo again at
                        // the 60-second tick.
                        countDownTask?.dispose()
                        findViewById<TypefaceTextView>(R.id.correct_sound_video_start_record).text = getString(R.string.mc_click_record_video)
                        findViewById<TypefaceTextView>(R.id.correct_sound_video_countdown).visibility = View.GONE
                    }
                }else if (state == VideoRecordManager.VideoRecordState.StoppedState || state == VideoRecordManager.VideoRecordState.WaitingState) {
                    // The previous take is stopped and hidden so it is not playing over the camera
                    // preview.
                    findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).stop()
                    findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).visibility = View.GONE
                    // The countdown starts just before recording, so its first tick, emitted at
                    // once, shows 60s.
                    countDownStopRecord()
                    videoRecordManager.startRecordingVideo()
                    findViewById<TypefaceTextView>(R.id.correct_sound_video_start_record).text = getString(R.string.mc_cancel_record_video)
                }
            }
            R.id.correct_sound_video_back -> {
                finish()
            }
        }
    }

    override fun finish() {
        // Result is set before finishing so the caller always receives RESULT_OK, whether from the
        // back icon, close or playback end.
        setResult(Activity.RESULT_OK)
        super.finish()
    }

    override fun onBackPressed() {
        // The system back key takes this path, so it sets the same result.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    // Counts down while recording; when the time runs out the recording is stopped and played back.
    private fun countDownStopRecord() {
        findViewById<TypefaceTextView>(R.id.correct_sound_video_countdown).text = countDownTime.toString()+"s"
        findViewById<TypefaceTextView>(R.id.correct_sound_video_countdown).visibility = View.VISIBLE
        currentCountdown = countDownTime
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0,1,…,60, the first at once, then one per
        // second: 61 ticks spanning 60 seconds.
        countDownTask = Observable.intervalRange(0, currentCountdown + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Post-decrement shows the value before lowering it, so the label reads 60s,
                    // 59s, … and 0s on the final tick.
                    findViewById<TypefaceTextView>(R.id.correct_sound_video_countdown).text = (currentCountdown--).toString()+"s"
                    // Only the last tick (it == 60) stops recording; unlike the manual path, the
                    // result of stopRecordingVideo is not checked.
                    if (it == countDownTime){
                        videoRecordManager.stopRecordingVideo()
                        playVideo()
                    }
                }
                .doOnComplete {
                    findViewById<TypefaceTextView>(R.id.correct_sound_video_countdown).visibility = View.GONE
                    findViewById<TypefaceTextView>(R.id.correct_sound_video_start_record).text = getString(R.string.mc_click_record_video)
                }
                .autoDispose(this, Lifecycle.Event.ON_STOP)
                .subscribe()
    }

    override fun onResume() {
        // Restores the player panel each time the screen returns to the foreground.
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).showPanel()
        super.onResume()
    }

    override fun onPause() {
        // Resets the panel on pause, matched by showPanel in onResume.
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).resetPanel()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Player resources are released only after the base class finishes destroying.
        findViewById<PlayerControllerUI>(R.id.correct_sound_video_player).release()
    }

    companion object {
        /**
         * Intent extra key holding the file path used for both saving and playback.
         */
        const val VIDEO_PATH= "VIDEO_PATH"
    }

}
