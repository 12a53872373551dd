package com.evdanix.module_maincourse.experience.bean

/**
 * The trial clock-in card: days learned, songs, words and sentences, speaking turns, and the
 * picture that leads to the purchase.
 */
class PunchShareInfo {
    var learnedDay: Int = 0
    var todayTotalSongNum: Int = 0
    var todayTotalWordSentenceNum: Int = 0
    var todayOpenMouthNum: Int = 0
    var sellImage: String? = null
}
