/*
 * Callback that shows the next link for a given index. It picks the link text by level and play
 * tag, and on click releases both players, routes onward and finishes the activity.
 */
package com.evdanix.module_phonics.word.view

import com.evdanix.module_library.utils.RxBus
import com.evdanix.module_phonics.R
import com.evdanix.module_phonics.event.PlayFinishedEvent

class ShowNextLinkAction(private val activity: WordPlayFollowActivity) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
        // Level 1, level 2 with play1Follow, and any unlisted level get the begin-next text. Other
        // level 2 tags and levels 3 and 4 get the praise text.
        val nextText = when (activity.getLevel()) {
            1 -> activity.getString(R.string.phs_begin_next_link)
            2 -> if (activity.playTag == "play1Follow") {
                activity.getString(R.string.phs_begin_next_link)
            } else {
                activity.getString(R.string.phs_very_good)
            }
            3, 4 -> activity.getString(R.string.phs_very_good)
            else -> activity.getString(R.string.phs_begin_next_link)
        }
        activity.showNextLink(i, {
            activity.effectPlayer.release()
            activity.wordPlayer.release()
            // Players are released before routing. A level 2 tag other than the two known ones, or
            // an unlisted level, only finishes the activity.
            when (activity.getLevel()) {
                1 -> WordReadActivity.skipTo(activity, activity.getFrom(), activity.getLevel())
                2 -> if (activity.playTag == "play1Follow") {
                    PlayEnterActivity.skipTo(activity, activity.getFrom(), activity.getLevel(), 3)
                } else if (activity.playTag == "play2Follow") {
                    RxBus.getInstance().post(PlayFinishedEvent())
                }
                3, 4 -> RxBus.getInstance().post(PlayFinishedEvent())
            }
            activity.finish()
        }, nextText)
    }

}
