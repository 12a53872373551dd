/*
 * Reads the "first_in_letter_phonetic_play" preference flag, which defaults to true when no value
 * is stored.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.storage.PreferenceStoreCache

private object FirstInPlayPreference : () -> Boolean {
    override fun invoke(): Boolean {
        return PreferenceStoreCache.get("").getBoolean("first_in_letter_phonetic_play", true)
    }
}
