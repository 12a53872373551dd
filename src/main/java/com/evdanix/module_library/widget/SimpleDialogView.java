/*
 * A dialog view that returns layoutResId as its layout resource and forwards clicks and accept
 * calls to optional callbacks; when a callback is null, the call does nothing.
 */
package com.evdanix.module_library.widget;

import android.view.View;

import io.reactivex.functions.Consumer;

public class SimpleDialogView extends BaseDialogView {
    private int layoutResId;
    private View.OnClickListener clickListener;
    private java.util.function.Consumer<View> acceptor;

    protected SimpleDialogView() {
        super(null);
    }

    @Override
    protected int getLayoutResource() {
        return layoutResId;
    }

    @Override
    protected void configView(View customView) {

    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void accept(View view) {
        if (acceptor != null) {
            acceptor.accept(view);
        }
    }
}
