/*
 * A callback that starts the activity's animator audio with a preload action. It then runs a
 * WordPlayAndRunTask for the given word view and image, either at once or through the activity's
 * screen-lock cache.
 */
package com.evdanix.module_phonics.word.view

import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_library.widget.TypefaceTextView

class PlayWordAndRunAction(
    private val activity: WordPlayCollectActivity,
    private val word: TypefaceTextView,
    private val wordImage: AppCompatImageView
) : () -> Unit {
    override fun invoke() {
        activity.animatorHelper.playAudio(activity.audioHelper, action = WordPlayAndRunPreloadAction)

        val r = WordPlayAndRunTask(activity, word, wordImage)
        // When isScreenLockedAndCache returns true the task is not run here. Otherwise it runs at
        // once on the calling thread.
        if (!activity.isScreenLockedAndCache(r))
            r.run()
    }
}
