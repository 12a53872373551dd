/*
 * Persists the user's profile as one Gson JSON string and the login token as a separate string,
 * both in the "share_user_data" preference store. Each getter calls getUserInfo, which reads and
 * parses the stored JSON again, and the null-guarded getters do so twice per call. An empty store
 * or JSON that parses to null yields UserInfo.createEmptyUserInfo(), not null. Login state depends
 * only on whether a token is stored, and tokenTransformer stores the token before the chained
 * user-info request is subscribed.
 */
package com.evdanix.module_library.utils;

import android.text.TextUtils;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.google.gson.Gson;

import io.reactivex.functions.Function;

public class UserInfoStore {

    private static Gson gson = new Gson();

    public static UserInfo getUserInfo() {
        // An absent key reads as "", which takes the empty-profile branch instead of being parsed.
        String json = PreferenceStoreCache.get("share_user_data").getString("user_info", "");
        if (TextUtils.isEmpty(json)) {
            return UserInfo.createEmptyUserInfo();
        }
        // Gson returns null for the text "null", which is handled below; malformed JSON throws
        // JsonSyntaxException, which propagates to the caller.
        UserInfo userInfo = gson.fromJson(json, UserInfo.class);

        return userInfo == null ? UserInfo.createEmptyUserInfo() : userInfo;
    }

    public static void saveUserInfo(UserInfo userInfo) {
        // Serialized with the same Gson instance that getUserInfo parses with, so the stored form
        // round-trips.
        PreferenceStoreCache.get("share_user_data")
                .put("user_info", (Object) gson.toJson(userInfo))
                .apply();
    }

    public static void saveToken(String token) {
        PreferenceStoreCache.get("share_user_data")
                .put("token", (Object) token)
                .apply();
    }

    public static String getToken() {
        // Gives "" when no token is stored, which isLoggedIn treats as logged out.
        return PreferenceStoreCache.get("share_user_data").getString("token", "");
    }

    /**
     * These getters replace null with "" for strings and with -1 for ids and flags.
     */
    public static String getStarkidId() {
        return getUserInfo().getStarkidId() == null ? "" : getUserInfo().getStarkidId();
    }

    public static Integer getUserId() {
        return getUserInfo().getUserId() == null ? -1 : getUserInfo().getUserId();
    }

    public static String getBabyName() {
        return getUserInfo().getBabyName() == null ? "" : getUserInfo().getBabyName();
    }

    public static String getBabyImg() {
        return getUserInfo().getBabyImg() == null ? "" : getUserInfo().getBabyImg();
    }

    public static String getBabyBirthday() {
        return getUserInfo().getBabyBirthday() == null ? "" : getUserInfo().getBabyBirthday();
    }

    public static String getWxOpenid() {
        return getUserInfo().getWxOpenid() == null ? "" : getUserInfo().getWxOpenid();
    }

    public static String getDuiaOpenid() {
        return getUserInfo().getDuiaOpenid() == null ? "" : getUserInfo().getDuiaOpenid();
    }

    public static Integer getBabyId() {
        return getUserInfo().getBabyId() == null ? -1 : getUserInfo().getBabyId();
    }

    public static Integer getHasBabyInfo() {
        return getUserInfo().getHasBabyInfo() == null ? -1 : getUserInfo().getHasBabyInfo();
    }

    public static Integer getHasPassword() {
        return getUserInfo().getHasPassword() == null ? -1 : getUserInfo().getHasPassword();
    }

    /**
     * True only when the stored flag is exactly 0; null or any other number gives false, and the
     * other advertising checks below follow the same rule.
     */
    public static boolean isAdvertising2() {
        Integer isAdvertising = getUserInfo().isAdvertising();
        return isAdvertising != null && isAdvertising == 0;
    }

    public static boolean isAdvertisingNatural2() {
        Integer isAdvertisingNatural = getUserInfo().isAdvertisingNatural();
        return isAdvertisingNatural != null && isAdvertisingNatural == 0;
    }

    public static boolean isNewAdvertising() {
        return isNewAdvertisingNatural() || isNewAdvertisingNaturalAlt();
    }

    public static boolean isNewAdvertisingNatural() {
        Integer isAdvertisingNatural = getUserInfo().getIsNewAdvertisingNatural();
        return isAdvertisingNatural != null && isAdvertisingNatural == 0;
    }

    public static boolean isNewAdvertisingNaturalAlt() {
        Integer isAdvertisingNatural = getUserInfo().getIsNewAdvertisingNatural();
        return isAdvertisingNatural != null && isAdvertisingNatural == 0;
    }

    /**
     * Opposite polarity to the advertising flags: true only for the value 1.
     */
    public static boolean hasPartnerQualification() {
        Integer partnerQualification = getUserInfo().getPartnerQualification();
        return partnerQualification != null && partnerQualification == 1;
    }

    public static String getMobile() {
        return getUserInfo().getMobile() == null ? "" : getUserInfo().getMobile();
    }

    /**
     * Missing cancellation amounts default to 0, unlike the -1 used for ids and flags.
     */
    public static Integer getCancellationPreAmount() {
        return getUserInfo().getCancellationDtoBean().getPreAmount() == null ? 0 : getUserInfo().getCancellationDtoBean().getPreAmount();
    }

    public static Integer getCancellationStarCoin() {
        return getUserInfo().getCancellationDtoBean().getStarCoin() == null ? 0 : getUserInfo().getCancellationDtoBean().getStarCoin();
    }

    public static int getCancellationStarNum() {
        return getUserInfo().getCancellationDtoBean().getStarNum();
    }

    public static Integer getCancellationTotalAmount() {
        return getUserInfo().getCancellationDtoBean().getTotalMount() == null ? 0 : getUserInfo().getCancellationDtoBean().getTotalMount();
    }

    public static Integer getCancellationWithdrawAmount() {
        return getUserInfo().getCancellationDtoBean().getWithdrawAmount() == null ? 0 : getUserInfo().getCancellationDtoBean().getWithdrawAmount();
    }

    /**
     * Computed from the stored birthday through TimeUtils.parseDate and yearsSince; with no
     * birthday, getBabyBirthday supplies "".
     */
    public static float getBabyAge() {
        return TimeUtils.yearsSince(TimeUtils.parseDate(getBabyBirthday()));
    }

    public static boolean hasSpeechUsage() {
        return getUserInfo().speechUsage();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    // Stores the token delivered upstream, then continues with the given user info request
    public static io.reactivex.ObservableTransformer<Result<String>, Result<UserInfo>> tokenTransformer(io.reactivex.Observable<Result<UserInfo>> resultObservable) {
        // flatMap waits for an upstream result, saves its data as the token, then returns
        // resultObservable, which is subscribed only after the save, so its work starts once the
        // token is stored; each further upstream result saves again and resubscribes.
        return upstream -> upstream
                .flatMap((Function<Result<String>, io.reactivex.ObservableSource<Result<UserInfo>>>) result -> {
                            saveToken((String) result.getData());
                            return resultObservable;
                        }
                );
    }
}
