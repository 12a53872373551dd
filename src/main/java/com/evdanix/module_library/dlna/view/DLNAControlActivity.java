/*
 * Drives a remote-playback control screen for the renderer selected in ClingManager. On creation
 * or a new intent it starts casting the current video, then shows the device name, title,
 * duration, progress, volume and state. User actions become requests on DLNAControlActivityModel,
 * which answers through the IDLNAControlActivityView callbacks; isRequesting is raised before each
 * request and cleared by most responses. A one-second timer polls the position once playback
 * starts, and a 15-second countdown marks the connection broken and stops playback if the start
 * request gets no answer. The screen finishes on exit, on a stop response, on a STOPPED state, at
 * the end of the track, or after repeated failed position readings.
 */
package com.evdanix.module_library.dlna.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Vibrator;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dlna.service.manager.ClingManager;
import com.evdanix.module_library.dlna.util.TimeUtil;
import com.evdanix.module_library.dlna.view.constraint.IDLNAControlActivityView;
import com.evdanix.module_library.widget.FeedbackImageView;
import com.evdanix.module_library.widget.VerticalCenteredImageSpan;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.support.model.TransportState;

/**
 * Acts as the view side of the pair: APresenter builds DLNAControlActivityModel from setModel and
 * holds it in the inherited model field, while this class receives seek bar events, ClingManager
 * state changes and the model's response callbacks.
 */
public class DLNAControlActivity extends APresenter<DLNAControlActivityModel> implements SeekBar.OnSeekBarChangeListener, ClingManager.OnStateChangeListener, IDLNAControlActivityView {

    private AppCompatTextView mDeviceNameLabel, mVideoTitleLabel, mDeviceStateLabel, mDurationLabel, mProgressLabel, mVolumeLabel;
    private FeedbackImageView mVolumePlus, mVolumeMinus;
    private AppCompatSeekBar mSeekBar;
    private View mPlayButton;
    private Vibrator vibrator;//震动

    private TransportState mDeviceState; //设备状态
    private int mDuration = 63;  //播放的总时长
    /**
     * Any negative value tells onGetProgressResponse that playback has just started or been reset;
     * reset() puts it back to -3.
     */
    private int mProgress = -3;//当前的播放进度
    private int mVolume = 0;  //当前系统音量
    private int mSeekBarProgress = -1; //手动拖动时SeekBar的进度，-1为手动停止
    private int mProgressRequestFailureCount = 0;  //获取进度失败的次数：达到25次显示断开，达到30次退出
    /**
     * Starts true and stays so until onPlayNewResponse succeeds or a positive position reading
     * arrives.
     */
    private boolean isConnectionBroken = true;  //是否连接已经中断
    /**
     * Set before each user-triggered request; combined with checkClickAccess to decide whether
     * clicks, volume keys and seek releases go through.
     */
    private boolean isRequesting = false;  //是否正在执行操作请求
    private boolean isSeekBarTracking = false;  //是否手动拖动SeekBar进度
    /**
     * While true, setProgressLabel and setSeekBarProgress leave the zeroed display alone;
     * onPlayNewResponse clears it.
     */
    private boolean isResetting = false;  //是否正在重新投屏
    /**
     * Volume change per press, applied to the last reported volume and clamped to 0..100 in
     * setVolume.
     */
    private static final int mVolumeStep = 10;

    private Disposable mPositionUpdateDisposable;
    private Consumer<Long> mPositionUpdateConsumer;
    private Disposable mCountDownDisposable;
    private Consumer<Long> mCountDownConsumer;

    @Override
    protected ModelProvider<DLNAControlActivityModel> setModel() {
        return new ModelProvider<DLNAControlActivityModel>() {
            @Override
            public Class<? extends DLNAControlActivityModel> getModelClass() {
                return DLNAControlActivityModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.lib_dlna_activity_control;
            }
        };
    }

