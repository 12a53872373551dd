package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Like PlayResourceAction, but plays a file path instead of a raw resource id.
 */
class PlayFilePathAction(private val filePath: String) : (LocalMediaPlayHelper) -> Unit {
    override fun invoke(helper: LocalMediaPlayHelper) {
        helper.playPath(filePath)
    }
}
