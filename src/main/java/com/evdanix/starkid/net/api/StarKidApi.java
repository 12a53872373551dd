/*
 * Retrofit interface: each method POSTs to a fixed backend path and returns an RxJava Observable
 * of a Result-wrapped payload. Most calls send no body. getMessage sends id and type as form
 * fields, and uploadImage sends one multipart part with type as a URL query parameter. The
 * presenters hand these observables to the request factory, which subscribes to them.
 */
package com.evdanix.starkid.net.api;

import com.evdanix.module_library.bean.ImageUpLoadResult;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.dialog.bean.MessageDetailBean;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.starkid.net.Bean.Coupon;
import com.evdanix.starkid.net.Bean.MessageCount;
import com.evdanix.starkid.net.Bean.PartnerCondition;
import com.evdanix.starkid.net.Bean.PartnerShareQRCode;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

public interface StarKidApi {

    @POST(value = "/api/starkid/getCoupons")
    Observable<Result<List<Coupon>>> getCoupons();

    @FormUrlEncoded
    @POST(value = "/api/starkid/getMessage")
    Observable<Result<MessageDetailBean>> getMessage(@Field(value = "id") String messageId, @Field(value = "type") int messageType);

    /**
     * type goes into the query string, while the image travels as the only multipart part.
     */
    @Multipart
    @POST(value = "/api/starkid/common/uploadImg")
    Observable<Result<ImageUpLoadResult>> uploadImage(@Part MultipartBody.Part part, @Query(value = "type") String type);

    @POST(value = "/api/starkid_v2/getUserInfo")
    Observable<Result<UserInfo>> getUserInfo();

    @POST(value = "/api/starkid/getUnreadMessagesCount")
    Observable<Result<MessageCount>> getUnreadMessagesCount();

    @POST(value = "/api/starkid/partner/partnerCondition")
    Observable<Result<PartnerCondition>> getPartnerCondition();

    @POST(value = "/api/starkid/partner/getQrCode")
    Observable<Result<PartnerShareQRCode>> getPartnerShareQRCode();
}
