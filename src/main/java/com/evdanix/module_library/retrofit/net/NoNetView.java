/*
 * Shows a no-network dialog: tapping its body asks for a retry, and the delete button cancels and
 * dismisses it. Callers set the orientation (which picks the layout), optional notice text, an
 * action string and an extra object through chained setters before show(). Taps reach a
 * ReRequestListener. clickAble blocks retry taps while false and is set back to true on cancel.
 */
package com.evdanix.module_library.retrofit.net;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.widget.BaseDialogView;

public class NoNetView extends BaseDialogView {

    public static final String TAG = "NoNetView";
    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    /**
     * LANDSCAPE (0) picks lib_no_net_dialog; any other value, not only PORTRAIT, picks the
     * portrait layout.
     */
    private int orientation = LANDSCAPE;
    private String notice = null;
    /**
     * Defaults to NO_ACTION; action and extra are only stored here and returned unchanged to
     * whoever reads them, such as the listener, which receives this view.
     */
    private String action = NO_ACTION;
    public static final String NO_ACTION = "no_action";
    private Object extra;


    private ReRequestListener listener;

    public NoNetView(Context context) {
        super(context);
        orientation = LANDSCAPE;
    }

    public NoNetView(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
    }

    public NoNetView setListener(ReRequestListener l) {
        this.listener = l;
        return this;
    }

    public NoNetView setAction(String action) {
        this.action = action;
        return this;
    }

    public String getAction() {
        return action;
    }

    public Object getExtra() {
        return extra;
    }

    public NoNetView setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    public NoNetView setNotice(String notice) {
        this.notice = notice;
        return this;
    }


    @Override
    protected int getLayoutResource() {
        if (this.orientation == LANDSCAPE) {
            return R.layout.lib_no_net_dialog;
        } else {
            return R.layout.lib_no_net_portrait_dialog;
        }
    }

    @Override
    protected void configView(View view) {
        setAnimationAble(false);
        // Without a notice, the text from the layout stays as it is.
        if (this.notice != null) {
            AppCompatTextView tv = (AppCompatTextView) get(R.id.lib_no_net_notice);
            tv.setText(this.notice);
        }
        view.findViewById(R.id.rootView).setOnClickListener(v -> {
            // While clickAble is false, retry taps do nothing, and the dialog stays open either
            // way.
            if (listener != null && clickAble){
                listener.onRequest(this);
            }
        } );
        // Cancel tells the listener first, then dismisses, and re-enables clicks even when no
        // listener is set.
        view.findViewById(R.id.delete).setOnClickListener(v -> {
            if (listener != null){
                listener.onCancelRequest(this);
            }
            dismiss();
            clickAble = true;
        });
    }

    @Override
    public void show() {
        setTag(TAG);

        super.show();
    }

    /**
     * Starts true and carries over between shows of the same instance; only the delete button
     * resets it.
     */
    private boolean clickAble = true;

    public void setClickAble(boolean clickAble) {
        this.clickAble = clickAble;
    }
}
