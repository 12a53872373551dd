/*
 * Plays a FIFO queue of media sources on one reused MediaPlayer. Enqueue methods append
 * MediaSource items and call playNext, which takes the head only when nothing is playing or
 * preparing. Each onCompletion advances to the next item, and once the queue is empty the
 * PlaybackListener's onCompletion fires. playPath and playRawResource bypass the queue by clearing
 * it, and the paused, preparing and autoPlay flags coordinate the asynchronous prepare with start,
 * pause and resume.
 */
package com.evdanix.module_library.support.media;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.utils.ExceptionUtil;
import com.evdanix.module_library.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QueuedMediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private String TAG = "QueuedMediaPlayer";
    private MediaPlayer player;
    private ArrayList<MediaPlayer> players = new ArrayList<>();
    private LinkedList<MediaSource> queue = new LinkedList<MediaSource>();
    private PlaybackListener listener;
    private boolean paused = false;
    private boolean preparing = false;
    private boolean autoPlay = true;

    /**
     * When true, a source that fails to load reports only onPlaybackError. When false, it also
     * reports onCompletion so that callers waiting for the end can move on.
     */
    private boolean skipCompletionOnError = false;




    public QueuedMediaPlayer(PlaybackListener listener) {
        this.listener = listener;
    }

    public QueuedMediaPlayer(PlaybackListener listener, boolean skip) {
        this.listener = listener;
        skipCompletionOnError = skip;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * When false, a prepared source is held unstarted with paused set, so resume() or start()
     * begins it later.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        if (player != null) player.setLooping(looping);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    /**
     * Only restarts playback that was paused through pause() or held back because autoPlay was
     * off.
     */
    public void resume() {
        if (player != null && !player.isPlaying() && paused) {
            player.start();
            paused = false;
        }
    }

    public void start() {
        if (player != null && !player.isPlaying()) {
            LogUtil.logInfo(TAG, "start");
            player.start();
            if (listener != null) listener.onPlaybackStart();
            paused = false;
        }
    }

    public void seekTo(int i) {
        if (player != null) player.seekTo(i);
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
            preparing = false;
            LogUtil.logInfo(TAG, "stop");
        }
    }

    /**
     * Returns the player to the idle state so a new data source can be set. paused is cleared even
     * when no player exists.
     */
    public void reset() {
        paused = false;
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            player.stop();
        }
        LogUtil.logInfo(TAG, "reset");
        preparing = false;
        player.reset();
    }

    /**
     * After release, player is null and ensurePlayer builds a fresh one with listeners. An
     * IllegalStateException from the player is reported rather than thrown.
     */
    public void release() {
        if (player != null) {
            try {
                preparing = false;
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                }
                player.reset();
                player.release();
                player = null;
                LogUtil.logInfo(TAG, "release");
            } catch (IllegalStateException e) {
                ExceptionUtil.report(e);
            }
        }
    }

    public QueuedMediaPlayer clearQueue() {
        queue.clear();
        return this;
    }

    /**
     * preparing stops playNext from starting another source until onPrepared or onError clears it.
     */
    private void prepare() {
        player.prepareAsync();
        preparing = true;
    }

    /**
     * Drops anything queued, so the completion of this path reports onCompletion instead of
     * advancing the queue.
     */
    public void playPath(String path) {
        queue.clear();
        ensurePlayer();
        try {
            player.setDataSource(path);
            prepare();
            LogUtil.logInfo(TAG, "play:path = " + path);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPlaybackError(e);
                if (!skipCompletionOnError)listener.onCompletion();
            }
        }
    }

    /**
     * Same as playPath.
     */
    public void setUrl(String url) {
        playPath(url);
    }

    public void playRawResource(int rawId) {
        queue.clear();
        ensurePlayer();
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = ApplicationProxy.getAppInstance().getResources().openRawResourceFd(rawId);
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            prepare();
            LogUtil.logInfo(TAG, "play:rawId = " + rawId);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPlaybackError(e);
                if (!skipCompletionOnError) listener.onCompletion();
            }
        } finally {
            // Closing right after setDataSource is allowed, as in MediaSource.
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * If a source is already playing or preparing, the paths are only appended. For example,
     * enqueuePaths("a","b") while c plays leaves a and b queued, and each completion starts the
     * next one.
     */
    public QueuedMediaPlayer enqueuePaths(String... paths) {
        for (String path : paths) {
            queue.add(new MediaSource(path));
            LogUtil.logInfo(TAG, "playInQueue:path = " + path);
        }
        playNext();
        return this;
    }

    public QueuedMediaPlayer enqueueRawResources(int... rawIds) {
        for (int rawId : rawIds) {
            queue.add(new MediaSource(rawId));
            LogUtil.logInfo(TAG, "playInQueue:rawId = " + rawId);
        }
        playNext();
        return this;
    }

    /**
     * Strings become paths and Integers become raw ids; elements of any other type, and nulls, are
     * skipped. So ["a.mp3", 7, 1.5] queues two sources.
     */
    public QueuedMediaPlayer enqueue(List<Object> paths) {
        for (Object path : paths) {
            if (path instanceof String){
                String sPath = (String) path;
                queue.add(new MediaSource(sPath));
                LogUtil.logInfo(TAG, "playInQueue:path = " + sPath);
            }else if (path instanceof Integer){
                int rawId = (int) path;
                queue.add(new MediaSource(rawId));
                LogUtil.logInfo(TAG, "playInQueue:rawId = " + rawId);
            }
        }
        playNext();
        return this;
    }

    private void playNext() {
        if (queue.isEmpty()) return;
        // Returns without polling while a source plays or prepares, so the item waits for
        // onCompletion.
        if (player != null && (player.isPlaying() || preparing)) return;
        MediaSource source = queue.pollFirst();
        if (source == null) {
            playNext();
            return;
        }
        // Reuses the existing player through reset, which returns it to idle before the new data
        // source is set.
        ensurePlayer();
        try {
            source.applyTo(player);
            prepare();
        } catch (Exception e) {
            ExceptionUtil.logException(e);
            if (listener != null) {
                listener.onPlaybackError(e);
                if (!skipCompletionOnError) listener.onCompletion();
            }
        }
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
        } else {
            reset();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (queue.isEmpty()) {
            if (listener != null) listener.onCompletion();
        } else {
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        preparing = false;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        preparing = false;
        if (!autoPlay) {
            paused = true;
            return;
        }
        if (paused) {
            pause();
        } else {
            start();
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * A PlaybackListener under the name some views implement.
     */
    public interface MediaStatusListener extends PlaybackListener {
    }

    /**
     * Only onCompletion is required; the start and error notifications default to doing nothing.
     */
    public interface PlaybackListener {
        void onCompletion();

        default void onPlaybackStart() {
        }

        default void onPlaybackError(Exception e) {
        }
    }
}
