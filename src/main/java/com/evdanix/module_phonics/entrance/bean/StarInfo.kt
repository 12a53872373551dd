package com.evdanix.module_phonics.entrance.bean

/**
 * Progress in one level: lightNum balls finished, splashIndex the last ball that may be opened,
 * levelType 0 for an account that has not bought the level, notice a message for the ball after
 * splashIndex. The defaults stand for "no answer" (lightNum below -1).
 */
class StarInfo(
    val lightNum: Int = -2,
    val splashIndex: Int = -1,
    val levelType: Int = 0,
    val notice: String = ""
)
