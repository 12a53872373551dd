/*
 * Mutable holder for a set of service parameters: int flags, URL and pattern strings, a
 * ViewConfigBean and seven ShareInfo records, each reached through a plain getter and setter. No
 * field carries a @SerializedName annotation, so a Gson mapping of this class matches JSON keys to
 * the Java field names exactly. No constructor or factory fills defaults. Until set, the int
 * fields read as 0, and every String, the view config and the share records read as null. Only
 * isOpenButton() does more than pass a stored value through.
 */
package com.evdanix.module_library.bean;

public class ServiceParamsBean {

    /**
     * Primitive flags. A missing JSON key or a field never set reads as 0, which looks the same as
     * an explicit 0 from the server.
     */
    private int androidVersionIsUpdate;
    private int androidVersionCode;
    private int duiaLogin;
    private int happyNationalDay;
    private int isOpenButton;
    /**
     * Unlike the int flags, these have no non-null default. Each reads as null until it is set or
     * parsed, and no getter substitutes an empty string.
     */
    private String miniProgramId;
    private String miniProgramPath;
    private String androidApkUrl;
    private String mobileReg;
    private String passwordReg;
    private String androidVersion;
    private String androidVersionContent;
    private String fileServiceUrl;
    private String webServiceUrl;
    private String experienceShareImage;
    /**
     * The field is named qrCodeURL, while its accessors are getQRCodeURL and setQRCodeURL. Gson
     * maps by field, so the JSON key must be "qrCodeURL".
     */
    private String qrCodeURL;
    /**
     * The nested objects stay null when absent, and no getter creates an empty ViewConfigBean or
     * ShareInfo in their place. Callers that dereference them need their own null check.
     */
    private ViewConfigBean viewConfig;
    /**
     * Seven records share one type and each has its own getter and setter pair. None falls back to
     * another when it is null.
     */
    private ShareInfo appShareDto;
    private ShareInfo oralShareDto;
    private ShareInfo productShareDto;
    private ShareInfo clockShareDto;
    private ShareInfo singSongShareDto;
    private ShareInfo cartoonbooksShareDto;
    private ShareInfo wordCardShareDto;

    public String getAndroidApkUrl() {
        return androidApkUrl;
    }

    public void setAndroidApkUrl(String androidApkUrl) {
        this.androidApkUrl = androidApkUrl;
    }

    public String getPasswordReg() {
        return passwordReg;
    }

    public void setPasswordReg(String passwordReg) {
        this.passwordReg = passwordReg;
    }

    public int getAndroidVersionCode() {
        return androidVersionCode;
    }

    public void setAndroidVersionCode(int androidVersionCode) {
        this.androidVersionCode = androidVersionCode;
    }

    public String getMobileReg() {
        return mobileReg;
    }

    public void setMobileReg(String mobileReg) {
        this.mobileReg = mobileReg;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public int getAndroidVersionIsUpdate() {
        return androidVersionIsUpdate;
    }

    public void setAndroidVersionIsUpdate(int androidVersionIsUpdate) {
        this.androidVersionIsUpdate = androidVersionIsUpdate;
    }

    public String getFileServiceUrl() {
        return fileServiceUrl;
    }

    public void setFileServiceUrl(String fileServiceUrl) {
        this.fileServiceUrl = fileServiceUrl;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public String getAndroidVersionContent() {
        return androidVersionContent;
    }

    public void setAndroidVersionContent(String androidVersionContent) {
        this.androidVersionContent = androidVersionContent;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }

    public void setWebServiceUrl(String webServiceUrl) {
        this.webServiceUrl = webServiceUrl;
    }

    public String getExperienceShareImage() {
        return experienceShareImage;
    }

    public void setExperienceShareImage(String experienceShareImage) {
        this.experienceShareImage = experienceShareImage;
    }

    public String getQRCodeURL() {
        return qrCodeURL;
    }

    public void setQRCodeURL(String qrCodeURL) {
        this.qrCodeURL = qrCodeURL;
    }

    public int getDuiaLogin() {
        return duiaLogin;
    }

    public void setDuiaLogin(int duiaLogin) {
        this.duiaLogin = duiaLogin;
    }

    public int getHappyNationalDay() {
        return happyNationalDay;
    }

    public void setHappyNationalDay(int happyNationalDay) {
        this.happyNationalDay = happyNationalDay;
    }

    /**
     * Derived from the int flag: true only for exactly 1, so 0, 2 or -1 all give false. The
     * Boolean is boxed from a primitive comparison, so it is never null.
     */
    public Boolean isOpenButton() {
        return isOpenButton == 1;
    }

    /**
     * Raw value behind isOpenButton(), for callers that must tell apart values other than 1.
     */
    public int getIsOpenButton() {
        return isOpenButton;
    }

    public void setIsOpenButton(int isOpenButton) {
        this.isOpenButton = isOpenButton;
    }

    public ViewConfigBean getViewConfig() {
        return viewConfig;
    }

    public void setViewConfig(ViewConfigBean viewConfig) {
        this.viewConfig = viewConfig;
    }

    public ShareInfo getAppShareDto() {
        return appShareDto;
    }

    public void setAppShareDto(ShareInfo appShareDto) {
        this.appShareDto = appShareDto;
    }

    public ShareInfo getOralShareDto() {
        return oralShareDto;
    }

    public void setOralShareDto(ShareInfo oralShareDto) {
        this.oralShareDto = oralShareDto;
    }

    public ShareInfo getProductShareDto() {
        return productShareDto;
    }

    public void setProductShareDto(ShareInfo productShareDto) {
        this.productShareDto = productShareDto;
    }

    public ShareInfo getClockShareDto() {
        return clockShareDto;
    }

    public void setClockShareDto(ShareInfo clockShareDto) {
        this.clockShareDto = clockShareDto;
    }

    public ShareInfo getSingSongShareDto() {
        return singSongShareDto;
    }

    public void setSingSongShareDto(ShareInfo singSongShareDto) {
        this.singSongShareDto = singSongShareDto;
    }

    public ShareInfo getCartoonbooksShareDto() {
        return cartoonbooksShareDto;
    }

    public void setCartoonbooksShareDto(ShareInfo cartoonbooksShareDto) {
        this.cartoonbooksShareDto = cartoonbooksShareDto;
    }

    public ShareInfo getWordCardShareDto() {
        return wordCardShareDto;
    }

    public void setWordCardShareDto(ShareInfo wordCardShareDto) {
        this.wordCardShareDto = wordCardShareDto;
    }
}
