/*
 * Callbacks a dub list page implements: showDubList hands it the items, showEmpty has no
 * arguments.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_maincourse.kidsPlay.bean.DubListItemBean;

import java.util.List;

/**
 * 配音列表
 */
public interface DubListView {
    void showDubList(List<DubListItemBean> items);

    void showEmpty();
}
