/*
 * Lazily creates one process-wide SoundEffectPool with default settings and starts loading the
 * SoundIds effects into it. The volatile field and double-checked lock ensure only one pool is
 * built. Loading is asynchronous, so the returned pool may still be loading.
 */
package com.evdanix.module_library.support.media;

public class SoundPoolHolder {
    private static volatile SoundEffectPool instance;

    public static SoundEffectPool getSoundPool(){
        if (instance == null){
            synchronized (SoundPoolHolder.class){
                if (instance == null){
                    SoundEffectPool pool = new SoundEffectPool();
                    pool.loadSounds(
                            SoundIds.BACK_CLICKED,
                            SoundIds.PAPAW_DELETE_CLICKED,
                            SoundIds.STAR_SHAKE_CLICKED,
                            SoundIds.STAR_SHOW_CLICKED,
                            SoundIds.SETTLEMENT_FULL_MARK_LIGHT
                    );
                    instance = pool;
                }
            }
        }
        return instance;
    }
}
