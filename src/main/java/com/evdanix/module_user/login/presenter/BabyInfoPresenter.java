/*
 * Handles avatar upload and baby profile updates through the LoginApi service of RetrofitModel.
 * uploadImage chains two requests: the file upload, then a call that stores the uploaded file's
 * relative path. It keeps the upload result in a field so the final view callback can report it.
 * updateBabyInfo sends the profile, then either merges it into the stored UserInfo through
 * saveBabyInfo or hands it to the view, as the encrypt flag decides. Failures of the upload chain
 * reach the view, and failures of the profile update are dropped.
 */
package com.evdanix.module_user.login.presenter;

import android.text.TextUtils;

import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_user.login.view.contract.BabyInfoView;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import okhttp3.MultipartBody;

public class BabyInfoPresenter extends RetrofitModel<LoginApi> {

    /**
     * Upload result from the latest requestImagePath call; deliverImage reads it, so it only has
     * meaning after the first step of uploadImage has succeeded.
     */
    private ImageUpLoadResult imageResult;

    public void uploadImage(MultipartBody.Part multipartBody, String path, String url, BabyInfoView babyInfoView) {
        // An error in either the upload or the follow-up path update ends the chain and goes to
        // deliverError; url is not sent anywhere and is passed back to the view unchanged.
        requestFactory.add(service.uploadImage(multipartBody, path).flatMap((Function<? super Result<ImageUpLoadResult>, ? extends ObservableSource<? extends Result<UserInfo>>>) result -> requestImagePath(result)), (Consumer<Result<UserInfo>>) result -> deliverImage(babyInfoView, url, result)).subscribe((Consumer<NetError>) error -> deliverError(babyInfoView, error));

    }

    private ObservableSource requestImagePath(Result<ImageUpLoadResult> result) {
        this.imageResult = result.getData();
        return service.updateBabyImage(result.getData().getRelativePath());
    }

    private void deliverImage(BabyInfoView babyInfoView, String url, Result<UserInfo> result) {
        // Reports the stored upload result, not the UserInfo returned by the second request.
        babyInfoView.onAvatarUploaded(url, imageResult);
    }


    private static void deliverError(BabyInfoView babyInfoView, NetError error) {
        babyInfoView.onAvatarUploadFailed();
    }

    public void updateBabyInfo(String babyName, String date, String babySex, Integer babyIdentity, String imagePath, boolean encrypt, BabyInfoView babyInfoView) {
        // The same encrypt flag marks the request as background and later picks the branch in
        // applyBabyInfo; request errors are ignored.
        requestFactory.add(service.updateBabyInfo(babyName, date, babySex, babyIdentity, imagePath), (Consumer<Result<Void>>) result -> applyBabyInfo(encrypt, babyName, date, babySex, babyIdentity, imagePath, babyInfoView, result)).setRequestInBackground(encrypt).subscribe((Consumer<NetError>) BabyInfoPresenter::ignoreError);
    }

    private void applyBabyInfo(boolean encrypt, String babyName, String date, String babySex, Integer babyIdentity, String imagePath, BabyInfoView babyInfoView, Result<Void> result) {
        // 后台请求时只更新本地用户信息，否则交给界面处理
        if (encrypt) {
            saveBabyInfo(babyName, date, babySex, babyIdentity, imagePath);
        } else {
            babyInfoView.onBabyInfoSaved(babyName, date, babySex, babyIdentity, imagePath);
        }
    }

    private static void ignoreError(NetError error) {
    }


    @Override
    protected Class<LoginApi> createServiceClass() {
        return LoginApi.class;
    }

    /**
     * Merges into the stored UserInfo only the arguments that are non-empty (non-null for
     * babyIdentity), so an empty name keeps the old name; imagePath is always written, even when
     * null or empty, and the updated object is then posted on UserInfoBus.
     */
    public void saveBabyInfo(String babyName, String date, String babySex, Integer babyIdentity, String imagePath) {
        UserInfo userInfo = UserInfoStore.getUserInfo();
        if (!TextUtils.isEmpty(babyName)) {
            userInfo.setBabyName(babyName);
        }
        if (!TextUtils.isEmpty(date)) {
            userInfo.setBabyBirthday(date);
        }
        if (!TextUtils.isEmpty(babySex)) {
            userInfo.setBabySex(babySex);
        }
        if (babyIdentity != null) {
            userInfo.setBabyId(babyIdentity);
        }
        userInfo.setBabyMate(imagePath);
        UserInfoBus.getInstance().post(userInfo);
    }
}
