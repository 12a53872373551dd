/*
 * Replaces the airship images: loads one bitmap from the activity's fly picture URL, then sets it
 * as both image_8 and image_0 on the activity's media player.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.utils.GlideUtil
import kotlinx.coroutines.ag
import kotlinx.coroutines.withContext

/**
 * 替换飞艇的文案
 */
suspend fun Level2PracticeActivity.replaceAirShipWordCoroutine2(){
    val from = this
    from.apply {
        val bm = GlideUtil.loadBitmapRaw(this, getFlyPicUrlFrom())
        // Both replaceImages calls run inside this withContext block after loading has finished,
        // and they reuse the same bitmap.
        withContext(ag.b()){
            getMediaPlayerFrom().replaceImages(mapOf("image_8" to bm),false)
            getMediaPlayerFrom().replaceImages(mapOf("image_0" to bm),false)
        }
    }
}
