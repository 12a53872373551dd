/*
 * Keeps the learning-partner choice the user last made (level, unit id and play mode) in a single,
 * lazily created instance for the whole process. Callers store a choice with
 * updateRoleLocationInfo. They then compare later positions against it with atThisUnit or
 * selectAreaIsChanged. A ResetLearnPartnerInfo event posted on RxBus, or a direct resetInfo call,
 * returns all three values to their defaults.
 */
package com.evdanix.module_maincourse.Unit.UnitSelect.role_info

import com.evdanix.module_library.event.ResetLearnPartnerInfo
import com.evdanix.module_library.utils.RxBus

import io.reactivex.functions.Consumer

// 本地的单例模块, 用于存取user所选的学习伙伴模式
class LearnPartnerInfo private constructor() {

    companion object {
        /**
         * The getter creates the instance on first read, so the !! in get() does not throw.
         */
        private var sInstance: LearnPartnerInfo? = null
            get() {
                if (field == null) {
                    field = LearnPartnerInfo()
                }
                return field
            }

        fun get(): LearnPartnerInfo {
            return sInstance!!
        }
    }

    // 构造函数
    init {
        // Subscribes once, when the instance is built; every event type other than
        // ResetLearnPartnerInfo is ignored.
        RxBus.getInstance()
                .subscribe(Consumer<Any> {
                    when (it) {
                        is ResetLearnPartnerInfo -> { resetInfo() }
                    }
                })
    }

    // 记录的学习关数
    private var level: Int = -1
    /**
     * -1 means nothing is recorded, so this is true only after updateRoleLocationInfo has stored
     * another level and before resetInfo runs.
     */
    fun recordedRecentlyInfo() = level != -1
    fun atThisUnit(nowLevel: Int, nowUnitId: Int): Boolean {
        return level == nowLevel && unitId == nowUnitId
    }

    // 记录的学习单元序号
    private var unitId: Int = -1

    // 记录的学习模块
    var selectArea: UnitPlayMode = UnitPlayMode.WATCH_CARTOON
        private set

    fun updateRoleLocationInfo(level: Int, unitId: Int, learnPartnerModule: UnitPlayMode) {
        this.level = level
        this.unitId = unitId
        this.selectArea = learnPartnerModule
    }

    /**
     * For example, with level 3, unit 5 and WATCH_CARTOON recorded, the call (3, 5, WATCH_CARTOON)
     * returns false, while changing any one argument returns true.
     */
    fun selectAreaIsChanged(nowLevel: Int, nowUnitId: Int, newLearnPartnerModule: UnitPlayMode):Boolean {
        return this.level != nowLevel || this.unitId != nowUnitId || this.selectArea != newLearnPartnerModule
    }

    fun resetInfo() {
        this.level = -1
        this.unitId = -1
        this.selectArea = UnitPlayMode.WATCH_CARTOON
    }
}
