/*
 * Screen callbacks that ParentCenterPresenter drives; the Context passed to its init must
 * implement this interface.
 */
package com.evdanix.module_user.parentcenter.contract2;

import com.evdanix.module_user.parentcenter.Bean.MessageCount;
import com.evdanix.module_user.parentcenter.Bean.StudyDetailBean;
import com.evdanix.module_user.parentcenter.Bean.TeacherContactBean;

public interface ParentCenterView {
    void showStudyDetail(StudyDetailBean bean);
    void showMessageCount(MessageCount count);
    void showTeacherContact(TeacherContactBean bean);
}
