/*
 * Builds a confirm/cancel dialog on top of BaseDialogView. The setters and the static create
 * helpers only store text, colour and listeners in fields, and configView copies them into the
 * views and wires the clicks. A change made after configView has run therefore does not reach the
 * screen unless configView runs again. Each button passes the dialog itself to its listener, or
 * just dismisses when no listener is set.
 */
package com.evdanix.module_library.childSongCommen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_library.widget.FeedbackImageView;

public class AlertDialogFragment extends BaseDialogView {

    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView confirmTextView;
    private TextView cancelTextView;
    private OnButtonClickListener confirmListener;
    private OnButtonClickListener cancelListener;
    private FeedbackImageView cancelContainer;
    private FeedbackImageView confirmContainer;
    /**
     * Zero means no override: configView then keeps the layout's own colour, so a colour whose int
     * value is 0 (fully transparent) can't be applied through this field.
     */
    private int confirmTextColor;

    /**
     * Starts with an empty body and localized default title, cancel and confirm labels, so a
     * dialog built without any setter still shows both buttons.
     */
    public AlertDialogFragment(Context context) {
        super(context);
        this.content = "";
        this.title = context.getString(R.string.lib_ask);
        this.cancelText = context.getString(R.string.lib_cancel);
        this.confirmText = context.getString(R.string.lib_confirm);
    }

    /**
     * Same defaults as the single-argument constructor; layoutId is only handed to the base class.
     */
    public AlertDialogFragment(Context context, int layoutId) {
        super(context, layoutId);
        this.content = "";
        this.title = context.getString(R.string.lib_ask);
        this.cancelText = context.getString(R.string.lib_cancel);
        this.confirmText = context.getString(R.string.lib_confirm);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_alert_dialog;
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(true);
        setCancelable(false);
        titleTextView = view.findViewById(R.id.mc_title_textview);
        contentTextView = view.findViewById(R.id.mc_content_textview);
        confirmTextView = view.findViewById(R.id.mc_confirm_textview);
        cancelTextView = view.findViewById(R.id.mc_cancel_textview);
        cancelContainer = view.findViewById(R.id.cancel_container);
        confirmContainer = view.findViewById(R.id.confirm_container);

        // Title and body views are optional in the layout and null-checked, unlike the confirm and
        // cancel text views, which this method uses directly.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (contentTextView != null) {
            contentTextView.setText(content);
        }
        // A null cancel label removes the cancel button and its divider, leaving a single-button
        // dialog. Both create overloads pass their cancel label straight through, so null there has the
        // same effect.
        if (cancelText == null) {
            cancelTextView.setVisibility(View.GONE);
            view.findViewById(R.id.spacer_line).setVisibility(View.GONE);
        } else {
            cancelTextView.setText(cancelText);
            // When the layout has a container around the label, the listener goes on the container
            // so taps anywhere on it reach the listener; otherwise the label itself is the click
            // target.
            if (cancelListener != null) {
                if (cancelContainer != null) {
                    cancelContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(AlertDialogFragment.this);
                        }
                    });
                } else {
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(AlertDialogFragment.this);
                        }
                    });
                }
            } else {
                // Without a cancel listener the label itself dismisses the dialog, whether or not
                // a container is present.
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
        confirmTextView.setText(confirmText);

        // Same container-first choice as the cancel button; with no confirm listener the label
        // just dismisses.
        if (confirmListener != null) {
            if (confirmContainer != null) {
                confirmContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(AlertDialogFragment.this);
                    }
                });
            } else {
                confirmTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmListener.onClick(AlertDialogFragment.this);
                    }
                });
            }
        } else {
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (confirmTextColor != 0) {
            confirmTextView.setTextColor(confirmTextColor);
        }
    }

    /**
     * When a listener is set, a tap does not dismiss the dialog by itself; the listener gets the
     * dialog and can call close() once it has handled the click.
     */
    public void close() {
        this.dismiss();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String textConfirm) {
        this.confirmText = textConfirm;
    }

    public void setConfirmTextColor(int textColor) {
        confirmTextColor = textColor;
    }

    public void setOnCancelListener(OnButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void setOnConfirmListener(OnButtonClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * Shared by both buttons; the dialog is passed in so one handler can close it.
     */
    public interface OnButtonClickListener {
        void onClick(AlertDialogFragment dialog);
    }

    /**
     * Button-only overload: passing null title and content keeps the constructor's default title
     * and empty body.
     */
    public static AlertDialogFragment create(Context context,
                                            int layoutId,
                                            String textCancel,
                                            String textConfirm,
                                            OnButtonClickListener listenerCancel,
                                            OnButtonClickListener listenerConfirm) {

        return create(context, layoutId, null, null, textCancel, textConfirm, listenerCancel, listenerConfirm);
    }

    public static AlertDialogFragment create(Context context,
                                            int layoutId,
                                            String title,
                                            String content,
                                            String textCancel,
                                            String textConfirm,
                                            OnButtonClickListener listenerCancel,
                                            OnButtonClickListener listenerConfirm) {
        AlertDialogFragment alertDialog = new AlertDialogFragment(context, layoutId);
        // Only non-null title and content replace the defaults, while labels and listeners are
        // always applied, so a null textConfirm leaves the confirm label empty.
        if (title != null) {
            alertDialog.setTitle(title);
        }
        if (content != null) {
            alertDialog.setContent(content);
        }
        alertDialog.setCancelText(textCancel);
        alertDialog.setConfirmText(textConfirm);
        alertDialog.setOnCancelListener(listenerCancel);
        alertDialog.setOnConfirmListener(listenerConfirm);
        return alertDialog;
    }
}
