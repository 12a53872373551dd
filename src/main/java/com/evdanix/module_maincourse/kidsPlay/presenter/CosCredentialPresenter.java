/*
 * Requests storage upload credentials for a dubbing id through PlayApi and hands them to an
 * UploadView. On success the credential data goes to onUploadCredential. On a network error
 * onUploadStart is called instead, and the loading indicator is shown for the request.
 */
package com.evdanix.module_maincourse.kidsPlay.presenter;

import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_maincourse.kidsPlay.api.PlayApi;
import com.evdanix.module_maincourse.kidsPlay.view.activity.play.UploadView;

import io.reactivex.functions.Consumer;

public class CosCredentialPresenter extends RetrofitModel<PlayApi> {

    public void loadCosCredential(int dubbingId, UploadView view) {
        requestFactory
                .add(service.getCosCredentials(dubbingId), (Consumer<Result<COSCredentialBean>>) result -> view.onUploadCredential(result.getData()))
                .setShowLoading(true)
                .subscribe((Consumer<NetError>) error -> view.onUploadStart());
    }

    @Override
    protected Class<PlayApi> createServiceClass() {
        return PlayApi.class;
    }
}
