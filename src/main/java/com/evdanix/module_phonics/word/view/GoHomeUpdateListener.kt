/*
 * Watches the parents' slide. Once the animated fraction passes 0.8, it loads the back4Url bitmap
 * on the IO dispatcher and shows it on the door view.
 */
package com.evdanix.module_phonics.word.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import androidx.appcompat.widget.AppCompatImageView
import com.evdanix.module_library.utils.GlideUtil
import com.evdanix.module_phonics.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoHomeUpdateListener(val host: GoHomeAnimationAction, val kid11Animator: ObjectAnimator) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Near the end of the walk, swap in the closed-door image once
        if (animation.animatedFraction > 0.8f) {
            // Removing the listener first means the load starts once, not on every later frame
            // past 0.8.
            kid11Animator.removeAllUpdateListeners()
            host.activity.launch(Dispatchers.IO) {
                val resp = GlideUtil.loadBitmapRaw(host.activity, host.activity.data.back4Url)
                // Views must be touched on the main thread, so switch back before setting the
                // bitmap.
                withContext(Dispatchers.Main) {
                    host.activity.findViewById<AppCompatImageView>(R.id.word_play_bg_door).setImageBitmap(resp)
                }
            }
        }
    }
}
