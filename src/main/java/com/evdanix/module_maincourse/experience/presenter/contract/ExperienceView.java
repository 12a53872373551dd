/*
 * Callbacks the presenter invokes on its screen, each called only with non-null data from a
 * successful request.
 */
package com.evdanix.module_maincourse.experience.presenter.contract;

import com.evdanix.module_maincourse.experience.bean.ExperienceCourseInfo;
import com.evdanix.module_maincourse.experience.bean.PunchShareInfo;

public interface ExperienceView {
    void showWechatDialog(String wechatId);

    void showPunchShare(PunchShareInfo shareInfo);

    void showCourseInfo(ExperienceCourseInfo courseInfo);

}
