/*
 * Supplies a new QueuedMediaPlayer, built with a null argument, on every call.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

internal val AudioPlayerFactory = { QueuedMediaPlayer(null) }
