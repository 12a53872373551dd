package com.evdanix.starkid.model.inter;

import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_library.retrofit.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.POST;

/**
 * The phonics common resources of every level, level 1 first.
 */
public interface UnionExperienceEntranceService {

    @POST(value = "/api/starkid/naturalSpell/getCommonResources")
    Observable<Result<List<CommonResource>>> commonResources();
}
