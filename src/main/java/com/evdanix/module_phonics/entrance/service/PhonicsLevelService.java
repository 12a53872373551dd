package com.evdanix.module_phonics.entrance.service;

import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_library.retrofit.Result;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.POST;

/**
 * The phonics level page's calls: the common resources of the levels, whether a level was bought
 * and the level the child learns now.
 */
public interface PhonicsLevelService {

    /**
     * One common resource per level, in level order.
     */
    @POST("/api/starkid/naturalSpell/getCommonResources")
    Observable<Result<List<CommonResource>>> getCommonResources();

    /**
     * The highest level bought, 0 when none was.
     */
    @POST("/api/starkid/naturalSpell/levelInfo")
    Observable<Result<Integer>> getLevelInfo();

    /**
     * The level the child learns now.
     */
    @POST("/api/starkid/naturalSpell/formalLevel")
    Observable<Result<Integer>> getFormalLevel();
}