    @Override
    protected void doCreate() {
        // init must run before config, because config ends in playNew, whose countdown needs the
        // mCountDownConsumer that init builds.
        init();
        config();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for a newly chosen device: reset clears progress and stops polling,
        // then config casts again to whatever ClingManager now has selected.
        reset();
        config();
    }

    private void init() {

        mDeviceNameLabel = (AppCompatTextView) get(R.id.device_name);
        mPlayButton = get(R.id.play_button);
        mSeekBar = (AppCompatSeekBar) get(R.id.seekBar);
        mDurationLabel = (AppCompatTextView) get(R.id.duration);
        mProgressLabel = (AppCompatTextView) get(R.id.progress);
        mVolumeLabel = (AppCompatTextView) get(R.id.volume);
        mDeviceStateLabel = (AppCompatTextView) get(R.id.status);
        mVideoTitleLabel = (AppCompatTextView) get(R.id.title);
        mVolumePlus = (FeedbackImageView) get(R.id.volume_plus);
        mVolumeMinus = (FeedbackImageView) get(R.id.volume_minus);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mSeekBar.setOnSeekBarChangeListener(this);
        setClickAccessPeriod(500);
        // Registers this activity as click handler for the five controls; checkClickAccess later
        // uses the access period set above, which config raises to 1000 once setup is done.
        setOnClickListener(this, new int[]{R.id.exit, R.id.change_device, R.id.play_button, R.id.volume_plus, R.id.volume_minus});

        // Runs on the main thread on each polling tick; while the user drags the seek bar no
        // position is requested, so readings cannot pull the thumb away.
        mPositionUpdateConsumer = tick -> {
            if (!isSeekBarTracking) {
                model.getPosition();
            }
        };
        // Fires once when the 15-second countdown ends without a playNew response: marks the link
        // broken, disables the controls through updateDeviceStateText, asks the renderer to stop
        // (whose response then finishes the screen) and disposes its own timer.
        mCountDownConsumer = tick -> {
            isConnectionBroken = true;
            updateDeviceStateText();
            if (model != null) {
                model.stop();
            }
            stopCountdown();
        };

    }

    private void config() {
        Device device = ClingManager.getInstance().getSelectedDevice();
        // Without a selected renderer there is nothing to control, so the screen closes.
        if (device != null) {
            // The two leading spaces give the span a character to cover; the red dot image
            // replaces index 0 and the second space separates it from the name.
            String deviceName = "  ".concat(device.getDetails().getFriendlyName());
            SpannableString spannableString = new SpannableString(deviceName);

            Drawable d = getResources().getDrawable(R.drawable.lib_dlna_red_dot);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            VerticalCenteredImageSpan span = new VerticalCenteredImageSpan(d);
            spannableString.setSpan(span, 0, 1, 1);

            mDeviceNameLabel.setText(spannableString);
            mDeviceNameLabel.setVisibility(View.VISIBLE);

            mDuration = ClingManager.getInstance().getVideoDuration();
            mVideoTitleLabel.setText(ClingManager.getInstance().getVideoTitle());
            // The listener is set before playNew, so onStateChanged and onDurationReceived can
            // reach this screen while the start request is pending.
            ClingManager.getInstance().setOnStateChangeListener(this);
            setDuration();
            playNew();
        } else {
            finish();
        }
        setClickAccessPeriod(1000);
    }

    private void reset() {
        // Raised so that late position readings cannot overwrite the zeroed label and seek bar
        // until onPlayNewResponse clears it.
        isResetting = true;
        mProgress = -3;
        mProgressLabel.setText(TimeUtil.toStringTime(0));
        mSeekBar.setProgress(0);
        mDeviceStateLabel.setText(R.string.lib_dlna_control_state_connecting);
        mPlayButton.setSelected(false);
        stopUpdatePosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are disposed and the listeners removed, so neither RxJava ticks nor the
        // ClingManager singleton call back into a destroyed activity.
        stopUpdatePosition();
        stopCountdown();
        ClingManager.getInstance().setOnStateChangeListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
    }

