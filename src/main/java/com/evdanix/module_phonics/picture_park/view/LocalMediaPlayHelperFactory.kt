/*
 * Builds a new QueuedMediaPlayer, passing null, on each call.
 */
package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

val LocalMediaPlayHelperFactory: () -> QueuedMediaPlayer = {
    QueuedMediaPlayer(null)
}
