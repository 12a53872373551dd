/*
 * Model for the partner-share screen: it uploads an image and fetches a share QR code, and reports
 * both outcomes to the screen. init casts the context it gets to the screen's callback interface,
 * so it must get such a context and must run before either request. A failed upload calls a
 * separate error method. A failed QR request is logged and reported as a null code, so the screen
 * must accept null.
 */
package com.evdanix.starkid.model;

import android.content.Context;
import android.util.Log;

import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.starkid.net.Bean.PartnerShareQRCode;
import com.evdanix.starkid.net.api.StarKidApi;
import com.evdanix.starkid.view.callback.PartnerShareView;

import okhttp3.MultipartBody;

public class PartnerQrPresenter extends RetrofitModel<StarKidApi> {

    private PartnerShareView view;

    @Override
    protected Class<StarKidApi> createServiceClass() {
        return StarKidApi.class;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // This throws ClassCastException if the context does not implement PartnerShareView.
        view = (PartnerShareView) context;
    }

    public void uploadImage(MultipartBody.Part img, String type, String mime) {
        requestFactory.add(service.uploadImage(img, type), result -> {
            onUploadResult(result);
        }).subscribe(throwable -> {
            onUploadError(throwable);
        });
    }

    private void onUploadResult(Result<ImageUpLoadResult> result) {
        view.showUploadResult(result.getData());
    }

    private void onUploadError(NetError error) {
        view.showUploadError();
    }

    public void getShareQRCode() {
        // The loading indicator is shown while the QR code is fetched.
        requestFactory.add(service.getPartnerShareQRCode(), result -> onQrCodeResult(result))
                .setShowLoading(true).subscribe(error -> onQrCodeError(error));
    }

    private void onQrCodeResult(Result<PartnerShareQRCode> result) {
        view.showQrCode(result.getData());
    }

    private void onQrCodeError(NetError error) {
        Log.i("getShareQRCode", "getShareQRCode: Error");
        // A null code is the screen's only sign that the request failed.
        view.showQrCode(null);
    }
}
