/*
 * Adds two required callbacks, for the init data and the practice result, to the optional
 * PlayBaseView ones.
 */
package com.evdanix.module_maincourse.kidsPlay.view.activity.play;

import com.evdanix.module_maincourse.kidsPlay.bean.PlayInitBean;
import com.evdanix.module_maincourse.kidsPlay.bean.PracticeResultBean;

/**
 * 练习页面
 */
public interface PracticeView extends PlayBaseView {
    void showPlayInit(PlayInitBean initBean);

    void showPracticeResult(PracticeResultBean bean);
}
