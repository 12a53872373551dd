/*
 * Model that runs two requests through the inherited request factory and hands each response's
 * data to a loader the caller supplies. init must run before either request. It builds a second
 * service proxy for the common-parameters call, while user info goes through the inherited
 * service. Both requests hide the loading indicator and the no-network dialog.
 */
package com.evdanix.starkid.model;

import android.content.Context;

import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.starkid.net.api.StarKidApi;

public class CommonServicePresenter extends RetrofitModel<StarKidApi> {

    private CommonService commonService;

    @Override
    public void init(Context context) {
        super.init(context);
        // This uses the requestFactory that super.init prepares, so the super call has to come
        // first.
        commonService = requestFactory.create(CommonService.class);
    }

    @Override
    protected Class<StarKidApi> createServiceClass() {
        return StarKidApi.class;
    }

    public void getCommonParameters(DataLoader<ServiceParamsBean> dataLoader) {
        // No error callback is passed, so the loader is only called when the request succeeds.
        requestFactory.add(commonService.getCommonParameter(), result -> {
            deliverCommonParameters(dataLoader, result);
        }).setShowLoading(false).setShowNoNetDialog(false).subscribe();
    }

    private static void deliverCommonParameters(DataLoader dataLoader, Result<ServiceParamsBean> result) {
        dataLoader.loadData(result.getData());
    }

    /**
     * Errors go to the second loader as the NetError. On success the first loader gets the
     * result's data.
     */
    public void getUserInfo(String callerName, DataLoader<UserInfo> dataLoaderUserInfo, DataLoader<NetError> dataLoaderError) {
        requestFactory.add(service.getUserInfo(), result -> {
            deliverUserInfo(dataLoaderUserInfo, result);
        }).setShowLoading(false).setShowNoNetDialog(false).subscribe(dataLoaderError::loadData);
    }

    private static void deliverUserInfo(DataLoader dataLoader, Result<UserInfo> result) {
        dataLoader.loadData(result.getData());
    }
}
