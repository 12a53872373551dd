/*
 * Extends PlayBaseView with treasure, puzzle and share callbacks. Like the inherited ones, each
 * has an empty default body, so a page implementing it need override none of them.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_library.bean.ShareDetailBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PuzzlePicBean;
import com.evdanix.module_maincourse.kidsPlay.bean.TreasureBean;

/**
 * 宝箱与拼图的回调，页面只实现用到的
 */
public interface TreasureView extends PlayBaseView {
    default void onTreasure(TreasureBean treasureBean) {
    }

    default void onPuzzlePic(PuzzlePicBean data) {
    }

    default void onToggle(boolean isShowPuzzleState) {
    }

    default void onPuzzleSelected(PuzzlePicBean bean) {
    }

    default void onShare(ShareDetailBean bean) {
    }
}
