/*
 * Callback contract telling a video component to initialize from possibly null video data.
 */
package com.evdanix.module_maincourse.hand_puppets_show.ui.contract

import com.evdanix.module_maincourse.hand_puppets_show.bean.HandPuppetsVideoBean

/**
 * 通知视频组件初始化回调接口
 */
interface HandPuppetsVideoCallback {
    fun initVideo(videoInfo: HandPuppetsVideoBean?)
}
