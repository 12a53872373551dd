package com.evdanix.module_phonics.picture_park.view

internal class ShowLetterRunnable(private val owner: ShowCloudsAction) : Runnable {
    override fun run() {
        // Sets the index to a fixed 1, not one more than the current value.
        setCurrentIndex(owner.owner.activity, 1)
    }
}
