/*
 * Lets the detail logic drive the screen. It hands over the loaded detail with its page items,
 * asks about audio and page-lock state, pushes progress as a float and opens a buy dialog with the
 * purchase configuration.
 */
package com.evdanix.module_maincourse.pictureBook.view;

import com.evdanix.module_library.bean.BuyCourseConfig;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailBean;
import com.evdanix.module_maincourse.pictureBook.net.bean.PictureBookDetailItemBean;

import java.util.List;

  /**
   * 绘本（详情）
   */
  public interface PictureBookDetailView {

      void showDetail(final PictureBookDetailBean detail, final List<PictureBookDetailItemBean> items);

      void hideLoading();

      boolean isAudioPlaying();
      void onAudioStopped();

      boolean isPageLocked();
      void setProgress(final float progress);

      void showBuyDialog(final BuyCourseConfig config);
  }
