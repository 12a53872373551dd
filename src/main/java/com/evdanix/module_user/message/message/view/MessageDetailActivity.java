/*
 * Fills the detail screen twice: first from the data it was opened with, then from the server's
 * copy once readMsg answers. A list message gives all four fields at once, while a push carries
 * only title and text, so time and image stay empty until the answer. onRead is the one path that
 * redraws from the server and posts the MessageEvent, and it runs only for an answer the model
 * passes on.
 */
package com.evdanix.module_user.message.message.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.dialog.bean.MessageDetailBean;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.RxBus;
import com.evdanix.module_user.R;
import com.evdanix.module_user.message.message.bean.MessageBean;
import com.evdanix.module_user.message.message.event.MessageEvent;
import com.evdanix.module_user.message.message.model.MessageListModel;
import com.evdanix.module_user.message.message.util.TimeFormatter;

/**
 * One message, opened from the message list (EXTRA_MESSAGE, a MessageBean) or from a push
 * (PushBean.PUSH_BEAN). It asks the server for the message, which marks it read, shows the answer
 * and tells the message list to redraw that row.
 */
public class MessageDetailActivity extends APresenter<MessageListModel> {

    /**
     * Intent key for the Parcelable MessageBean from the list; doCreate checks it before the push
     * extra, so a list message wins when both are set.
     */
    public static final String EXTRA_MESSAGE = "extra_message";

    @Override
    protected ModelProvider<MessageListModel> setModel() {
        return new ModelProvider<MessageListModel>() {
            @Override
            public Class<? extends MessageListModel> getModelClass() {
                return MessageListModel.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_message_detail;
            }
        };
    }

    @Override
    protected void doCreate() {
        setOnClickListener(this, R.id.back);
        MessageBean message = getIntent().getParcelableExtra(EXTRA_MESSAGE);
        PushBean push = getIntent().getParcelableExtra(PushBean.PUSH_BEAN);
        if (message != null) {
            show(message.getTitle(), message.getContent(), message.getImg(), message.getSendTime());
            // The numeric id is sent as text, e.g. 42 becomes "42", matching the push path, whose
            // id already is a String.
            model.readMsg(String.valueOf(message.getId()), message.getType(), this::onRead);
        } else if (push != null) {
            // The null time goes through TimeFormatter.format, which returns an empty string for
            // it; the null image skips the Glide load.
            show(push.getMessageTitle(), push.getMessageContent(), null, null);
            model.readMsg(push.getMessageId(), Integer.parseInt(push.getMessageType()), this::onRead);
        }
    }

    private void onRead(MessageDetailBean detail) {
        // A result without data leaves the first render as it is and posts no event.
        if (detail != null) {
            show(detail.getTitle(), detail.getContent(), detail.getImg(), detail.getSendTime());
            RxBus.getInstance().post(new MessageEvent(detail.getId()));
        }
    }

    private void show(String title, String content, String img, String sendTime) {
        ((TextView) get(R.id.message_title)).setText(title);
        ((TextView) get(R.id.message_content)).setText(content);
        ((TextView) get(R.id.message_time)).setText(TimeFormatter.format(sendTime));
        // Without an image the view keeps what it showed before, so an empty image in the server's
        // answer does not clear one loaded from the list data.
        if (img != null && !img.isEmpty()) {
            GlideUtil.loadImage(this, (ImageView) get(R.id.message_image), img);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }
}
