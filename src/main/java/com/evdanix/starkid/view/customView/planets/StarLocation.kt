/*
 * Tracks a star's position, its accumulated signed distance along a closed orbit, and its speed
 * from the latest offset. updateTime adds offsets, and realDistance wraps the total into the range
 * from zero up to orbitLength.
 */
package com.evdanix.starkid.view.customView.planets

/**
 * Position, travelled distance and speed of a star on its orbit
 */
class StarLocation @JvmOverloads constructor(var orbitLength: Float = 0f) {

    var x: Float =0f

    var y: Float =0f

    private var lastUpdateTime: Long = 0

    var speed: Float = 0.toFloat()
        private set

    //原始距离
    var distance: Float = 0f

    fun realDistance(): Float {
            // For example, orbitLength 100 and distance -30 give -30, which is shifted to 70.
            val d = distance % orbitLength
            return if (d < 0) d + orbitLength else d
        }

    fun updateTime(offset: Float) {
        val updateTime = System.currentTimeMillis()
        val speedTime = updateTime - lastUpdateTime
        // 两次更新时间差大于300ms，速度为0
        speed = if (speedTime > 300) 0f else offset / speedTime
        lastUpdateTime = updateTime
        distance += offset
    }

    fun setLocation(x: Float, y: Float) {
        this.x = x
        this.y = y
    }


    /**
     * Speed and update time are not copied, so this object's next updateTime measures from its own
     * last update.
     */
    fun copy(star: StarLocation) {
        x = star.x
        y = star.y
        orbitLength = star.orbitLength
        distance = star.distance
    }
}
