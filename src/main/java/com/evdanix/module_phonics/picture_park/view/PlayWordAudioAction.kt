/*
 * Plays the audio of the word at the current index through AVLifecycleManager, with the lambda as
 * the sound callback.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.manager.AVLifecycleManager

internal class PlayWordAudioAction(
    private val owner: WordAudioRunnable
) : () -> Unit {
    override fun invoke() {
        // The lambda reads the index when it runs, and its offset of zero picks the current word
        // itself.
        AVLifecycleManager.playAudio(
            getPlayManager(owner.activity),
            getLocalMediaPlayHelper2(owner.activity),
            null, null,
            { player ->
                player.playPath(
                    getLearnData(owner.activity).naturalSpellWordCommonDtos[getCurrentIndex(owner.activity) + 0].wordAudioUrl
                )
            }
        )
    }
}
