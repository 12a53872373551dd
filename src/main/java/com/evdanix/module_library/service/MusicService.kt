/*
 * Holds at most one MediaPlayer and keeps the service in the foreground with a control
 * notification once playback starts. play releases the old player, builds a new one and prepares
 * it asynchronously. pause and resume act only after preparation, and a main-thread runnable
 * reports progress to the bound listener every half second. stop releases the player and removes
 * the notification, while onStartCommand maps the notification's requests onto resume and pause.
 */
package com.evdanix.module_library.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.evdanix.module_library.utils.createBgControlNotification

/**
 * Plays the eye-protection songs in the background. Screens bind to it and drive it through
 * [MusicBinder]; the notification's button sends "type_service" 1 (play) or 2 (pause).
 */
class MusicService : Service() {

    interface PlaybackListener {
        fun onProgress(position: Int, duration: Int)
        fun onLoading()
        fun onPrepared(mediaPlayer: MediaPlayer)
        fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean
        fun onCompletion()
        fun onPause()
        fun onStart()
    }

    inner class MusicBinder : Binder() {
        fun play(url: String, name: String? = null) = this@MusicService.play(url, name)
        fun isPlaying() = player?.isPlaying == true
        fun pause() = this@MusicService.pause()
        fun resume() = this@MusicService.resume()
        fun stop() = this@MusicService.stopPlayback()
        fun setPlaybackListener(playbackListener: PlaybackListener?) {
            listener = playbackListener
        }
    }

    private val binder = MusicBinder()
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var prepared = false
    private var listener: PlaybackListener? = null
    private var title: String? = null

    private val progress = object : Runnable {
        override fun run() {
            // Progress is reported only while prepared and playing, but the runnable keeps
            // reposting itself every 500 ms until releasePlayer removes it.
            player?.takeIf { prepared && it.isPlaying }?.let { listener?.onProgress(it.currentPosition, it.duration) }
            handler.postDelayed(this, 500)
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra gives 0 and changes nothing. START_NOT_STICKY means the
        // system does not recreate the service just to redeliver an intent.
        when (intent?.getIntExtra("type_service", 0)) {
            1 -> resume()
            2 -> pause()
        }
        return START_NOT_STICKY
    }

    private fun play(url: String, name: String?) {
        // Releasing first clears prepared and stops the progress polling, so pause and resume
        // ignore the new player until it is ready.
        releasePlayer()
        title = name
        listener?.onLoading()
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                it.start()
                listener?.onPrepared(it)
                showNotification(1)
                // Polling starts only after preparation, so position and duration are read from a
                // ready player.
                handler.post(progress)
            }
            // Without a listener the error counts as unhandled, and MediaPlayer then calls the
            // completion listener.
            setOnErrorListener { mp, what, extra -> listener?.onError(mp, what, extra) ?: false }
            setOnCompletionListener { listener?.onCompletion() }
            setDataSource(url)
            prepareAsync()
        }
    }

    private fun pause() {
        player?.takeIf { prepared && it.isPlaying }?.let {
            it.pause()
            listener?.onPause()
            showNotification(2)
        }
    }

    private fun resume() {
        player?.takeIf { prepared && !it.isPlaying }?.let {
            it.start()
            listener?.onStart()
            showNotification(1)
        }
    }

    private fun stopPlayback() {
        releasePlayer()
        // Passing true also removes the notification.
        stopForeground(true)
    }

    private fun showNotification(what: Int) {
        // what is 1 after starting and 2 after pausing. Reusing the same id replaces the previous
        // notification.
        startForeground(NOTIFICATION_ID, createBgControlNotification(this, what, title))
    }

    private fun releasePlayer() {
        handler.removeCallbacks(progress)
        prepared = false
        player?.release()
        player = null
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    private companion object {
        const val NOTIFICATION_ID = 10001
    }
}
