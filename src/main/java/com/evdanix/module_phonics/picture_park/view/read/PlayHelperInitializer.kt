package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Each call builds a new helper with a null argument. Nothing is shared.
 */
internal object PlayHelperInitializer : () -> LocalMediaPlayHelper {
    override fun invoke(): LocalMediaPlayHelper {
        return LocalMediaPlayHelper(null)
    }
}
