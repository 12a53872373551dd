/*
 * Hands the activity's play manager and local media helper to AVLifecycleManager so the
 * letter-drop sound is played.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.manager.AVLifecycleManager

internal class PlayLetterDropAction(
    private val owner: LetterDropRunnable
) : () -> Unit {
    override fun invoke() {
        AVLifecycleManager.playAudio(
            getPlayManager(owner.activity),
            getLocalMediaPlayHelper2(owner.activity),
            null, null, LetterDropSound)
    }
}
