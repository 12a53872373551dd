/*
 * Shows letters at offsets 3, 4, 2 and 5 from currentIndex and, in its callback, schedules the
 * left letter's entry.
 */
package com.evdanix.module_phonics.picture_park.view

/**
 * 序列1
 */
class FirstSequenceRunnable(private val activity: PictureParkLearnActivity) : Runnable {

    override fun run() {
        activity.showLetter(
            activity.currentIndex + 3,
            activity.currentIndex + 4,
            activity.currentIndex + 2,
            activity.currentIndex + 5
        ) {
            activity.scheduleLeftLetterEnter()
        }

        // Runs as soon as showLetter returns, not from its callback.
        activity.playNextAnim()
    }
}
