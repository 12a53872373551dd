/*
 * Reports the outcome of a list request. Both methods receive the whole Result, so the failure
 * path can still inspect what the server returned.
 */
package com.evdanix.module_maincourse.pictureBook.view;

import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookBean;

import java.util.List;

/**
 * 绘本（列表）
 */
public interface PictureBookListCallback {
    void onListLoaded(final Result<List<PictureBookBean>> result);
    void onListFailed(final Result<List<PictureBookBean>> result);
}
