/*
 * Wraps an ExoPlayer inside a PlayerView and plays one of several alternative URLs for the same
 * content. When playback fails, it moves on to a URL that has not yet been tried. setPlaylist
 * builds the PlayItem list and a source for the first URL, and prepare() or playUrl() hands a
 * source to the player. The Player.Listener built in initPlayer relays ExoPlayer state to the
 * PlayerListener and ProgressListener, and also drives the fallback. The playing and
 * pausedByLifecycle flags carry pause state between pause(), onPause(), onResume() and resume(). A
 * weakly held Handler repeats a progress callback every 500 ms between startProgressUpdates and
 * stopProgressUpdates or release.
 */
package com.evdanix.module_library.media.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.evdanix.module_library.R;
import com.evdanix.module_library.media.bean.PlayItem;
import com.evdanix.module_library.media.listener2.CompletionListener;
import com.evdanix.module_library.media.listener2.PlayerListener;
import com.evdanix.module_library.media.listener2.ProgressListener;
import com.evdanix.module_library.media.util.TimeFormatter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StarkidPlayer extends PlayerView {

    protected PlayerListener stateListener;
    protected ProgressListener stateController;

    private int resizeMode;
    private boolean useController;
    private boolean playing;
    /**
     * One entry per setPlaylist URL, in the given order; a selected flag marks a URL already
     * tried, so the error handler skips it. setPlaylist must run before the player reaches ready
     * or fails, because the listener iterates this list.
     */
    private ArrayList<PlayItem> playItems;
    private ArrayList<String> urls;
    private MediaSource mediaSource;
    /**
     * Set by pause() and onPause() and cleared by the resume paths. While it is true, the ready
     * state sends no onPlayStateChanged and keeps the selected flags, and onResume() resumes
     * playback.
     */
    private boolean pausedByLifecycle;
    private PlayerHandler handler;
    /**
     * Sends message 16, the same value as 0x10 in PlayerHandler, which reports progress and then
     * reposts this runnable, giving a 500 ms loop.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(16).sendToTarget();
        }
    };
    private CompletionListener videoCallback;
    /**
     * Position in ms taken when an error occurs, used as the start point for the fallback URL and
     * later by replay().
     */
    private long lastPosition;
    private boolean completed = false;
    /**
     * 标记 拖动进度条
     */
    private boolean dragSeek = false;
    private ExoPlayer exoPlayer;
    private String currentUrl;
    private Player.Listener playerListener;

    public StarkidPlayer(Context context) {
        this(context, null);
    }

    /**
     * 构造
     */
    public StarkidPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarkidPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Resize mode defaults to 3 and the controller is hidden when the XML attributes are
        // absent; both are applied in initPlayer.
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.StarkidPlayer);
        resizeMode=ta.getInt(R.styleable.StarkidPlayer_setResizeMode,3);
        useController=ta.getBoolean(R.styleable.StarkidPlayer_setUseController,false);
        ta.recycle();
        initPlayer();
    }

    /**
     * 设置控件的RemodeMode
     */
    private void setPlayerResizeMode(int resizeMode) {
        setResizeMode(resizeMode);
    }

    private void initPlayer() {
        setUseController(useController);
        setPlayerResizeMode(resizeMode);

        // PlayerHandler uses the default Handler constructor, so it binds to the constructing
        // thread's Looper, and that thread must have one.
        handler = new PlayerHandler(this);

        exoPlayer =
                new ExoPlayer.Builder(getContext()).build();//播放器实例
        setPlayer(exoPlayer);
        playerListener = new Player.Listener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.i("StarkidPlayer", "loading:" + isLoading);
                if(stateListener!=null){
                    stateListener.onLoadingChanged(isLoading);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i("StarkidPlayer", "state:" + playbackState);
                // The cases are ExoPlayer's Player.STATE_* values: 1 idle, 2 buffering, 3 ready, 4
                // ended. Each is forwarded to a differently named PlayerListener method with
                // playWhenReady.
                switch (playbackState) {
                    case 2:
                        Log.d("StarkidPlayer", "onPlayerStateChanged:正在缓冲");
                        if (stateListener != null) {//正在缓冲

                            stateListener.onMuteChanged(playWhenReady);
                        }
                        break;
                    case 3://媒体解码已完成准备
                        Log.d("StarkidPlayer", "onPlayerStateChanged:" + "已准备完毕" + ("isPause" + pausedByLifecycle));
                        Log.d("StarkidPlayer", "onPlayerStateChanged:" + "已准备完毕" + ("isPlay" + playing));
                        if (stateController != null) {
                            // Passes the fixed value 8 to the progress listener whenever the
                            // player becomes ready.
                            stateController.onProgress(8);
                        }
                        if (stateListener != null) {
                            // While paused through onPause() or pause(), onReady is not sent and the
                            // played flags are kept. Otherwise a successful ready clears every
                            // played flag, so a later error can retry all sources again. This
                            // reset only happens when stateListener is set.
                            if (!pausedByLifecycle) {
                                stateListener.onPlayStateChanged(playWhenReady);
                                for (PlayItem item : playItems) {
                                    if (item.getSelected()) {
                                        item.setSelected(false);
                                    }
                                }
                            }

                        }
                        break;
                    case 4:
                        Log.d("StarkidPlayer", "onPlayerStateChanged:" + "播放结束");
                        if (stateListener != null) {
                            stateListener.onFullScreenChanged(playWhenReady);
                        }
                        break;
                    case 1://网络状态差，请检查网络

                        Log.d("StarkidPlayer", "onPlayerStateChanged:" + "网络状态差，请检查网络");
                        if (stateListener != null) {
                            stateListener.onLockChanged(playWhenReady);
                        }
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.i("StarkidPlayer", "onPlayerError:" + error);
                if (stateListener != null) {
                    stateListener.onError(error);
                }
                //现在采取直接重试播放剩余资源
                lastPosition = exoPlayer.getCurrentPosition();
                for (PlayItem item : playItems) {
                    // Items with a null name are skipped.
                    if (item.getName() != null && !item.getSelected()) {//当没有播放过起始资源则接着播放起始资源
                        playUrl(item.getName(), lastPosition);
                        return;
                    }
                }
                if (videoCallback != null) {
                    videoCallback.onComplete();
                }

            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    Log.i("StarkidPlayer", "onSeek:");
                }
            }

        };
        exoPlayer.addListener(playerListener);
    }

    /**
     * 设置播放列表
     */
    public void setPlaylist(String currentUrl, String... urls) {
        this.currentUrl = currentUrl;
        // Replaces any earlier list. Only the first URL gets a source here, so an empty urls array
        // throws on get(0). currentUrl is used only as the application name passed to
        // Util.getUserAgent.
        playItems = new ArrayList<>(urls.length);
        this.urls = new ArrayList<>(urls.length);
        for (String s : urls) {
            playItems.add(new PlayItem(s, false));
            this.urls.add(s);
        }
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), currentUrl));
        ProgressiveMediaSource.Factory mediaFactory = new ProgressiveMediaSource.Factory(factory);
        this.mediaSource = mediaFactory.createMediaSource(MediaItem.fromUri(Uri.parse(playItems.get(0).getName())));

    }

    /**
     * Prepares the setPlaylist source without setting playWhenReady, the playing flag or any
     * selected flag.
     */
    public void prepare() {
        exoPlayer.prepare(mediaSource);
    }

    /**
     * 切换视频资源
     */
    public void playUrl(String url, long lastPosition) {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), currentUrl));
        ProgressiveMediaSource.Factory mediaFactory = new ProgressiveMediaSource.Factory(factory);
        mediaSource = mediaFactory.createMediaSource(MediaItem.fromUri(Uri.parse(url)));
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);
        if (lastPosition != 0) {
            exoPlayer.seekTo(lastPosition);
        }
        if (!playing) {
            playing = true;
        }
        for (PlayItem item : playItems) {
            if (url.equals(item.getName())) {
                item.setSelected(true);
            }
        }

    }

    /**
     * 重放
     */
    public void replay() {
        // Clears every tried flag and restarts the first URL at lastPosition. That is the last
        // error position, or 0 if no error has occurred, so replay starts from the beginning only
        // when nothing has failed.
        for (PlayItem item : playItems) {
            item.setSelected(false);
        }
        playUrl(playItems.get(0).getName(), lastPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pause() also sets pausedByLifecycle, so this resumes after a manual pause as well as
        // after onPause().
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            resume();
        }
    }

    @Override
    public void onPause() {
        if (exoPlayer == null) {
            return;
        }
        // Only acts while playing. The flag lets onResume() resume playback later.
        if (playing) {//当播放中
            pausedByLifecycle = true;
            exoPlayer.setPlayWhenReady(false);
            if (stateListener != null) {
                // Sends the same listener call as pause() does when it pauses.
                stateListener.onStart();
            }
            playing = false;
        }
    }

    public void release() {
        // Acts only when both the player and handler exist. Nulling the handler turns later
        // start/stopProgressUpdates calls into no-ops and makes a second release() do nothing.
        if(exoPlayer!=null&&handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
            if(playerListener!=null){
                exoPlayer.removeListener(playerListener);
            }
            exoPlayer.release();
        }

    }

    public void resume() {
        if (exoPlayer == null) {
            return;
        }
        // Acts only when not already playing, and reports through onResumed.
        if (!playing) {//当暂停或者停止
            exoPlayer.setPlayWhenReady(true);
            playing = true;
            pausedByLifecycle = false;
            if (stateListener != null) {
                stateListener.onResumed();
            }

        }
    }

    public void restart() {
        // Clears the flag so onResume() will not resume. Apart from the seek, playback is left as it was.
        pausedByLifecycle = false;
        seekToSecond(0);
    }

    /**
     * 暂停并跳转到指定位置
     */
    public void pauseAndSeek(int position) {
        if (exoPlayer == null)
            return;
        exoPlayer.setPlayWhenReady(false);
        playing = false;
        pausedByLifecycle = false;
        seekToSecond(position);
    }

    /**
     * 强制恢复播放器操作
     */
    public void forceResume() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(true);
        pausedByLifecycle = false;
        playing = true;
    }

    public void pause() {
        if (exoPlayer == null) {
            return;
        }
        if (playing) {
            exoPlayer.setPlayWhenReady(false);
            playing = false;
            pausedByLifecycle = true;
            if (stateListener != null) {
                stateListener.onStart();
            }
        }

    }

    public void seekToSecond(int second) {
        if (exoPlayer == null)
            return;
        // Seconds are converted to ms, for example 90 becomes 90000.
        exoPlayer.seekTo((long) (second * 1000));
    }

    /**
     * 直接设置准备播放状态
     *
     * @param playWhenReady 准备播放状态
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        // Leaves the playing flag unchanged, so isPlaying() can disagree with the player after
        // this call.
        if (exoPlayer == null)
            return;
        exoPlayer.setPlayWhenReady(playWhenReady);
    }


    public boolean isPlaying() {
        return playing;
    }

    /**
     * Overwrites the flag only; the player itself is not touched.
     */
    public void setPlayingStatus(boolean isPlaying) {
        playing = isPlaying;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleteStatus(boolean curCompleted) {
        completed = curCompleted;
    }

    /**
     * 弱引用持有播放器的进度回调 Handler，避免内存泄露
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference<StarkidPlayer> playerRef;

        private PlayerHandler(StarkidPlayer iPlayer) {
            this.playerRef = new WeakReference<>(iPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0x10:
                    if (playerRef.get() == null) {
                        return;
                    }
                    if (playerRef.get().getOnStatePlayerListener() != null) {
                        playerRef.get().getOnStatePlayerListener().onBufferUpdate(playerRef.get().getCurrentProgress());
                    }
                    playerRef.get().startProgressUpdates();
                    break;
            }
        }
    }

    public String getCurrentTime() {
        // Truncates to whole seconds, for example 65999 ms gives 65.
        return TimeFormatter.formatDuration((int) (exoPlayer.getCurrentPosition() / 1000L));
    }

    public int getCurrentPosition() {
        return (int) (exoPlayer.getCurrentPosition() / 1000L);
    }


    public String getVideoTotalTime() {
        return TimeFormatter.formatDuration(getVideoTotalSeconds());
    }

    public int getBufferedProgress() {
        return (int) (exoPlayer.getBufferedPosition() / 1000L);
    }

    /**
     * Returns the same value as getCurrentPosition().
     */
    public int getCurrentProgress() {
        return (int) (exoPlayer.getCurrentPosition() / 1000L);
    }

    /**
     * 获取播放的总时间
     */
    public int getVideoTotalSeconds() {
        // The duration is C.TIME_UNSET until it is known, and that case is reported as 0.
        if (exoPlayer.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return (int) (exoPlayer.getDuration() / 1000L);
    }

    /**
     * 获取播放的总时间直接返回毫秒
     */
    public long getVideoTotalMillions() {
        // Returns the raw duration, including C.TIME_UNSET, without the seconds version's 0
        // mapping.
        return exoPlayer.getDuration();
    }

    public long getVideoCurrentMillions() {

        return exoPlayer.getCurrentPosition();
    }

    public void setDragSeekBar(boolean dragSeek) {
        this.dragSeek = dragSeek;
    }

    public boolean getDragSeekBar() {
        return this.dragSeek;
    }


    public List<String> getUrl() {
        return urls;
    }

    public PlayerListener getOnStatePlayerListener() {
        return stateListener;
    }

    /**
     * 开始更新进度
     */
    public void startProgressUpdates() {
        // Removing the runnable first keeps at most one tick pending; the first tick fires 500 ms
        // later.
        if(handler ==null){
            return;
        }
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 500);
    }

    /**
     * 停止更新进度
     */
    public void stopProgressUpdates() {
        if(handler ==null){
            return;
        }
        handler.removeCallbacks(progressRunnable);
    }


    public void setOnStateListener(PlayerListener videoListener) {
        stateListener = videoListener;
    }

    /**
     * 外部控制器
     */
    public void setIStateController(ProgressListener videoController) {
        this.stateController = videoController;
    }

    /**
     * 全部资源播放失败时的回调
     */
    public void setVideoPlayerCallback(CompletionListener callback) {
        this.videoCallback = callback;
    }


}
