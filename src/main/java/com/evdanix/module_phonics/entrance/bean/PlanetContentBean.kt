package com.evdanix.module_phonics.entrance.bean

/**
 * Where the child is in one ball of a planet: the last step done (template + content; content 0
 * while none is), whether the level is bought (isBuy 1) and whether the ball is open (isUnlock 1).
 */
class PlanetContentBean(
    val level: Int = 0,
    val star: Int = 0,
    val plate: String = "",
    val template: String? = null,
    val content: Int = 0,
    private val isBuy: Int = 0,
    private val isUnlock: Int = 0
) {
    fun isBuy() = isBuy

    fun isUnlock() = isUnlock
}
