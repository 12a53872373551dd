/*
 * An animator listener for the blank reveal. When the animation starts, it plays PlayGalaxySound
 * on the activity's audio player. When it ends, it shows the blank image in place of the merging
 * view and then starts the word show animation.
 */
package com.evdanix.module_phonics.word.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.manager.playAudio
import com.evdanix.module_phonics.R

internal class BlankRevealListener(
    private val mergingView: AppCompatImageView,
    private val activity: WordLearnActivity
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator?) {
        activity.getAvLifecycleManager().playAudio(
            activity.audioPlayer,
            action = PlayGalaxySound
        )
    }

    override fun onAnimationEnd(animation: Animator?) {
        activity.findViewById<AppCompatImageView>(R.id.word_read_blank).visibility = View.VISIBLE
        mergingView.visibility = View.GONE
        // The pivot is moved back to the view's centre. For example, a view 200 wide and 100 high
        // gets pivot 100, 50.
        mergingView.pivotX = mergingView.width / 2f
        mergingView.pivotY = mergingView.height / 2f
        activity.playWordShowAnim()
    }
}
