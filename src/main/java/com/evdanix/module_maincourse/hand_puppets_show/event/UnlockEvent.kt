package com.evdanix.module_maincourse.hand_puppets_show.event

/**
 * The episode at position started playing, so the one after it opens.
 */
class UnlockEvent(val position: Int)
