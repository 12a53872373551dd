/*
 * Two-button dialog whose title, message and button labels come from setDialogContent. configView
 * reads those stored values, so setDialogContent must be called before the view is configured.
 * Both buttons dismiss first and then report to the optional listener, with which set to 0 for
 * cancel and 1 for submit. A tap on the outer custom view dismisses without any callback.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.starkid.R;

/**
 * 客服弹窗
 */

public class NotificationDialog extends BaseDialogView {
    private static final String TAG = "NotificationDialog";

    private String title;
    private String message;
    private String submitText;
    private String cancelText;

    private OnButtonClickListener listener;


    public NotificationDialog(Context context) {
        super(context);
    }

    /**
     * A null listener only skips the callback after a button dismisses the dialog.
     */
    public void setDialogContent(String title, String message, String submitText, String cancelText, OnButtonClickListener listener) {
        this.title = title;
        this.message = message;

        this.submitText = submitText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    @Override
    protected void configView(View view) {
        // Routes taps on the outer view to onClick below, which dismisses only when the clicked id
        // matches that view.
        mCustomView.setOnClickListener(this);
        TextView mTitle = (TextView) view.findViewById(R.id.txt_title);
        mTitle.setText(title);
        TextView mMessage = (TextView) view.findViewById(R.id.txt_message);
        mMessage.setText(message);

        Button mCancel = (Button) view.findViewById(R.id.btn_cancle);
        mCancel.setText(cancelText);
        Button mSubmit = (Button) view.findViewById(R.id.btn_submit);
        mSubmit.setText(submitText);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    // 0 marks the cancel button. The dialog is already dismissed when the listener
                    // runs.
                    listener.onClick(NotificationDialog.this, 0);
                }
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(NotificationDialog.this, 1);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCustomView.getId()) {
            dismiss();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.app_dialog_customer;
    }

    public interface OnButtonClickListener {
        void onClick(NotificationDialog dialog, int which);
    }

}
