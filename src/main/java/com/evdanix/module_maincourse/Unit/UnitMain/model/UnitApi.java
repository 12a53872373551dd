package com.evdanix.module_maincourse.Unit.UnitMain.model;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.Unit.UnitMain.bean.LevelUnitBean;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

/**
 * Requests for the user's info and for the unit list of one level; both return Result wrappers.
 */
public interface UnitApi {
    @o(a = "/api/starkid_v2/getUserInfo")
    m<Result<UserInfo>> getUserInfo();
    @e
    @o(a = "/api/starkid_v2/level/getUnits")
    m<Result<LevelUnitBean>> getUnits(@c_2(a = "levelId") String levelId);
}
