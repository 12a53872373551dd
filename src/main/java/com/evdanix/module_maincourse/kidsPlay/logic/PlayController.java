/*
 * Wraps one QueuedMediaPlayer that plays sound effects by raw resource id, and passes its playback
 * events to the listener given to the constructor. Call release last, because stop and every play
 * call use that same player.
 */
package com.evdanix.module_maincourse.kidsPlay.logic;

import com.evdanix.module_library.support.media.QueuedMediaPlayer;

public class PlayController {

    private QueuedMediaPlayer player;

    public PlayController(QueuedMediaPlayer.PlaybackListener listener){
        player = new QueuedMediaPlayer(listener);
    }

    public void playAmazing() {
        playSound(MusicRes.tonyAmazing);
    }
    public void playWalk() {
        playSound(MusicRes.tonyWalk);
    }

    public void stop() {
        player.stop();
    }

    public void playSound(int resId) {
        player.playRawResource(resId);
    }

    public void release() {
        player.release();
    }

}
