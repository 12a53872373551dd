/*
 * Process-wide single-track player for short sounds. Every play method first releases the previous
 * MediaPlayer, creates a new one and opens an AssetFileDescriptor, usually a res/raw entry looked
 * up by name. It then prepares asynchronously and starts in the prepared callback, and on
 * completion it releases the player and closes the descriptor. Only one sound plays at a time; the
 * variants differ in which callbacks they invoke and where the audio comes from.
 */
package com.evdanix.module_library.support.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.evdanix.module_library.utils.AssetUtils;
import com.evdanix.module_library.utils.ExceptionUtil;

import java.io.IOException;

public class MusicPlayer {
    /**
     * playWithCallbacks treats 0 as a res/raw name and any other value as an asset path opened
     * through AssetUtils.
     */
    public static int TYPE_RESOURCE = 0; // res/raw
    public static int TYPE_ALTERNATE = 1;
    private MediaPlayer player;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile MusicPlayer instance;
    private RawResourceResolver resourceResolver;
    private boolean paused = false;

    private MusicPlayer() {
        resourceResolver = new RawResourceResolver();
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }
        return instance;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    /**
     * Pauses and then stops a playing player before releasing it. Afterwards player is null, so
     * pause, getDuration and a further release do nothing until a play method runs.
     */
    public void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                player.stop();
            }
            player.release();
            player = null;
            paused = false;
        }
    }

    /**
     * Clears the listeners first so that a pending completion or prepared callback of this player
     * cannot run, then releases it.
     */
    public void detachListeners() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnPreparedListener(null);
            release();
        }
    }

    /**
     * Resolves assetName to a res/raw id by name; if no such resource exists, the method returns
     * before setting a data source. completeListener must be non-null, since it is called without
     * a check once playback ends.
     */
    public void play(Context con, String assetName, OnCompleteListener completeListener) {
        release();
        try {
            player = new MediaPlayer();
            final AssetFileDescriptor afd = openRawByName(con, assetName);
            if (afd == null) return;
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnPreparedListener(MediaPlayer::start);
            // The descriptor stays open for the whole playback and is closed only in the
            // completion handler.
            player.setOnCompletionListener(mediaPlayer -> releaseOnComplete(afd, completeListener, mediaPlayer));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases before notifying, so the listener may start another sound through this instance
     * without that sound being released here.
     */
    private void releaseOnComplete(AssetFileDescriptor afd, OnCompleteListener completeListener, MediaPlayer mediaPlayer) {
        release();
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        completeListener.onComplete();
    }

    /**
     * Works like play with a completion listener, but notifies prepareListener right after
     * playback starts. prepareListener must be non-null.
     */
    public void playWithPrepareCallback(Context con, String assetName, OnPrepareListener prepareListener) {
        release();
        try {
            player = new MediaPlayer();
            final AssetFileDescriptor afd = openRawByName(con, assetName);
            if (afd == null) return;
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnPreparedListener(mediaPlayer -> startAndNotifyListener(prepareListener, mediaPlayer));
            player.setOnCompletionListener(mediaPlayer -> closeExternalOnComplete(afd, mediaPlayer));
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void startAndNotifyListener(OnPrepareListener prepareListener, MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        prepareListener.onPrepare();
    }

    private void closeExternalOnComplete(AssetFileDescriptor afd, MediaPlayer mediaPlayer) {
        release();
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow without callbacks; it catches any Exception rather than only IOException.
     */
    public void play(Context con, String assetName) {
        release();
        try {
            player = new MediaPlayer();
            final AssetFileDescriptor afd = openRawByName(con, assetName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mediaPlayer -> closeAssetOnComplete(afd, mediaPlayer));
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeAssetOnComplete(AssetFileDescriptor afd, MediaPlayer mediaPlayer) {
        release();
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays by numeric res/raw id rather than by name, using the given context's resources.
     */
    public void playRawResource(Context context, int resourceId){
        release();
        try {
            player = new MediaPlayer();
            final AssetFileDescriptor afd = context.getResources().openRawResourceFd(resourceId);
            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mediaPlayer -> closeDescriptorOnComplete(afd, mediaPlayer));
            player.prepareAsync();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeDescriptorOnComplete(AssetFileDescriptor afd, MediaPlayer mediaPlayer) {
        release();
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both listeners may be null. audioType selects the source: TYPE_RESOURCE (0) resolves
     * audioPath as a res/raw name, so "ding" opens R.raw.ding if present, while 1 or any other
     * value opens audioPath as an asset.
     */
    public void playWithCallbacks(Context con, String audioPath, OnPrepareListener prepareListener,
                                  OnCompleteListener completeListener, int audioType) {
        release();
        try {
            player = new MediaPlayer();
            final AssetFileDescriptor afd;
            if (audioType == TYPE_RESOURCE) {
                afd = openRawByName(con, audioPath);
            } else {
                afd = openExternal(con, audioPath);
            }
            if (afd == null) return;
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setOnPreparedListener(mediaPlayer -> startAndNotify(prepareListener, mediaPlayer));
            player.setOnCompletionListener(mediaPlayer -> releaseAfterCallback(completeListener, afd, mediaPlayer));
            player.prepareAsync();
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void startAndNotify(OnPrepareListener prepareListener, MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        if (prepareListener != null) prepareListener.onPrepare();
    }

    /**
     * Runs the completion listener first. If that listener started new playback here, player now
     * refers to a different MediaPlayer, and the identity check keeps that new one from being
     * released.
     */
    private void releaseAfterCallback(OnCompleteListener completeListener, AssetFileDescriptor afd, MediaPlayer mediaPlayer) {
        if (completeListener != null) completeListener.onComplete();
        if (player == mediaPlayer) release();
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * getIdentifier yields 0 for an unknown name, which makes openRawResourceFd throw
     * NotFoundException; that exception is logged and turned into null.
     */
    public AssetFileDescriptor openRawByName(Context context, String name) {
        try {
            return context.getResources().openRawResourceFd(resourceResolver.getRawResourceId(context, name));
        } catch (Resources.NotFoundException e) {
            ExceptionUtil.logException(e);
            return null;
        }
    }

    /**
     * Returns whatever AssetUtils provides; playWithCallbacks treats null as not found.
     */
    public AssetFileDescriptor openExternal(Context context, String extPath) {
        return AssetUtils.openAssetFd(context, extPath);
    }


    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnPrepareListener {
        void onPrepare();
    }

}
