/*
 * A record-player style audio widget. It inflates a layout with a disc image, a tone-arm image,
 * play and pause buttons, elapsed and total time labels and a seek bar, and drives one MediaPlayer
 * from either a local file or a network Uri. A source must be set through setMusicFile or
 * setMusicUri before any playback call, because those are the calls that create the player.
 * Preparation is asynchronous: the play button either starts playback at once or sets playPending
 * so that onPrepared starts it. Starting and pausing keep the disc rotation, arm swing, button
 * visibility and player in step through the shared playState. After the first preparation, a
 * one-second ticker on the main thread moves the seek bar and the time label; release disposes
 * both the ticker and the player.
 */
package com.evdanix.module_maincourse.Unit.ListenSong.view.CustomView;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdanix.module_library.retrofit.net.NetJudge;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_library.media.util.TimeFormatter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 唱片机
 */

public class DiscView extends FrameLayout {

    private static final String TAG = "DiscView";

    private ImageView discImage; // 唱片
    private ImageView pointerImage; // 唱头
    private View playImageView; // 播放按钮
    private View stopImageView; // 暂停按钮
    private TextView playedTimeView; // 当前播放音频时长
    private SeekBar progressBar; // 播放进度
    private TextView allTimeView; // 音频总时长
    private RotateAnimation pointerPlayAnimation; // 设置唱头动画-播放时
    private RotateAnimation pointerResetAnimation; // 设置唱头动画-暂停时
    private ObjectAnimator discRotateAnimator; // 设置唱片转动动画
    /**
     * In milliseconds. The disc uses a linear animator that restarts forever, so it turns at a
     * steady 360 / 20 = 18 degrees per second.
     */
    private int rotationDuration = 20000; // 播放速度，每转完一圈时长
    private int pointerAnimDuration = 500; // 唱头动画时长 ms
    /**
     * playState only ever holds one of these two values. startPlaying and pausePlaying return
     * early when it already matches, so repeated clicks do nothing.
     */
    private final int initialZero = 0; // 未播放状态值
    private final int initialOne = 1; // 播放中状态值
    private int playState = initialZero; // 播放状态
    /**
     * Fractions of the arm image's own width and height, used with RELATIVE_TO_SELF so the pivot
     * stays at the same relative spot at any image size.
     */
    private float pivotX = 0.2897f; // 唱头图片旋转轴的x坐标比例
    private float pivotY = 0.11219f; // 唱头图片选转轴的y坐标比例
    /**
     * Degrees. The play animation swings the arm from 0 to 50, and the reset animation swings it
     * back from 50 to 0.
     */
    private int pointerRestAngle = 0; // 唱头图片静止时角度
    private int pointerPlayAngle = 50; // 唱头图片播放时角度