    /**
     * Swallows the back key, so the screen closes only through the exit button or the finish calls
     * driven by responses and state changes.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // Returns early only when the throttle denies the click and a request is still pending;
        // either condition alone lets the click through.
        if ((!checkClickAccess()) && isRequesting) {
            return;
        }
        int resID = v.getId();
        if (resID == R.id.exit) {
            stop();
        } else if (resID == R.id.change_device) {
            showDeviceListPanel();
        } else if (resID == R.id.play_button) {
            playOrPause();
        } else if (resID == R.id.volume_plus) {
            setVolume(true);
        } else if (resID == R.id.volume_minus) {
            setVolume(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes volume key presses so the phone's own volume does not change; the step is sent
        // to the renderer on key up instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (checkClickAccess() || (!isRequesting)) {
                setVolume(true);
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (checkClickAccess() || (!isRequesting)) {
                setVolume(false);
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPlayResponse(boolean isSuccced) {
        isRequesting = false;
        if (isSuccced) {
            setPlayButtonStatus(true);
        }
    }

    @Override
    public void onPauseResponse(boolean isSuccced) {
        isRequesting = false;
        if (isSuccced) {
            setPlayButtonStatus(false);
        }
    }

    @Override
    public void onPlayNewResponse(boolean isSuccced) {
        isRequesting = false;
        isResetting = false;
        if (isSuccced) {
            isConnectionBroken = false;
            mDeviceState = TransportState.PLAYING;
            updateDeviceStateText();
            setPlayButtonStatus(true);
            getVolume();
            startUpdatePosition();
        } else {
            isConnectionBroken = true;
            updateDeviceStateText();
        }
        stopCountdown();
    }

    @Override
    public void onStopResponse(boolean isSuccced) {
        isRequesting = false;
        if (isSuccced) {
            setPlayButtonStatus(false);
        }
        // The screen closes whether or not the renderer confirmed the stop.
        finish();
    }

    @Override
    public void onGetVolumeResponse(int currentVolume) {
        isRequesting = false;
        mVolume = currentVolume;
        // Zero and the -1 failure value leave the label untouched, though mVolume still takes
        // them, so a later plus step from -1 sends 9.
        if (mVolume > 0) {
            runOnUiThread(() -> {
                mVolumeLabel.setText(String.format(getString(R.string.lib_dlna_control_volume_format), mVolume));
            });
        }
    }

    @Override
    public void onSetVolumeResponse(boolean isSuccced) {
        isRequesting = false;
        if (isSuccced) {
            // Reads the volume back instead of assuming the requested value took effect.
            getVolume();
        }
    }

    @Override
    public void onGetProgressResponse(int currentTime) {
        if (currentTime > 0) {
            Log.i(TAG, "onGetProgressResponse: " + currentTime);
            if (currentTime == mProgress && mDuration - currentTime <= 1) {  //播放完成
                finish();
            } else if (mProgress < 0) {  //重置之后或刚开始
                if (currentTime <= 1) {  //播放进度Clear
                    mProgress = currentTime;
                } else {
                    mProgress++;
                }
            } else if (Math.abs(mProgress - currentTime) <= 2) {  //播放正常（2秒内），设置进度播放
                // While a seek result is pending, the first nearby reading only clears
                // mSeekBarProgress; mProgress already holds the seek target from seekProgress, so
                // label and bar show that target.
                if (mSeekBarProgress < 0) {  //不在手动调整幕播
                    mProgress = currentTime;
                } else {
                    mSeekBarProgress = -1;
                }
                setProgressLabel();
                setSeekBarProgress();
            } else {  //播放异常（超过2秒），直接联系到新进度
                // A jump larger than 2 seconds is adopted without redrawing; the next reading
                // within 2 seconds of it updates the display.
                mProgress = currentTime;
            }
            mProgressRequestFailureCount = 0;
            if (isConnectionBroken) {
                isConnectionBroken = false;
                updateDeviceStateText();
            }
        } else if (currentTime < 0) {
            mProgressRequestFailureCount++;
            if (mProgressRequestFailureCount >= 30) {
                finish();
            } else if (mProgressRequestFailureCount >= 25) {
                isConnectionBroken = true;
                updateDeviceStateText();
            }
        }
    }

    @Override
    public void onSeekProgressResponse(boolean isSuccced) {
        isRequesting = false;
    }

    /**
     * 设备状态回调
     */
    @Override
    public void onStateChanged(TransportState state) {
        // PLAYING refreshes the label and starts polling (a no-op if already running);
        // PAUSED_PLAYBACK only unselects the button and leaves polling on; STOPPED closes the
        // screen. Other states are only stored.
        mDeviceState = state;
        if (mDeviceState == TransportState.PLAYING) {
            updateDeviceStateText();
            setPlayButtonStatus(true);
            startUpdatePosition();
            Log.i(TAG, "PLAYING");
        } else if (mDeviceState == TransportState.PAUSED_PLAYBACK) {
            setPlayButtonStatus(false);
            Log.i(TAG, "PAUSED_PLAYBACK");
        } else if (mDeviceState == TransportState.STOPPED) {
            finish();
            Log.i(TAG, "STOPPED");
        }
    }

