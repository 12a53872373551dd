package com.evdanix.module_maincourse.Unit.UnitSelect.role_info

/**
 * The four learning areas of the unit menu, in their order on screen; areaPosition indexes the
 * area's views (0 watch cartoon .. 3 correct sound).
 */
enum class UnitPlayMode(val areaPosition: Int) {
    WATCH_CARTOON(0),
    LISTEN_SONG(1),
    PLAY(2),
    CORRECT_SOUND(3)
}
