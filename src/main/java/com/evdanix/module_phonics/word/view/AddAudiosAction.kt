package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper
import java.util.LinkedList

/**
 * The list is handed to enqueue as given, even when empty.
 */
class AddAudiosAction(private val audios: LinkedList<Int>) : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(audioHelper: LocalMediaPlayHelper) {
        with(audioHelper) {
            enqueue(audios)
        }
    }
}
