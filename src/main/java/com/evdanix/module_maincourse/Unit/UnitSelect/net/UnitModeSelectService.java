package com.evdanix.module_maincourse.Unit.UnitSelect.net;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

/**
 * getUnitInfo uses the /api/starkid path, while the other two calls use /api/starkid_v2.
 */
public interface UnitModeSelectService {

    /**
     * 获取单元信息
     *
     * @param unitId
     * @param experienceClass
     */
    @e
    @o(a = "/api/starkid/level/baseInfo")
    m<Result<UnitInfo>> getUnitInfo(@c_2(a = "unitId") String unitId, @c_2(a = "isExperienceClass") Integer experienceClass);


    /**
     * Loads punch info for one unit; unitId is the only parameter sent.
     */
    @e
    @o(a = "/api/starkid_v2/level/punchShare")
    m<Result<PunchInfo>> getPunchInfo(@c_2(a = "unitId") String unitId);

    /**
     * 单元列表
     *
     * @param levelId
     */
    @e
    @o(a = "/api/starkid_v2/level/getUnits")
    m<Result<LevelUnitBean>> getUnitByLevel(@c_2(a = "levelId") String levelId);
}
