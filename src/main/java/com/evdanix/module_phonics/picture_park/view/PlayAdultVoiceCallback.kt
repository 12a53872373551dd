package com.evdanix.module_phonics.picture_park.view

/**
 * The word has been shown and read on the card: the card goes to the collection.
 */
class PlayAdultVoiceCallback(private val activity: PictureParkPracticeActivity, private val onCallback: () -> Unit) : () -> Unit {
    override fun invoke() {
        if (!activity.isActivityDead) onCallback()
    }
}
