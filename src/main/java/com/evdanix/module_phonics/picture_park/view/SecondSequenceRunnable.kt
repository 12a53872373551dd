/*
 * Shows letters at offsets 6, 7, 2 and 8 from currentIndex and, in its callback, schedules the
 * left letter's second entry.
 */
package com.evdanix.module_phonics.picture_park.view

/**
 * 序列2
 */
class SecondSequenceRunnable(private val activity: PictureParkLearnActivity) : Runnable {

    override fun run() {
        activity.showLetter(
            activity.currentIndex + 6,
            activity.currentIndex + 7,
            activity.currentIndex + 2,
            activity.currentIndex + 8
        ) {
            activity.scheduleLeftLetterSecondEnter()
        }

        // Runs as soon as showLetter returns, not from its callback.
        activity.playNextAnim()
    }
}
