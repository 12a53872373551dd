package com.evdanix.module_maincourse.wordCard.repertory.api;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.wordCard.repertory.bean.WordCardListBean;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

import java.util.List;

public interface WordCardApi {

    @e
    @o(a = "/api/starkid/wordCard/findWordCardListBylevel")
    m<Result<List<WordCardListBean>>> getWordCardList(@c_2(a = "levelId") int levelID,
                                                      @c_2(a = "pageNo") int page,
                                                      @c_2(a = "pageSize") int size);

    /**
     * Here the level goes under the string "id", not "levelId" as in getWordCardList.
     */
    @e
    @o(a = "/api/starkid/common/getWordLiveAddress")
    m<Result<List<WordCardListBean.LevelWordCardConfigDtosBean>>> getLevelConfigs(@c_2(a = "id") int levelID);

    @o(a = "/api/starkid/common/getBuyClassConfig")
    m<Result<BuyCourseConfig>> getBuyCourseConfig();
}
