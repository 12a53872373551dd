/*
 * Receives the common service parameters from CommonParamsPresenter, which calls it only with a
 * non-null bean.
 */
package com.evdanix.module_user.parentcenter.contract2;

import com.evdanix.module_library.bean.ServiceParamsBean;

public interface ServiceParamsView {
    void onServiceParams(ServiceParamsBean serviceParamsBean);
}
