/*
 * Runs when the card rotation ends and has the activity reset the got card at the stored index.
 */
package com.evdanix.module_phonics.picture_park.view

class ShowCardWordCardClickAction(val endAction: ShowCardAnimationEndAction):Function0<Unit>{
    override fun invoke() {
        endAction.animation.activity.resetGotCard(endAction.animation.index)
    }

}
