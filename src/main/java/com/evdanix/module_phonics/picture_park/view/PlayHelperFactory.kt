package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Each call returns a new LocalMediaPlayHelper built with a null argument.
 */
object PlayHelperFactory : () -> LocalMediaPlayHelper {

    override fun invoke() = LocalMediaPlayHelper(null)
}
