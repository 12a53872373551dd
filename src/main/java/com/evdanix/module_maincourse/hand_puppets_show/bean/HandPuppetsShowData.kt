package com.evdanix.module_maincourse.hand_puppets_show.bean

/**
 * One puppet-show series: isLock 0 open, 1 needs a bought course; a series without episodes is empty.
 */
data class HandPuppetsShowData(val id: Int = 0, val title: String = "", val image: String? = null, val videoNum: Int = 0, val isLock: Int = 1) {
    val mIsEmpty: Boolean
        get() = videoNum == 0
}
