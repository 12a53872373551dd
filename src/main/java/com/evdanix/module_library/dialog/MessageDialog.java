/*
 * Shows an incoming push message in a dialog with its title, its content and an animation, and
 * reports the user's choice. The message is held from construction and read when the view is
 * configured. Clicks on the look button, the close icon and the container go through one handler.
 * That handler first asks checkClickAccess, then passes the message to the optional listener as a
 * look or close action, and then dismisses.
 */
package com.evdanix.module_library.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;

/**
 * 消息弹窗提醒
 */
public class MessageDialog extends BaseDialogView {
    private static final String TAG = "MessageDialog";

    /**
     * The source of the title and content text, and the object passed back to every listener
     * callback.
     */
    private PushBean pushBean;

    private OnActionTakeListener actionListener;

    public MessageDialog(Context context, PushBean pushBean) {
        super(context);
        mCustomView.setOnClickListener(this);
        this.pushBean = pushBean;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_dialog_message;
    }

    @Override
    protected void configView(View view) {
        ((TextView) get(R.id.txt_title)).setText(pushBean.getMessageTitle());
        ((TextView) get(R.id.txt_content)).setText(pushBean.getMessageContent());
        LottieUtils.playLottie(get(R.id.lottie));
        // All three targets share this dialog's onClick, where the container is treated the same
        // as the close icon.
        setOnClickListener(this, R.id.btn_look, R.id.img_close, R.id.container);
    }

    @Override
    public void onClick(View view) {
        // When the check fails the click is ignored entirely: there is no callback and no
        // dismissal.
        if (!checkClickAccess()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.container || id == R.id.img_close) {
            if (actionListener != null) actionListener.onCloseClick(pushBean);
            // Dismissal happens after the listener call, whether or not a listener is set.
            dismiss();
        } else if (id == R.id.btn_look) {
            if (actionListener != null) actionListener.onLookClick(pushBean);
            dismiss();
        }
    }

    public void setOnActionTakeListener(OnActionTakeListener listener) {
        actionListener = listener;
    }


    /**
     * 接口回调
     */
    public interface OnActionTakeListener {

        /**
         * @param pushBean 消息内容
         *                 点击查看回调
         */
        void onLookClick(PushBean pushBean);

        /**
         * @param pushBean 消息内容
         *                 点击关闭回调
         */
        void onCloseClick(PushBean pushBean);
    }
}
