/*
 * Has the activity play its guide audios, with a follow-up that sets needRestore and calls
 * playGuideAudios.
 */
package com.evdanix.module_phonics.word.view

/**整个播放开始逻辑*/
class StartPlayAction(private val activity: WordPlayFollowActivity) : Function0<Unit> {
    override operator fun invoke() {
        activity.playGuideAudiosThen {
            activity.needRestore = true
            activity.playGuideAudios()
        }

    }

}
