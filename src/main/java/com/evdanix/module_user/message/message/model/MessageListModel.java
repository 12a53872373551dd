package com.evdanix.module_user.message.message.model;

import com.evdanix.module_library.decouple.DataLoader;
import com.evdanix.module_library.decouple.DoAttach;
import com.evdanix.module_library.decouple.RetrofitModel;
import com.evdanix.module_library.decouple.UpdateView;
import com.evdanix.module_library.dialog.bean.MessageDetailBean;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_user.R;
import com.evdanix.module_user.message.message.api.MessageApi;
import com.evdanix.module_user.message.message.bean.MessageBean;

import java.util.List;

/**
 * Model of the message screens: one page of messages, reading one (the server marks it read) and
 * deleting one.
 */
public class MessageListModel extends RetrofitModel<MessageApi> implements DoAttach<MessageListModel> {

    @Override
    public Class<? extends MessageListModel> getModelClass() {
        return MessageListModel.class;
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.user_activity_message_list;
    }

    @Override
    protected Class<MessageApi> createServiceClass() {
        return MessageApi.class;
    }

    /**
     * The view gets the whole result, or null after an error, so it can end a pull in either case.
     */
    public void requestMessages(String pageNo, String pageSize, boolean showLoading, UpdateView<Result<List<MessageBean>>> view) {
        requestFactory.add(service.getMessages(pageNo, pageSize), view::loadData)
                .setShowLoading(showLoading).subscribe(error -> view.loadData(null));
    }

    /**
     * The view is told only when the server answered with the message.
     */
    public void readMsg(String messageId, int type, UpdateView<MessageDetailBean> view) {
        requestFactory.add(service.getMessage(messageId, type), result -> view.loadData(result.getData()))
                .setShowLoading(false).subscribe(error -> { });
    }

    /**
     * The loader gets the result only after the server deleted the message.
     */
    public void deleteMessage(String messageId, int type, DataLoader<Object> loader) {
        requestFactory.add(service.deleteMessage(messageId, type), loader::loadData)
                .setShowLoading(false).subscribe(error -> { });
    }
}
