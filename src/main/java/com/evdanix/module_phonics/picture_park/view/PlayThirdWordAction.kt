/*
 * Plays the audio of the word two after the current index, using the activity five owners up the
 * chain.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.manager.AVLifecycleManager

internal class PlayThirdWordAction(val owner: ThirdWordRunnable) : () -> Unit {
    override fun invoke() {
        AVLifecycleManager.playAudio(
            getPlayManager(owner.owner.owner.owner.owner.activity),
            getLocalMediaPlayHelper2(owner.owner.owner.owner.owner.activity),
            null, null, ThirdWordAudioSound(this)
        )
    }
}
