/*
 * Couples an AudioRecorder from the factory with a ripple animation, a circular progress bar and
 * an elapsed-time label. The recording methods drive the recorder and the ripple together and keep
 * a recording flag. The label and bar change only through updateProgress, which the caller must
 * call, and through the resets done on cancel and discard.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_library.utils.audio.AudioRecorder;
import com.evdanix.module_library.utils.audio.AudioRecorderFactory;
import com.evdanix.module_library.widget.RippleView;

public class RecordAnimationView extends FrameLayout {

    private TextView restTimeTextView;
    private CircleSeekBar seekBar;
    private RippleView rippleView;
    private AudioRecorder recorder;

    private int rippleColor = Color.parseColor("#fdd14b");

    private boolean recording = false;

    public RecordAnimationView(Context context) {
        this(context, null);
    }

    public RecordAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        recorder = AudioRecorderFactory.create();
        LayoutInflater.from(getContext()).inflate(R.layout.lib_recored_view_animation, this, true);

        restTimeTextView = findViewById(R.id.mc_rest_time_textview);
        seekBar = findViewById(R.id.circle_seek_bar_view);
        rippleView = findViewById(R.id.ripple_view);
        rippleView.setRippleColor(rippleColor);
    }

    public void setContactAudioListen(AudioRecorder.RecordCallback callback) {
        recorder.setCallback(callback);
    }

    public void startRecording(String parentDirName, String fileName) {
        recording = true;
        // Trims the name and turns each space into an underscore before handing it to the
        // recorder, so " my song " becomes "my_song"; only spaces are replaced, not tabs.
        recorder.init(parentDirName, fileName.trim().replace(" ", "_"));
        recorder.start();
        rippleView.start();
        seekBar.setCurrent(0L);
    }

    public void pauseRecording() {
        // The flag check means a second pause, or a pause before any start, never reaches the
        // recorder; resumeRecording has no such check.
        if (recording) {
            recording = false;
            recorder.pause();
            rippleView.requestStop();
        }
    }

    public void resumeRecording() {
        recording = true;
        recorder.resume();
        rippleView.start();
    }

    /**
     * Stops the recorder and zeroes the display but keeps the recorder object, whereas
     * discardRecording and release call recorder.release().
     */
    public void cancelRecording() {
        recording = false;
        recorder.stop();
        rippleView.requestStop();

        resetTimeDisplay();
    }

    public void discardRecording() {
        resetTimeDisplay();
        recording = false;
        recorder.release();
        rippleView.requestStop();
    }

    /**
     * Unlike discardRecording, this leaves the ripple and the time display as they are.
     */
    public void release() {
        recording = false;
        recorder.release();
    }

    public boolean isRecording() {
        return recording;
    }

    public void updateProgress(long progress, long maxProgress) {

        // The same progress value is formatted as a duration and set as the bar's position against
        // maxProgress, so both values must use the unit that formatDuration expects.
        String timerNow = TimeUtils.formatDuration(progress);
        LogUtil.logInfo("RecordAnimationView",timerNow);
        restTimeTextView.setText(timerNow);
        seekBar.setMaxProgress(maxProgress);
        seekBar.setCurrent(progress);

    }

    private void resetTimeDisplay() {
        seekBar.setCurrent(0L);
        String text = TimeUtils.formatDuration(0L);
        restTimeTextView.setText(text);
    }
}
