/*
 * Posts a CompletePlanetEvent on the RxBus only when the result equals 1; any other value does
 * nothing.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_phonics.event.CompletePlanetEvent

internal object ResultEventPoster : (Int) -> Unit {
    override fun invoke(result: Int) {
        if (result == 1) {
            RxBus.getInstance().post(CompletePlanetEvent())
        }
    }

}
