package com.evdanix.starkid.view.callback;

import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.JsOperationBean;
import com.evdanix.starkid.net.Bean.PartnerShareQRCode;

/**
 * The partner page: PartnerQrPresenter reports its requests here, PartnerPlanWebView its page
 * state and the codes the page posts.
 */
public interface PartnerShareView {

    void showQrCode(PartnerShareQRCode qrCode);

    void showUploadResult(ImageUpLoadResult result);

    void showUploadError();

    void onLoadingStarted();

    void onLoadingFinished(boolean withError);

    void onLoadingError();

    void onJsCode90();

    void onJsCode20(JsOperationBean bean);

    void onJsCode30();

    void onJsCode91();

    void onJsCode92();
}
