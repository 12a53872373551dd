package com.evdanix.module_maincourse.family_game.bean

/**
 * A game's video; playTime is the saved position.
 */
data class FamilyGameVideoBean(val id: Int = 0, val title: String? = null, val url: String? = null, val playTime: Int = 0)
