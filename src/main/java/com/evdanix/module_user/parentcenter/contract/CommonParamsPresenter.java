/*
 * Fetches the common service parameters through CommonService and hands them to a
 * ServiceParamsView. A response with no data ends without calling the view, and so does any
 * network error.
 */
package com.evdanix.module_user.parentcenter.contract;

import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_user.parentcenter.contract2.ServiceParamsView;

import io.reactivex.functions.Consumer;

public class CommonParamsPresenter extends RetrofitModel<CommonService> {

    @Override
    protected Class<CommonService> createServiceClass() {
        return CommonService.class;
    }

    public void loadCommonParameters(final ServiceParamsView view) {
        // The request, its success consumer and its error consumer are wired together here. Before
        // subscribing, the loading flag is set on and the no-network dialog flag is set off.
        this.requestFactory.add(this.service.getCommonParameter(), new Consumer<Result<ServiceParamsBean>>() {
            @Override
            public void accept(Result<ServiceParamsBean> serviceParamsBeanResult) {
                // Returning early means onServiceParams is only ever called with a non-null bean.
                if (serviceParamsBeanResult.getData() == null) {
                    return;
                }
                view.onServiceParams(serviceParamsBeanResult.getData());
            }
        }).setShowLoading(true).setShowNoNetDialog(false).subscribe(new Consumer<NetError>() {
            @Override
            public void accept(NetError error) {
            }
        });
    }
}