    @Override
    public void onDurationReceived(int duration) {
        // The duration reported by the renderer replaces the value read from ClingManager in
        // config and becomes the seek bar maximum.
        mDuration = duration;
        setDuration();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded; setProgress calls made by polling arrive with fromUser
        // false and leave mSeekBarProgress alone.
        if (fromUser) {
            mSeekBarProgress = progress;
            setProgressLabel(mSeekBarProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekBarTracking = true;
        Log.i(TAG, "onStartTrackingTouch");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeekBarTracking = false;
        Log.i(TAG, "onStopTrackingTouch");
        // The seek is sent if the throttle allows or nothing is pending; otherwise the dragged
        // value stays in mSeekBarProgress.
        if (checkClickAccess() || (!isRequesting)) {
            seekProgress();
        }
    }

    /**
     * 开启获取进度定时器
     */
    private void startUpdatePosition() {
        // The null check keeps a single polling timer even though both onPlayNewResponse and
        // onStateChanged(PLAYING) call this; the first tick comes one second after start.
        if (mPositionUpdateDisposable == null && mPositionUpdateConsumer != null) {
            mPositionUpdateDisposable = Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(mPositionUpdateConsumer);
        }
    }

    /**
     * 停止获取进度定时器
     */
    private void stopUpdatePosition() {
        if (mPositionUpdateDisposable != null && !mPositionUpdateDisposable.isDisposed()) {
            mPositionUpdateDisposable.dispose();
            // Cleared so startUpdatePosition can create a fresh timer later.
            mPositionUpdateDisposable = null;
        }
    }

    /**
     * 开启倒计时器(15s)
     */
    private void startCountdown() {
        if (mCountDownDisposable == null && mCountDownConsumer != null) {
            // Emits a single value after a 15-second delay, delivered on the main thread to
            // mCountDownConsumer.
            mCountDownDisposable = Observable.intervalRange(0L, 1L, 15L, 0L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(mCountDownConsumer);
        }
    }

    /**
     * 停止倒计时器
     */
    private void stopCountdown() {
        if (mCountDownDisposable != null && (!mCountDownDisposable.isDisposed())) {
            mCountDownDisposable.dispose();
            mCountDownDisposable = null;
        }
    }

    private void setProgressLabel() {
        // The isResetting check is evaluated inside the UI-thread block, so it reflects the flag
        // at the moment the label is drawn.
        runOnUiThread(() -> {
            if (!isResetting) {
                mProgressLabel.setText(TimeUtil.toStringTime(mProgress));
            }
        });
        if (mSeekBarProgress < 0) {
            runOnUiThread(() -> {
                if (!isResetting) {
                    mProgressLabel.setText(TimeUtil.toStringTime(mProgress));
                }
            });
        }
    }

    private void setProgressLabel(int progress) {
        mProgressLabel.setText(TimeUtil.toStringTime(progress));
    }

    /**
     * 设置滑动条时间
     */
    private void setSeekBarProgress() {
        // Skipped while a dragged value is pending or during a reset; on API 24 and above the
        // thumb moves with animation.
        if (mSeekBarProgress < 0 && (!isResetting)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mSeekBar.setProgress(mProgress, true);
            } else {
                mSeekBar.setProgress(mProgress);
            }
        }
    }

    private void setDuration() {
        runOnUiThread(() -> {
            // The seek bar maximum equals the duration in seconds, so bar progress and elapsed
            // seconds share one scale.
            mSeekBar.setMax(mDuration);
            mDurationLabel.setText(TimeUtil.toStringTime(mDuration));
        });
    }

    /**
     * 开启投屏
     */
    private void playNew() {
        isRequesting = true;
        model.playNew();
        // The countdown starts right after the request is sent; onPlayNewResponse cancels it,
        // otherwise mCountDownConsumer declares the connection broken.
        startCountdown();
    }

    /**
     * 停止投屏
     */
    private void stop() {
        isRequesting = true;
        model.stop();
        // Finishes at once instead of waiting for onStopResponse, which also calls finish.
        finish();
    }

    /**
     * 播放/暂停投屏
     */
    private void playOrPause() {
        isRequesting = true;
        // The selected state stands for playing; it is flipped before the response arrives, and a
        // failed response leaves it flipped.
        if (mPlayButton.isSelected()) {
            model.pause();
            mPlayButton.setSelected(false);
        } else {
            model.play();
            mPlayButton.setSelected(true);
        }
    }

    private void setPlayButtonStatus(boolean isSelected) {
        runOnUiThread(() -> {
            mPlayButton.setSelected(isSelected);
        });
    }

    private void updateDeviceStateText() {
        runOnUiThread(() -> {
            // When connected but not PLAYING, the label keeps its previous text; the controls are
            // enabled or disabled either way.
            if (isConnectionBroken) {
                mDeviceStateLabel.setText(R.string.lib_dlna_control_state_disconnected);
            } else if (mDeviceState == TransportState.PLAYING) {
                mDeviceStateLabel.setText(R.string.lib_dlna_control_state_playing);
            }
            enableOperate();
        });

    }

    /**
     * 获取音量
     */
    private void getVolume() {
        isRequesting = true;
        model.getVolume();
    }

    /**
     * Volume +/-
     */
    private void setVolume(boolean isAdd) {
        isRequesting = true;
        // From 95 a plus step gives 105, clamped to 100; from 5 a minus step gives -5, clamped to
        // 0.
        int volume = mVolume + (isAdd ? mVolumeStep : (-mVolumeStep));
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        model.setVolume(volume);
        // A 10 ms vibration as touch feedback, only on devices that report a vibrator.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(10);
        }
    }

    /**
     * seek the progress
     */
    private void seekProgress() {
        isRequesting = true;
        model.seekProgress(mSeekBarProgress);
        // mProgress jumps to the target at once, so the next reading near it passes the 2-second
        // check in onGetProgressResponse.
        mProgress = mSeekBarProgress;
    }

    /**
     * 显示设备列表
     */
    private void showDeviceListPanel() {
        // Hands the device picker the current video's URL, title and duration from ClingManager.
        ClingManager.getInstance().showDevicePanel(this, ClingManager.getInstance().getVideoUrl(), ClingManager.getInstance().getVideoTitle(), ClingManager.getInstance().getVideoDuration());
    }

    private void enableOperate() {
        // All flags follow isConnectionBroken, so a broken link blocks the play and volume buttons
        // and the seek bar until a successful start or a positive reading restores them.
        mPlayButton.setClickable(!isConnectionBroken);
        mVolumePlus.setClickable(!isConnectionBroken);
        mVolumeMinus.setClickable(!isConnectionBroken);
        mSeekBar.setEnabled(!isConnectionBroken);
        mSeekBar.setFocusable(!isConnectionBroken);
    }

}
