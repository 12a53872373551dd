/*
 * The rocket animation's states: activation first, then the stand-by loop.
 */
package com.evdanix.module_phonics.review_park.view.custom

/**
 * 描述:火箭状态
 */
sealed class RocketFireState  {
    object StateActivation : RocketFireState()
    object StateStandBy : RocketFireState()
}
