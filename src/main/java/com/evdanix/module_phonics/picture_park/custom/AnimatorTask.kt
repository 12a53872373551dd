package com.evdanix.module_phonics.picture_park.custom

import android.animation.Animator

/**
 * One queued animation with what runs when it starts and when it ends.
 */
class AnimatorTask(val animatorSet: Animator, val startTask: (() -> Unit)? = null, val endTask: (() -> Unit)? = null)
