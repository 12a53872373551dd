/*
 * Keeps the server's configuration in one static ServiceParamsBean and mirrors it into the
 * "sp_config_data" preference store. setParams replaces the bean and saves it through toSp, which
 * first compares the stored QR code and share image URLs with the new ones and writes false to
 * their update flags when they differ. getParams rebuilds the bean from the store through fromSp
 * after clear or in a fresh process. getParamInBackground only fetches from the server while no
 * version code is stored, and joinUrl and joinWebUrl prefix paths with the saved service
 * addresses.
 */
package com.evdanix.module_library.application;

import android.util.Log;

import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.bean.ShareInfo;
import com.evdanix.module_library.bean.ViewConfigBean;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ServiceParams {

    private static final String TAG = "ServiceParams";

    /**
     * Null means nothing is loaded. getParams fills it from the store, and setParams fills it from
     * the server.
     */
    private static ServiceParamsBean serviceParamsBean;

    /**
     * These defaults are used by fromSp only when the store holds no value under the matching key,
     * for example before the first successful fetch.
     */
    private static String Default_PASSWORD_REG = "^(?![^a-zA-Z]+$)(?!\\D+$).{8,20}$";
    private static String Default_MOBILE_REG = "^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$";
    private static String Default_FILE_SERVICE_URL = "http://files.test.example/app/manage/";

    /**
     * The bean, its six share objects and its view config must all be non-null, because toSp
     * dereferences them all and would throw NullPointerException.
     */
    public static void setParams(ServiceParamsBean serviceParamsBean) {
        ServiceParams.serviceParamsBean = serviceParamsBean;
        toSp();
    }

    /**
     * Only the in-memory copy is dropped. The stored values stay, so the next getParams reloads
     * them and does not start empty.
     */
    public static void clear() {
        serviceParamsBean = null;
    }

    /**
     * After a reload, the same instance is returned until setParams or clear replaces it.
     */
    public static ServiceParamsBean getParams() {
        if (serviceParamsBean == null) {
            serviceParamsBean = new ServiceParamsBean();
            fromSp();
        }
        return serviceParamsBean;
    }

    /**
     * The old values must be read before the chained put below overwrites the same keys; otherwise
     * every comparison would see the new URL and no flag would be reset.
     */
    private static void toSp() {

        String oldQRCodeURL = PreferenceStoreCache.get("sp_config_data").getString("QRCodeURL", "");
        String newQRCodeURL = serviceParamsBean.getQRCodeURL();
        // The stored value defaults to "", so it is never null. A null new URL also counts as
        // changed, since "".equals(null) is false.
        boolean isNew = !oldQRCodeURL.equals(newQRCodeURL);
        if (isNew) {
            // This is written and applied at once, before the new URL is stored by the batch
            // below.
            PreferenceStoreCache.get("sp_config_data").put("updatedShareQrcode", false).apply();
        }
        Log.i(TAG, "oldQrUrl: " + oldQRCodeURL);
        Log.i(TAG, "newQrCodeURL: " + newQRCodeURL);
        Log.i(TAG, "shareQrCodeIsNew: " + isNew);


        // These share objects supply both the image URLs compared here and the titles and
        // subtitles saved later.
        ShareInfo appShareInfo       = serviceParamsBean.getAppShareDto();
        ShareInfo singSongShareInfo = serviceParamsBean.getSingSongShareDto();
        ShareInfo oralShareInfo    = serviceParamsBean.getOralShareDto();
        ShareInfo clockShareInfo   = serviceParamsBean.getClockShareDto();
        ShareInfo cartoonbooksShareInfo = serviceParamsBean.getCartoonbooksShareDto();
        ShareInfo wordCardShareInfo = serviceParamsBean.getWordCardShareDto();

        // The keys read here are the same ones the batch below overwrites, so each comparison is
        // against the previous setParams call.
        String oldAppShareImgUrl    = PreferenceStoreCache.get("sp_config_data").getString("appShareBgImgUrl","");
        String oldSingSongImgUrl = PreferenceStoreCache.get("sp_config_data").getString("singSongShareBgImgUrl","");
        String oldOralImgUrl = PreferenceStoreCache.get("sp_config_data").getString("kidsSpeakShareBgImgUrl","");
        String oldCartoonbooksImgUrl = PreferenceStoreCache.get("sp_config_data").getString("picture_book_share_bg_img_url","");
        String oldWordCardShareImgUrl = PreferenceStoreCache.get("sp_config_data").getString("word_card_share_bg_img_url","");
        String oldWordCardShareDoubleImgUrl = PreferenceStoreCache.get("sp_config_data").getString("word_card_share_bg_double_img_url","");

        String newAppShareImgUrl = appShareInfo.getImg();
        String newSingSongImgUrl = singSongShareInfo.getImg();
        String newOralImgUrl = oralShareInfo.getImg();
        String newClockImgUrl = clockShareInfo.getImg();
        String newCartoonbooksImgUrl = cartoonbooksShareInfo.getImg();
        String newWordCardShareImgUrl  = wordCardShareInfo.getImg();
        String newWordCardShareImgDoubleUrl = wordCardShareInfo.getDoubleImg();

        // Each changed image URL writes false to a flag. The picture-book URL and both word-card
        // URLs write the same key as the app share image, so a change in any of these four clears
        // that one flag.
        if (!oldAppShareImgUrl.equals(newAppShareImgUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_APP_SHARE_BG_IMG_URL",false).apply();
        }

        if (!oldSingSongImgUrl.equals(newSingSongImgUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_SING_SONG_SHARE_BG_IMG",false).apply();
        }

        if (!oldOralImgUrl.equals(newOralImgUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_KIDS_SPEAK_SHARE_BG_IMG_URL",false).apply();
        }

        if (!oldCartoonbooksImgUrl.equals(newCartoonbooksImgUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_APP_SHARE_BG_IMG_URL",false).apply();
        }

        if (!oldWordCardShareImgUrl.equals(newWordCardShareImgUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_APP_SHARE_BG_IMG_URL",false).apply();
        }

        if (!oldWordCardShareDoubleImgUrl.equals(newWordCardShareImgDoubleUrl)){
            PreferenceStoreCache.get("sp_config_data").put("UPDATED_APP_SHARE_BG_IMG_URL",false).apply();
        }

        // All new values go out in one chained write, including the image URLs just compared, so
        // the next toSp compares against them. getViewConfig() is called three times and must not
        // be null.
        PreferenceStoreCache.get("sp_config_data")
                // 密码正则
                .put("passwordReg", serviceParamsBean.getPasswordReg())
                // 手机号正则
                .put("mobileReg", serviceParamsBean.getMobileReg())
                // 服务地址前缀
                .put("fileServiceUrl", serviceParamsBean.getFileServiceUrl())
                // 小程序ID
                .put("miniProgramId", serviceParamsBean.getMiniProgramId())
                // 小程序 路径
                .put("miniProgramPath", serviceParamsBean.getMiniProgramPath())
                // 安卓最新版下载地址
                .put("androidApkUrl", serviceParamsBean.getAndroidApkUrl())
                // 安卓版本code
                .put("androidVersionCode", serviceParamsBean.getAndroidVersionCode())
                // 安卓版本名
                .put("androidVersion", serviceParamsBean.getAndroidVersion())
                // 安卓更新状态
                .put("androidVersionIsUpdate", serviceParamsBean.getAndroidVersionIsUpdate())
                //安卓版本更新内容
                .put("androidVersionContent", serviceParamsBean.getAndroidVersionContent())
                //web服务
                .put("webServiceUrl", serviceParamsBean.getWebServiceUrl())
                //伙伴服务
                .put("viewConfigPartner", serviceParamsBean.getViewConfig().getPartner())
                //等级证书
                .put("viewConfigLevelCertificate", serviceParamsBean.getViewConfig().getLevelCertificate())
                //扫一扫
                .put("viewConfigAppScan", serviceParamsBean.getViewConfig().getAppScan())
                .put("QRCodeURL", newQRCodeURL)
                .put("duiaLogin",serviceParamsBean.getDuiaLogin())
                .put("happyNationalDay",serviceParamsBean.getHappyNationalDay())
                .put("isOpenButton",serviceParamsBean.getIsOpenButton())

                .put("singSongShareTitle",singSongShareInfo.getTitle())
                .put("singSongShareContent",singSongShareInfo.getSubtitle())

                .put("pictureBookShareTitle",cartoonbooksShareInfo.getTitle())
                .put("pictureBookShareContent",cartoonbooksShareInfo.getSubtitle())
                .put("picture_book_share_bg_img_url",cartoonbooksShareInfo.getImg())

                .put("wordCardShareTitle",wordCardShareInfo.getTitle())
                .put("wordCardShareContent",wordCardShareInfo.getSubtitle())
                .put("word_card_share_bg_img_url",wordCardShareInfo.getImg())
                .put("word_card_share_bg_double_img_url",wordCardShareInfo.getDoubleImg())

                .put("UPDATED_EXPERIENCE_COURSE_SHARE_IMG_URL", serviceParamsBean.getExperienceShareImage())

                .put("appShareBgImgUrl",newAppShareImgUrl)
                .put("singSongShareBgImgUrl",newSingSongImgUrl)
                .put("kidsSpeakShareBgImgUrl",newOralImgUrl)
                .put("timeClockShareBgImgUrl",newClockImgUrl)
                .apply();
    }

    /**
     * Each key is read back with a default matching the state before any fetch: "" for most
     * strings, -1 for the version code and update state, and 0 for the int switches. The two
     * patterns and the file service URL fall back to the class defaults. Share titles, subtitles
     * and images are saved by toSp but not restored here, so those fields stay as the fresh bean
     * has them.
     */
    private static void fromSp() {
        // 密码正则
        serviceParamsBean.setPasswordReg(
                PreferenceStoreCache.get("sp_config_data").getString("passwordReg", Default_PASSWORD_REG)
        );
        // 手机号正则
        serviceParamsBean.setMobileReg(
                PreferenceStoreCache.get("sp_config_data").getString("mobileReg", Default_MOBILE_REG)
        );
        // 服务地址前缀
        serviceParamsBean.setFileServiceUrl(
                PreferenceStoreCache.get("sp_config_data").getString("fileServiceUrl", Default_FILE_SERVICE_URL)
        );
        // 小程序ID
        serviceParamsBean.setMiniProgramId(
                PreferenceStoreCache.get("sp_config_data").getString("miniProgramId", "")
        );
        // 小程序 路径
        serviceParamsBean.setMiniProgramPath(
                PreferenceStoreCache.get("sp_config_data").getString("miniProgramPath", "")
        );
        // 安卓最新版下载地址
        serviceParamsBean.setAndroidApkUrl(
                PreferenceStoreCache.get("sp_config_data").getString("androidApkUrl", "")
        );
        // 安卓版本code
        serviceParamsBean.setAndroidVersionCode(
                PreferenceStoreCache.get("sp_config_data").getInt("androidVersionCode", -1)
        );
        // 安卓版本名
        serviceParamsBean.setAndroidVersion(
                PreferenceStoreCache.get("sp_config_data").getString("androidVersion", "")
        );
        // 安卓更新状态
        serviceParamsBean.setAndroidVersionIsUpdate(
                PreferenceStoreCache.get("sp_config_data").getInt("androidVersionIsUpdate", -1)
        );

        //安卓版本更新内容
        serviceParamsBean.setAndroidVersionContent(
                PreferenceStoreCache.get("sp_config_data").getString("androidVersionContent", "")
        );
        //web服务地址
        serviceParamsBean.setWebServiceUrl(
                PreferenceStoreCache.get("sp_config_data").getString("webServiceUrl", "")
        );
        //二维码URL
        serviceParamsBean.setQRCodeURL(
                PreferenceStoreCache.get("sp_config_data").getString("QRCodeURL", "")
        );
        // The three int switches default to 0 when they were never stored.
        serviceParamsBean.setDuiaLogin(
                PreferenceStoreCache.get("sp_config_data").getInt("duiaLogin",0)
        );
        serviceParamsBean.setHappyNationalDay(
                PreferenceStoreCache.get("sp_config_data").getInt("happyNationalDay",0)
        );
        serviceParamsBean.setIsOpenButton(
                PreferenceStoreCache.get("sp_config_data").getInt("isOpenButton",0)
        );
        //伙伴、证书、扫一扫
        serviceParamsBean.setViewConfig(ViewConfigBean.build(
                //伙伴服务
                PreferenceStoreCache.get("sp_config_data").getString("viewConfigPartner",""),
                //等级证书
                PreferenceStoreCache.get("sp_config_data").getString("viewConfigLevelCertificate",""),
                //扫一扫
                PreferenceStoreCache.get("sp_config_data").getInt("viewConfigAppScan",0)));

        // Despite its flag-like name, this key holds the experience course share image URL that
        // toSp stores, not a boolean.
        serviceParamsBean.setExperienceShareImage(
                PreferenceStoreCache.get("sp_config_data").getString("UPDATED_EXPERIENCE_COURSE_SHARE_IMG_URL", "")
        );

    }


    /**
     * Plain concatenation: a base of "x/" and a path of "a.png" give "x/a.png". No slash is added
     * or removed, so the separator must come from one side.
     */
    public static String joinUrl(String path) {
        String completeUrl = getParams().getFileServiceUrl() + path;
        LogUtil.logInfo("ServiceParams", "completeUrl: " + completeUrl);
        return completeUrl;
    }

    /**
     * The same plain concatenation with the web service URL. When nothing has been stored, the
     * base is "" and the path comes back unchanged.
     */
    public static String joinWebUrl(String path){
        return getParams().getWebServiceUrl()+path;
    }

    /**
     * Requests only while the store has no androidVersionCode, which reads as -1, so once a result
     * has been saved later calls make no request. The call runs on the io scheduler and its result
     * is handled on the main thread. An error is only logged, which leaves the store as it was, so
     * the next call tries again.
     */
    public static void getParamInBackground() {
        if (PreferenceStoreCache.get("sp_config_data").getInt("androidVersionCode", -1) == -1) {
            Log.i(TAG,"request service param");
            RetrofitHelper.getInstance(ApplicationProxy.getAppInstance())
                    .create(CommonService.class)
                    .getCommonParameter()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The response's data is passed on as is, so a null or partly filled
                        // result fails inside toSp.
                        ServiceParams.setParams(result.getData());
                    }, throwable -> Log.e(TAG, "get get param in background"));
        }
    }
}
