/*
 * Six fixed levels, each with an interval and a duration.
 */
package com.evdanix.module_library.eyeProtectionMode.bean

sealed class Level{
    object One: Level()
    object Two: Level()
    object Three: Level()
    object Four: Level()
    object Five: Level()
    object Six: Level()

    /**
     * The interval is ten times the level's number, so Three gives 30. Each object computes it
     * once.
     */
    val interval: Int by lazy {
        when(this){
            is Level.One -> 10
            is Level.Two -> 20
            is Level.Three -> 30
            is Level.Four -> 40
            is Level.Five -> 50
            is Level.Six -> 60
        }
    }

    /**
     * The duration stays at 4 for levels One through Three, then rises by 1 per level up to 7.
     */
    val duration: Int by lazy {
        when(this){
            is Level.One -> 4
            is Level.Two -> 4
            is Level.Three -> 4
            is Level.Four -> 5
            is Level.Five -> 6
            is Level.Six -> 7
        }
    }

}
