/*
 * One callback that hands over the detail bean once it has loaded.
 */
package com.evdanix.module_maincourse.pictureBook.view;

import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;

/**
 * 绘本（详情）
 */
public interface PictureBookDetailCallback {
    void onDetailLoaded(final PictureBookDetailBean detailBean);
}
