package com.evdanix.module_phonics.picture_park.view

import com.evdanix.module_library.effect.audioEffect.LocalMediaPlayHelper

/**
 * Every call builds a fresh helper, so callers never share one instance.
 */
val LocalMediaPlayHelperFactory: () -> LocalMediaPlayHelper = {
    LocalMediaPlayHelper(null)
}
