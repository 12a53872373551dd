package com.evdanix.module_maincourse.family_game.bean

/**
 * The games of a level. isLock 0: the level is bought, 1: locked.
 */
data class FamilyGameList(val isLock: Int = 1, val list: List<FamilyGameItem> = emptyList())
