package com.evdanix.module_phonics.picture_park.custom

import android.animation.Animator

/**
 * One queued word-card animation with what runs when it starts and when it ends.
 */
class WordCardAnimTask(val animator: Animator, val startTask: (() -> Unit)? = null, val endTask: (() -> Unit)? = null)
