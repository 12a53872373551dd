package com.evdanix.module_maincourse.family_game.bean

/**
 * One parent-child game of a level. type 0: ages 0-3, type 1: ages 4-6.
 */
data class FamilyGameItem(val id: Int = 0, val title: String = "", val image: String? = null, val type: Int = 0)
