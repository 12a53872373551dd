package com.evdanix.module_maincourse.pictureBook.net.api;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookBean;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;

import d.b.c_2;
import d.b.e;
import d.b.o;

import io.a.m;

import java.util.List;

/**
 * Server endpoints for the picture-book list, detail, live address and buy configuration.
 */
public interface PictureBookApi {

    /**
     * 获取绘本列表
     */
    @e
    @o(a = "/api/starkid/levelCartoonbooks/getCartoonbooksByLevel")
    m<Result<List<PictureBookBean>>> getBookList(@c_2(a = "levelId") final int levelId,
                                                 @c_2(a = "pageNo") final int pageNo,
                                                 @c_2(a = "pageSize") final int pageSize);

    /**
     * 获取绘本详情
     */
    @e
    @o(a = "/api/starkid/levelCartoonbooks/getCartoonbooksInfo")
    m<Result<PictureBookDetailBean>> getBookDetail(@c_2(a = "id") final int id);

    /**
     * Returns the same bean type as the detail call, keyed by the same id parameter.
     */
    @e
    @o(a = "/api/starkid/common/getLevelLiveAddress")
    m<Result<PictureBookDetailBean>> getLiveAddress(@c_2(a = "id") final int id);

    /**
     * 购买课程：获取配置
     */
    @o(a = "/api/starkid/common/getBuyClassConfig")
    m<Result<BuyCourseConfig>> getBuyClassConfig();


}
