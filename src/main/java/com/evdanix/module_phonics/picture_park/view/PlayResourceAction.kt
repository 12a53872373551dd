/*
 * Same as the file-path action, but plays a raw resource id on the player.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

class PlayResourceAction(private val resId: Int ): (QueuedMediaPlayer) -> Unit{
    override fun invoke(helper: QueuedMediaPlayer){
        helper.playRawResource(resId)
    }
}