    private MediaPlayer mediaPlayer;
    private Disposable timerDisposable;
    private int duration; // 音频总时长
    private File musicFile = null; // 本地文件资源
    private Uri musicUri = null; // 网络资源
    /**
     * Set true only in onPrepared, and cleared whenever a new player is built or the player
     * reports an error. isPlaying and the play button both depend on it.
     */
    private boolean prepared = false; // 标识音频是否已完成初始化
    private int musicSourceType; // 音频来源类型，0：本地，1：网络
    /**
     * Read in onPrepared. Each setMusic call clears it, so the play button sets it only after
     * loading the source.
     */
    private boolean playPending; // 标识是否等待准备完成后播放音频
    /**
     * True while the user drags the seek bar, so the ticker does not move the thumb under the
     * finger.
     */
    private boolean tracking = false; // 拖拽进度条
    private StatusListener statusListener;

    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscView(Context context,
                    AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void setPlayClickable(boolean clickable) {
        playImageView.setClickable(clickable);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.mc_audio_disc_layout, this, true);
        discImage = (ImageView) findViewById(R.id.mc_disc);
        pointerImage = (ImageView) findViewById(R.id.mc_disc_pointer);
        playImageView = findViewById(R.id.play_imageview);
        stopImageView = findViewById(R.id.mc_stop_imageview);
        playedTimeView = (TextView) findViewById(R.id.played_time_textview);
        allTimeView = (TextView) findViewById(R.id.mc_all_time_textview);
        progressBar = (SeekBar) findViewById(R.id.indicate_progres_view);

        // Hands touches inside the parent's hit rectangle to the seek bar, so the thin bar can be
        // grabbed from a larger area. The rectangle is captured here, during construction.
        View parent = (View) progressBar.getParent();
        Rect rect = new Rect();
        parent.getHitRect(rect);
        parent.setTouchDelegate(new TouchDelegate(rect, progressBar));
        // A max of 0 keeps the bar at zero until onPrepared raises it to 10000.
        progressBar.setMax(0);

        stopImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are swapped here because pausePlaying does not touch their
                // visibility. stopPlaying, initPlayer and completion go through this click to get
                // both effects.
                playImageView.setVisibility(VISIBLE);
                stopImageView.setVisibility(GONE);

                pausePlaying();
            }
        });

        playImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context ctx = getContext();
                // Network sources need a connection; without one, a toast is shown and nothing
                // else changes.
                if (!NetJudge.isNetworkAvailable(ctx)
                        && musicSourceType == 1) {
                    ToastUtils.showLong(ctx, ctx.getString(R.string.lib_no_net));
                    return;
                }

                // An unprepared player, including one left unprepared by an error, is rebuilt from
                // the last source. playPending is set after the setMusic call because that call
                // clears it; this way onPrepared will start playback.
                if (!prepared) {
                    if (musicSourceType == 1) {
                        setMusicUri(musicUri);
                    } else if (musicSourceType == 0) {
                        setMusicFile(musicFile);
                    }
                    playPending = true;
                } else {
                    startPlaying();
                }

            }
        });

        // Clips the disc image to an oval the size of the view, which is a circle when the view is
        // square.
        discImage.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        discImage.setClipToOutline(true);

        // No fillAfter here: the reset animation ends at the rest angle of 0, which is also where
        // the arm is drawn with no animation applied.
        pointerResetAnimation = new RotateAnimation(
                pointerPlayAngle,
                pointerRestAngle,
                RotateAnimation.RELATIVE_TO_SELF,
                pivotX,
                RotateAnimation.RELATIVE_TO_SELF,
                pivotY
        );
        pointerResetAnimation.setDuration(pointerAnimDuration);
        pointerResetAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        pointerPlayAnimation = new RotateAnimation(
                pointerRestAngle,
                pointerPlayAngle,
                RotateAnimation.RELATIVE_TO_SELF,
                pivotX,
                RotateAnimation.RELATIVE_TO_SELF,
                pivotY
        );
        pointerPlayAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        pointerPlayAnimation.setDuration(pointerAnimDuration);
        // Holds the arm at 50 degrees after the swing ends, so it stays over the disc while
        // playing.
        pointerPlayAnimation.setFillAfter(true);

        // With a single value, the animator runs the rotation property from its current value to
        // 360 and then repeats from the start.
        discRotateAnimator = ObjectAnimator.ofFloat(discImage, "rotation", 360);
        discRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        discRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        discRotateAnimator.setDuration(rotationDuration);
        discRotateAnimator.setInterpolator(new LinearInterpolator()); // 不停顿
    }

    /**
     * 开始播放
     */
    private void startPlaying() {
        if (playState == initialOne) return;
        playState = initialOne;

        playImageView.setVisibility(GONE);
        stopImageView.setVisibility(VISIBLE);

        if (pointerImage.getRotation() - pointerPlayAngle < 0.01) {
            pointerImage.startAnimation(pointerPlayAnimation);
        }

        // The first call begins the endless rotation. After a pause, resume continues from the
        // angle where the disc stopped.
        if (!discRotateAnimator.isStarted()) {
            discRotateAnimator.start();
        } else {
            discRotateAnimator.resume();
        }

        // Needs a prepared player; the play button only reaches this point once prepared is true.
        startMediaPlayback();
    }

    /**
     * 暂停播放
     */
    public void pausePlaying() {
        if (playState == initialZero) return;
        // playState is cleared before any other step, so a second call returns early.
        playState = initialZero;

        pauseMediaPlayback();

        if (pointerImage.getRotation() - pointerRestAngle < 0.01) {
            pointerImage.startAnimation(pointerResetAnimation);
        }

        // Paused rather than cancelled, so a later resume keeps the disc's angle.
        discRotateAnimator.pause();
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Goes through the pause button's click handler so the button swap and pausePlaying both
        // happen. The player is paused, not stopped, and its position is kept.
        stopImageView.performClick();
    }


    /**
     * 暂停动画
     */
    public void pauseAnimations() {
        // Leaves playState and the arm as they are, so resumeAnimations can tell whether playback
        // should continue.
        discRotateAnimator.pause();
        pauseMediaPlayback();
    }

    /**
     * 恢复动画
     */
    public void resumeAnimations() {
        if (playState != initialOne) return;
        discRotateAnimator.resume();
        startMediaPlayback();
    }

    /**
     * 播放音频
     */
    public void startMediaPlayback() {
        // MediaPlayer.start throws IllegalStateException on a player that is not prepared, so
        // callers must wait for onPrepared.
        mediaPlayer.start();
        LogUtil.logInfo(TAG, "mediaPlay");
    }

    /**
     * 暂停音频
     */
    public void pauseMediaPlayback() {
        mediaPlayer.pause();
        LogUtil.logInfo(TAG, "mediaPause");
    }

    /**
     * 设置唱片机图片
     *
     * @param discUrl 图片路径
     */
    public void loadDiscImage(String discUrl) {
        GlideUtil.loadImage(getContext(), this.discImage, discUrl, R.drawable.mc_disc_place_holder);
    }

    /**
     * 设置点读播放资源-本地
     *
     * @param audioSrcFile 音频文件路径
     */
    public void setMusicFile(File audioSrcFile) {
        // initPlayer runs before the existence check, so the old player is released even when the
        // new file is missing. In that case the new player has no data source and prepared stays
        // false.
        this.musicSourceType = 0;
        this.musicFile = audioSrcFile;
        initPlayer();
        if (this.musicFile.exists()) {
            try {
                // onStart is reported before the data source is set; onPrepared2 later marks the
                // end of loading.
                if (statusListener != null) {
                    statusListener.onStart();
                }
                mediaPlayer.setDataSource(musicFile.getAbsolutePath());
                // Both flags are cleared just before prepareAsync, whose result arrives later
                // through onPrepared or onError.
                playPending = false;
                prepared = false;
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // After an IOException the player stays unprepared, and a later play click retries
                // the load.
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "playAudio: music file is not exit");
        }
    }

    /**
     * 设置点读播放资源-网络
     *
     * @param audioSrcUri 资源uri
     */
    public void setMusicUri(Uri audioSrcUri) {
        this.musicSourceType = 1;
        this.musicUri = audioSrcUri;

        // Without a connection, the method returns before initPlayer. The existing player is left
        // untouched, while musicUri already points at the new source.
        if (!NetJudge.isNetworkAvailable(getContext())
                && musicSourceType == 1) {
            Context ctx = getContext();
            ToastUtils.showLong(ctx, ctx.getString(R.string.lib_no_net));
            return;
        }

        initPlayer();

        // Marks the stream as music on the music stream type. Audio attributes must be set before
        // the player is prepared.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();

        mediaPlayer.setAudioAttributes(audioAttributes);

        try {
            if (statusListener != null) {
                statusListener.onStart();
            }
            mediaPlayer.setDataSource(getContext(), this.musicUri);
            playPending = false;
            prepared = false;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initPlayer() {
        // Pausing through the pause button before release keeps the buttons, arm and disc in step
        // with the discarded player.
        if (mediaPlayer != null) {
            stopImageView.performClick();
            mediaPlayer.release();
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();

        // A MediaPlayer keeps only its latest completion listener, so the call further below
        // replaces this one.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                stopImageView.performClick();
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i(TAG, "onPrepared");
                prepared = true;
                // getDuration returns milliseconds, and the label gets whole seconds; for example,
                // 185400 ms is shown as 185 s.
                duration = mediaPlayer.getDuration();
                allTimeView.setText(TimeFormatter.formatDuration(duration / 1000));
                // With 10000 steps, a 120000 ms track moves 12 ms per step.
                progressBar.setMax(10000);

                if (statusListener != null) statusListener.onPrepared2();
                // Set by the play button when it had to reload the source.
                if (playPending) {
                    startPlaying();
                }

                setupProgress();
            }

            private void setupProgress() {
                // Only one ticker is created for the view. It reads the mediaPlayer field on each
                // tick, so it follows a player that is rebuilt later.
                if (timerDisposable == null) {
                    // Ticks come from the io scheduler but are delivered on the main thread
                    // because they update views. Ticks that arrive while the main thread is behind
                    // are dropped.
                    timerDisposable = Flowable.interval(1, TimeUnit.SECONDS)
                            .onBackpressureDrop()
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {

                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // Skipped while the user is dragging, while paused, before a
                                    // duration is known, and for a network source with no
                                    // connection.
                                    if (!tracking && isPlaying() && duration != 0) {
                                        Log.i(TAG, "accept: time change");
                                        if (!NetJudge.isNetworkAvailable(getContext())
                                                && musicSourceType == 1) {
                                            return;
                                        }
                                        int pos = mediaPlayer.getCurrentPosition();
                                        playedTimeView.setText(TimeFormatter.formatDuration(pos / 1000));
                                        try {
                                            // Maps the position into the 0..10000 range: 30000 ms
                                            // of a 120000 ms track gives 0.25 * 10000 = 2500.
                                            progressBar.setProgress((int) (pos * 1.0f / duration * progressBar.getMax()));
                                        } catch (ArithmeticException e) {
                                            progressBar.setProgress(0);
                                        }

                                    }
                                }
                            });
                }

                // A new listener is installed on each preparation. It only previews the time
                // during user drags and leaves the actual seek to the end of the drag.
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    private int progress;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        Log.i(TAG, "onProgressChanged: " + (fromUser));
                        if (fromUser) {
                            // For example, progress 2500 of 10000 on a 120000 ms track previews
                            // 30000 ms, shown as 30 s.
                            this.progress = progress;
                            float f = progress * 1.0f / progressBar.getMax();
                            playedTimeView.setText(TimeFormatter.formatDuration((int) (duration * f) / 1000));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        tracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        tracking = false;
                        // The stored drag value maps back to milliseconds: 5000 of 10000 on a
                        // 120000 ms track seeks to 60000.
                        float progressRatio = progress * 1.0f / progressBar.getMax();
                        int targetProgress = (int) (duration * progressRatio);
                        mediaPlayer.seekTo(targetProgress);

                        // A drag while paused also starts playback through the play button, which
                        // checks the network and preparation first.
                        if (!isPlaying()) {
                            playImageView.performClick();
                        }
                    }
                });
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError: " + what + ", " + extra);
                // Only the flags and views are reset, matching what pausePlaying shows, without
                // calling into the errored player. Because prepared is now false, the next play
                // click rebuilds the player.
                prepared = false;
                playPending = false;
                // onPrepared2 is also sent on error, so listeners learn that loading has ended
                // either way.
                if (statusListener != null) statusListener.onPrepared2();
                if (playState == initialOne) {
                    playState = initialZero;
                    playImageView.setVisibility(VISIBLE);
                    stopImageView.setVisibility(GONE);
                    if (pointerImage.getRotation() - pointerRestAngle < 0.01) {
                        pointerImage.startAnimation(pointerResetAnimation);
                    }
                    discRotateAnimator.pause();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The full duration and a full bar are set here, before the pause click, because
                // the ticker skips its updates once playback stops.
                playedTimeView.setText(TimeFormatter.formatDuration(duration / 1000));
                progressBar.setProgress(progressBar.getMax());
                stopImageView.performClick();
                Log.i(TAG, "play complete");
            }
        });
    }

    public boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
            // release; that case is logged and treated as not playing.
            return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        }catch (IllegalStateException e){
            LogUtil.logWarn(TAG,ExceptionUtil.getStackTraceString(e));
            return false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void resetPlayer() {
        // Returns the player to its idle state without changing prepared or playState.
        mediaPlayer.reset();
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void release() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        if (mediaPlayer != null) {
            // stop is called only on a prepared player, since stopping an idle player is not a
            // valid state change.
            if (prepared) mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * onStart fires before each source load. onPrepared2 fires after preparation succeeds and also
     * after an error.
     */
    public interface StatusListener {
        /**
         * 开始加载
         */
        void onStart();
        void onPrepared2();
    }
}
