/*
 * Plays the next word's audio through AVLifecycleManager, using the activity reached through this
 * action's owner chain.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.manager.AVLifecycleManager

internal class PlayNextWordAction(
    val owner: NextWordRunnable
) : () -> Unit {
    override fun invoke() {
        AVLifecycleManager.playAudio(
            getPlayManager(owner.owner.owner.activity),
            getLocalMediaPlayHelper2(owner.owner.owner.activity),
            null, null, NextWordAudioSound(this)
        )
    }
}
