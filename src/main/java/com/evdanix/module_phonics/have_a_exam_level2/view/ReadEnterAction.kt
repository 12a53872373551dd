/*
 * Given an index, shows the host's score settlement dialog; its callback launches the enter screen
 * with the host's bucket floating state, its bucket rotation and the value 2, then finishes the
 * host.
 */
package com.evdanix.module_phonics.have_a_exam_level2.view

import com.evdanix.module_phonics.word.view.PlayEnterActivity

class ReadEnterAction(private val host: ReadActivity) : (Int) -> Unit {
    override fun invoke(index: Int) {
        host.showScoreSettlementDialog(index, {
            PlayEnterActivity.launcher(
                host,
                host.isBucketFloating,
                host.bucketRotation,
                2
            )
            host.finish()
        })
    }
}
