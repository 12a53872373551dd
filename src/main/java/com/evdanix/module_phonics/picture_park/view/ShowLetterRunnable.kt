package com.evdanix.module_phonics.picture_park.view

internal class ShowLetterRunnable(private val owner: ShowCloudsAction) : Runnable {
    override fun run() {
        // Moves the index on by one from its current value.
        setCurrentIndex(owner.owner.activity, getCurrentIndex(owner.owner.activity) + 1)
    }
}
