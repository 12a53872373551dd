package com.evdanix.module_maincourse.Unit.UnitSelect.role_info

/**
 * Posted on RxBus when the learn partner moves to another area of a unit.
 */
class RoleLocationEvent(val level: Int, val unitId: Int, val learnPartnerModule: UnitPlayMode)
