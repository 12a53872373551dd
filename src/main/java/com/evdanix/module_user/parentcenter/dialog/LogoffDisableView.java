/*
 * Shows a dialog whose title and content come from a WithCancellationBean, with one button that
 * dismisses it.
 */
package com.evdanix.module_user.parentcenter.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.Bean.WithCancellationBean;

public class LogoffDisableView extends BaseDialogView {
    private WithCancellationBean cancellationBean;

    public LogoffDisableView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.user_dialog_logoff_disable;
    }

    @Override
    protected void configView(View root) {
        setOnClickListener(this, R.id.btn_know);
        // Without a bean the layout keeps its own title and content text.
        if (cancellationBean != null) {
            ((AppCompatTextView) get(R.id.title)).setText(cancellationBean.getTitle());
            ((AppCompatTextView) get(R.id.content)).setText(cancellationBean.getContent());
        }
    }

    @Override
    public void onClick(View v) {
        // Other clicks routed here are ignored, so this button is the only way this code closes
        // the dialog.
        if (v.getId() == R.id.btn_know) {
            dismiss();
        }
    }

    public void showCancellation(WithCancellationBean bean) {
        // A null bean shows nothing and keeps any bean stored earlier.
        if (bean == null) {
            return;
        }
        this.cancellationBean = bean;
        show();
    }
}
