/*
 * Each invocation returns a fresh QueuedMediaPlayer constructed with a null argument.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal object PlayHelperInitializer : () -> QueuedMediaPlayer {
    override fun invoke(): QueuedMediaPlayer {
        return QueuedMediaPlayer(null)
    }
}
