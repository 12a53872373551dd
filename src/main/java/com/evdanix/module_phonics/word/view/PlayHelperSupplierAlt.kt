/*
 * Works the same as PlayHelperSupplier: each call returns a new QueuedMediaPlayer built with null.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

object PlayHelperSupplierAlt : () -> QueuedMediaPlayer {
    override fun invoke() = QueuedMediaPlayer(null)
}
