/*
 * Wraps a SoundPool for short effects keyed by raw resource id. Loading fills a map from raw id to
 * SoundPool sample id, and play looks the raw id up in that map, so a sound must be loaded through
 * this instance before it can be played.
 */
package com.evdanix.module_library.support.media;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.download.Callback;

public class SoundEffectPool {
    private SoundPool soundPool;
    private SparseIntArray soundIds;

    public SoundEffectPool(int maxStreams, int streamType){
        // Newer API levels build the pool through SoundPool.Builder with the legacy stream type;
        // older ones use the old constructor.
        if (Build.VERSION.SDK_INT > 21){
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes attr =
                    new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
            soundPool = builder.setMaxStreams(maxStreams).setAudioAttributes(attr).build();
        } else {
             soundPool = new SoundPool(maxStreams, streamType, 0);
        }
    }

    public SoundEffectPool(){
        this(5, AudioManager.STREAM_MUSIC);
    }

    public SparseIntArray loadSounds(int ...rawIds){
        return loadSoundsWithCallback(null, rawIds);
    }

    /**
     * A non-null callback replaces any earlier load listener and runs once the count of completed
     * loads, successful or not, reaches rawIds.length. Each call also replaces the stored map, so
     * ids from earlier calls can no longer be played.
     */
    public SparseIntArray loadSoundsWithCallback(Callback callback, int ...rawIds){
        if (callback != null) soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            private int loadedCount = 0;
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (++loadedCount >= rawIds.length){
                    callback.callBack();
                }
            }
        });
        SparseIntArray sparseIntArray = new SparseIntArray();
        for (int item : rawIds){
            sparseIntArray.put(item, soundPool.load(ApplicationProxy.getAppInstance().getApplicationContext(), item, 1));
        }
        this.soundIds = sparseIntArray;
        return sparseIntArray;
    }

    /**
     * Loads ids and plays them all once every load has completed. With ids a and b, the second
     * completion triggers play(a) and play(b).
     */
    public void loadAndPlay(int ...ids){
        loadSoundsWithCallback(()-> playEach(ids), ids);
    }

    private void playEach(int[] ids) {
        for (int i =0; i<ids.length; i++){
            play(ids[i]);
        }
    }


    public void play(int rawId){
        playLooped(rawId, false);
    }

    public void playLooped(int rawId, boolean loop){
        // Needs a prior load call. A raw id missing from the map reads as 0 and is skipped; a loop
        // value of -1 (0xffffffff) repeats until stopped, and 0 plays once.
        if (soundIds.get(rawId) == 0) return;
        soundPool.play(soundIds.get(rawId), 1f, 1f, 1, loop ? 0xffffffff : 0, 1f);
    }

    public void pauseAll(){
        if (soundPool != null) soundPool.autoPause();
    }

    public void resumeAll(){
        if (soundPool != null) soundPool.autoResume();
    }

    public void release(){
        if (soundPool != null) soundPool.release();
    }
}
