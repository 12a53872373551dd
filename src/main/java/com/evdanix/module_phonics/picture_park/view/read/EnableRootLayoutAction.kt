/*
 * Sets clickEnable to true on the activity's root constraint layout, looking the view up by id
 * each time it is invoked.
 */
package com.evdanix.module_phonics.picture_park.view.read

import com.evdanix.module_library.widget.StarKidsConstraintLayout
import com.evdanix.module_phonics.R

internal class EnableRootLayoutAction(private val controller: ReadRecordController) : () -> Unit {
    override fun invoke() {
        controller.activity.findViewById<StarKidsConstraintLayout>(R.id.root_constraintLayout).clickEnable = true
    }
}
