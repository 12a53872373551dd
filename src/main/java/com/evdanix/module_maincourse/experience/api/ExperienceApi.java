package com.evdanix.module_maincourse.experience.api;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.experience.bean.ExperienceCourseInfo;
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo;
import com.evdanix.module_maincourse.experience.bean.UserSell;

import d.b.o;

import io.a.m;

/**
 * Endpoints of the experience course, none of which takes arguments. The submitExperienceTime
 * payload is untyped and is not read by the presenter.
 */
public interface ExperienceApi {

    @o(a = "/api/starkid/level/getUserSell")
    m<Result<UserSell>> getUserSell();

    @o(a = "/api/starkid/experienceClass/getAllUnitV2")
    m<Result<ExperienceCourseInfo>> getExperienceUnits();

    @o(a = "/api/starkid/experienceClass/submitExperienceClassTime")
    m<Result> submitExperienceTime();

    @o(a = "/api/starkid/experienceClass/eClassPunchShare")
    m<Result<PunchShareInfo>> getPunchShare();
}
