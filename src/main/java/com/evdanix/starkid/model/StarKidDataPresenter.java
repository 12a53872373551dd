/*
 * Model for the main screen's requests: coupons, unread count, user info, partner condition and a
 * message detail. Each one runs through the inherited request factory and StarKidApi service, and
 * its result goes to a loader the caller supplies. Each public method pairs a request with a
 * static delivery helper. The helpers take raw DataLoader types, so the compiler does not check
 * the payload type inside them. Errors are handled differently per call: coupons, count and user
 * info have no error callback, partner condition reports null, and message loading drops the
 * error.
 */
package com.evdanix.starkid.model;

import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.dialog.bean.MessageDetailBean;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.net.NetError;
import com.evdanix.starkid.net.Bean.Coupon;
import com.evdanix.starkid.net.Bean.MessageCount;
import com.evdanix.starkid.net.Bean.PartnerCondition;
import com.evdanix.starkid.net.api.StarKidApi;

import java.util.List;

public class StarKidDataPresenter extends RetrofitModel<StarKidApi> {

    @Override
    protected Class<StarKidApi> createServiceClass() {
        return StarKidApi.class;
    }

    public void getCoupons(final DataLoader<List<Coupon>> dataLoader) {
        requestFactory.add(service.getCoupons(), result -> {
            deliverCoupons(dataLoader, result);
        }).setShowLoading(false).subscribe();
    }

    private static void deliverCoupons(DataLoader dataLoader, Result<List<Coupon>> result) {
        dataLoader.loadData(result.getData());
    }

    public void getUnreadCount(final DataLoader<MessageCount> dataLoader) {
        requestFactory.add(service.getUnreadMessagesCount(), result -> {
            deliverMessageCount(dataLoader, result);
        }).setShowLoading(false).subscribe();
    }

    /**
     * When the count is absent the loader is not called at all, so callers get no callback instead
     * of a null.
     */
    private static void deliverMessageCount(DataLoader dataLoader, Result<MessageCount> result) {
        if (result.getData() != null) {
            dataLoader.loadData(result.getData());
        }
    }

    public void getUserInfo(final DataLoader<UserInfo> dataLoader) {
        requestFactory.add(service.getUserInfo(), result -> {
            deliverUserInfo(dataLoader, result);
        }).setShowLoading(false).subscribe();
    }

    private static void deliverUserInfo(DataLoader dataLoader, Result<UserInfo> result) {
        dataLoader.loadData(result.getData());
    }

    /**
     * Errors reach the same loader as a null value, so the caller must treat null as a failure.
     */
    public void getPartnerCondition(final DataLoader<PartnerCondition> dataLoader) {
        requestFactory.add(service.getPartnerCondition(), result -> {
            deliverPartnerCondition(dataLoader, result);
        }).setShowLoading(true).subscribe(error -> {
            deliverError(dataLoader, error);
        });
    }

    private static void deliverPartnerCondition(DataLoader dataLoader, Result<PartnerCondition> result) {
        dataLoader.loadData(result.getData());
    }

    private static void deliverError(DataLoader dataLoader, NetError error) {
        dataLoader.loadData(null);
    }

    public void loadMessage(PushBean pushBean, DataLoader<String> dataLoader) {
        // Integer.parseInt throws NumberFormatException before any request is made if the type is
        // not a decimal integer. For example, "3" sends type 3.
        requestFactory.add(service.getMessage(pushBean.getMessageId(), Integer.parseInt(pushBean.getMessageType())), result -> {
            deliverMessageResult(dataLoader, result);
        }).subscribe(error -> {
            ignoreError(error);
        });
    }

    /**
     * Failures from loadMessage stop here, so the loader is never told about them.
     */
    private static void ignoreError(NetError error) {

    }

    /**
     * This only signals that the request finished: the loader always gets an empty string and
     * never the fetched detail. A null loader is allowed.
     */
    private static void deliverMessageResult(DataLoader dataLoader, Result<MessageDetailBean> result) {
        if (dataLoader != null) {
            dataLoader.loadData("");
        }
    }
}
