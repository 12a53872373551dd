/*
 * Each call to this function-like object returns a new QueuedMediaPlayer built with a null
 * argument.
 */
package com.evdanix.module_phonics.have_a_spell_level2.view

import com.evdanix.module_library.support.media.QueuedMediaPlayer

/**
 *
 * 功能描述：创建音频播放帮助类
 */
internal object MediaPlayHelperFactory : () -> QueuedMediaPlayer {
    override fun invoke(): QueuedMediaPlayer {
        return QueuedMediaPlayer(null)
    }
}
