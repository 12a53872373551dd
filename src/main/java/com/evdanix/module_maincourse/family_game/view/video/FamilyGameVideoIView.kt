/*
 * Declares the single callback a view implements to receive family game video info, possibly null.
 */
package com.evdanix.module_maincourse.family_game.view.video

import com.evdanix.module_maincourse.family_game.bean.FamilyGameVideoBean

interface FamilyGameVideoIView {
    fun initVideo(videoInfo: FamilyGameVideoBean?)
}
