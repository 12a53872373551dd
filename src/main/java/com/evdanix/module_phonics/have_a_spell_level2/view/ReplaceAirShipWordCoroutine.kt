/*
 * Loads the fly picture as a bitmap in the caller's coroutine context, then switches to the main
 * thread to put it into the ship's Lottie view.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.utils.GlideUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * 功能描述：替换文字的协程
 */
internal suspend fun replaceAirShipWordCoroutine(activity: Level2PracticeActivity) {
    //获取飞船游戏结束图，并且替换掉飞船上的文字
    val bitmap = GlideUtil.loadBitmapRaw(activity, activity.getFlyPicUrlFrom())
    withContext(Dispatchers.Main) {
        // With no completed rounds the bitmap replaces the image_8 asset; otherwise it replaces
        // image_0.
        if (activity.getCompleteTimesFrom() == 0) {
            activity.getShipLottieViewFrom().addBitmaps(mapOf("image_8" to bitmap), false)
        } else {
            activity.getShipLottieViewFrom().addBitmaps(mapOf("image_0" to bitmap), false)
        }
    }

}
