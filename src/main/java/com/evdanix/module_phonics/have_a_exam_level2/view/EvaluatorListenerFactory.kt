/*
 * Builds a new animator listener on each call whose end callback first clears the host's
 * evaluating state and then restarts its animation queue.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_phonics.picture_park.custom.AnimatorListener

class EvaluatorListenerFactory(private val host: ReadActivity) : (() -> AnimatorListener) {
    override fun invoke(): AnimatorListener
    = AnimatorListener().apply {
        setOnEnd {
            host.setEvaluatingState(false)
            host.startAnimationQueue()
        }
    }
}
