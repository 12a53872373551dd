/*
 * Profile record parsed from JSON, holding account identifiers, baby fields, progress values,
 * flags and two nested objects. Most fields are boxed and nullable. createEmptyUserInfo fills many
 * of them with -1 or "" placeholders, plus an empty list and an empty cancellation record, so a
 * fresh profile has no nulls there. getBabyMate works out a default companion name from babySex
 * and stores it, and getBabyMateIndex maps that name to a number, so reading the companion can
 * change the object. voiceEvaluationInterface is read through two accessors that accept null.
 */
package com.evdanix.module_library.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    @SerializedName("starkidId")
    private String starkidId;
    @SerializedName("token")
    private String token;
    @SerializedName("userId")
    private Integer userId;
    @SerializedName("babyName")
    private String babyName;
    @SerializedName("babyImg")
    private String babyImg;
    @SerializedName("babyBirthday")
    private String babyBirthday;
    @SerializedName("babySex")
    private String babySex;
    /**
     * The JSON key "junior" fills babyMate, so the wire key does not match the field name.
     */
    @SerializedName("junior")
    private String babyMate;
    @SerializedName("wxOpenid")
    private String wxOpenid;
    @SerializedName("qqOpenid")
    private String qqOpenid;
    @SerializedName("userType")
    private Integer userType;
    @SerializedName("babyId")
    private Integer babyId;
    @SerializedName("hasBabyInfo")
    private Integer hasBabyInfo;
    @SerializedName("currentLevel")
    private Integer currentLevel;
    @SerializedName("hasPassword")
    private Integer hasPassword;


    @SerializedName("isAdvertising")
    private Integer isAdvertising;
    /**
     * Like isAdvertising, these three have no setter. They are filled only by Gson matching the
     * field names, and createEmptyUserInfo leaves them null.
     */
    private Integer isAdvertisingNatural;
    private Integer isNewAdvertising;
    private Integer isNewAdvertisingNatural;
    //分销商资质
    @SerializedName("partnerQualification")
    private Integer partnerQualification;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("duiaOpenid")
    private String duiaOpenid;
    @SerializedName("maxUnitAndLevelDto")
    private List<MaxUnitAndLevelDtoBean> maxUnitAndLevelDtoBeans;
    @SerializedName("cancellationDto")
    private CancellationDtoBean cancellationDtoBean;

 @SerializedName("voiceEvaluationInterface")
    private Integer voiceEvaluationInterface;


    /**
     * Companion names that getBabyMate and getBabyMateIndex compare against. A stored babyMate
     * that matches none of the six gives index 0.
     */
    public static final String OWEN = "owen";
    public static final String TONY = "tony";
    public static final String CICI = "cici";
    public static final String KAKA = "kaka";
    public static final String ROOROO = "rooroo";
    public static final String DODO = "dodo";

    /**
     * babySex is a String, so these values are compared with equals. Only "1" picks the boy
     * default in getBabyMate, and SEX_GIRL is not checked there.
     */
    public static final String SEX_BOY = "1";
    public static final String SEX_GIRL = "0";

    /**
     * Fields not set here stay null: the advertising flags, partnerQualification, duiaOpenid and
     * voiceEvaluationInterface. Numeric placeholders are -1 and strings are "". The list and the
     * cancellation record are real empty instances, and the cancellation record's starNum is 0.
     */
    public static UserInfo createEmptyUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setToken("");
        userInfo.setStarkidId("");
        userInfo.setUserId(-1);
        userInfo.setBabyName("");
        userInfo.setBabyImg("");
        userInfo.setBabyBirthday("");
        userInfo.setBabySex("");
        userInfo.setBabyMate("");
        userInfo.setWxOpenid("");
        userInfo.setQqOpenid("");
        userInfo.setUserType(-1);
        userInfo.setBabyId(-1);
        userInfo.setHasBabyInfo(-1);
        userInfo.setCurrentLevel(-1);
        userInfo.setHasPassword(-1);
        userInfo.setMobile("");
        userInfo.setMaxUnitAndLevelDtoBean(new ArrayList<>());
        userInfo.setCancellationDtoBean(CancellationDtoBean.createEmptyCancellationDtoBean());
        return userInfo;
    }

    public String getStarkidId() {
        return starkidId;
    }

    public void setStarkidId(String starkidId) {
        this.starkidId = starkidId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getBabyMate() {
        // Null is turned into "" and written back, so after the first call the field is never
        // null.
        if (babyMate == null) {
            babyMate = "";
        }
        // Example: babySex "1" stores "tony", while babySex "0", "" or null stores "cici". The
        // default is written into the field, so a later setBabySex does not change it; only
        // setBabyMate or a new parse does.
        if (babyMate.length() == 0) {
            //给予默认值
            if (SEX_BOY.equals(babySex)) {
                babyMate = TONY;
            } else {
                babyMate = CICI;
            }
        }
        return babyMate;
    }

    /**
     * 获取陪学的下标
     *
     * @return 为0代表没有、1:tony、2:dodo、3:kaka、4:owen、5:cici、6:rooroo
     */
    public int getBabyMateIndex() {
        // getBabyMate never returns "", so an unset companion gives 1 or 5 here, not 0. Index 0
        // comes only from a non-empty name outside the six constants: "tony" gives 1, "pip" gives
        // 0. This call can also change babyMate through getBabyMate.
        String str = getBabyMate();
        switch (str) {
            default:
                return 0;
            case TONY:
                return 1;
            case DODO:
                return 2;
            case KAKA:
                return 3;
            case OWEN:
                return 4;
            case CICI:
                return 5;
            case ROOROO:
                return 6;
        }
    }

    public void setBabyMate(String babyMate) {
        this.babyMate = babyMate;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getBabyImg() {
        return babyImg;
    }

    public void setBabyImg(String babyImg) {
        this.babyImg = babyImg;
    }

    public String getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(String babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public String getBabySex() {
        return babySex;
    }

    public void setBabySex(String babySex) {
        this.babySex = babySex;
    }

    public String getWxOpenid() {
        return wxOpenid;
    }

    public void setWxOpenid(String wxOpenid) {
        this.wxOpenid = wxOpenid;
    }

    public String getQqOpenid() {
        return qqOpenid;
    }

    public void setQqOpenid(String qqOpenid) {
        this.qqOpenid = qqOpenid;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getBabyId() {
        return babyId;
    }

    public void setBabyId(Integer babyId) {
        this.babyId = babyId;
    }

    public Integer getHasBabyInfo() {
        return hasBabyInfo;
    }

    public void setHasBabyInfo(Integer hasBabyInfo) {
        this.hasBabyInfo = hasBabyInfo;
    }

    public Integer getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(Integer currentLevel) {
        this.currentLevel = currentLevel;
    }

    public Integer getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(Integer hasPassword) {
        this.hasPassword = hasPassword;
    }

    /**
     * Named like a boolean test but returns the raw, nullable Integer. Unboxing a null result into
     * an int throws.
     */
    public Integer isAdvertising() {
        return isAdvertising;
    }


    public Integer isAdvertisingNatural() {
        return isAdvertisingNatural;
    }

    public Integer getIsNewAdvertising() {
        return isNewAdvertising;
    }

    public Integer getIsNewAdvertisingNatural() {
        return isNewAdvertisingNatural;
    }

    public Integer getPartnerQualification() {
        return partnerQualification;
    }

    public void setPartnerQualification(Integer partnerQualification) {
        this.partnerQualification = partnerQualification;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns this so calls can be chained; every other setter here returns void.
     */
    public UserInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public String getDuiaOpenid() {
        return duiaOpenid;
    }

    public void setDuiaOpenid(String duiaOpenid) {
        this.duiaOpenid = duiaOpenid;
    }


    public List<MaxUnitAndLevelDtoBean> getMaxUnitAndLevelDtoBeans() {
        return maxUnitAndLevelDtoBeans;
    }

    /**
     * Takes the whole list despite the singular name. The list reference is stored as given, so
     * later changes to that list show through the getter.
     */
    public void setMaxUnitAndLevelDtoBean(List<MaxUnitAndLevelDtoBean> maxUnitAndLevelDtoBeans) {
        this.maxUnitAndLevelDtoBeans = maxUnitAndLevelDtoBeans;
    }

    public CancellationDtoBean getCancellationDtoBean() {
        return cancellationDtoBean;
    }

    public void setCancellationDtoBean(CancellationDtoBean cancellationDtoBean) {
        this.cancellationDtoBean = cancellationDtoBean;
    }

    /**
     * Null reads as 0, so callers get a primitive without a null check.
     */
    public int getVoiceEvaluationInterface() {
        return voiceEvaluationInterface==null?0:voiceEvaluationInterface;
    }

    /**
     * True when the value is absent or 0 and false for any other value, such as 1. It agrees with
     * getVoiceEvaluationInterface() == 0.
     */
    public boolean speechUsage() {
        return voiceEvaluationInterface==null||voiceEvaluationInterface == 0;
    }

    /**
     * Takes a primitive, so once this setter is called the field is no longer null.
     */
    public void setVoiceEvaluationInterface(int voiceEvaluationInterface) {
        this.voiceEvaluationInterface = voiceEvaluationInterface;
    }
}
