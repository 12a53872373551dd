package com.evdanix.module_library.utils.openMouthUtil

/**
 * 体验课某一天的开口次数
 * @param date yyyy-MM-dd
 */
data class TodayOpenMouth(val date: String, val times: Int)
