/*
 * Shows a dialog that offers an upgrade purchase and, on confirmation, opens the course purchase
 * screen at a web address. The close icon and a tap on the dialog's root view both just dismiss
 * it. The submit button notifies any listener set through setIClick, dismisses the dialog, then
 * builds the address from the configured web base, the stored token and the app's version code,
 * and starts the activity that RouterT returns for a tag.
 */
package com.evdanix.module_library.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_library.widget.BaseDialogView;

public class BuyLevelDialog extends BaseDialogView {

    /**
     * Optional. It stays null until setIClick is called, and submit then skips the notification.
     */
    private OnBuyLevelListener listener;

    public BuyLevelDialog(Context context) {
        super(context);
        // Root-view clicks reach onClick below, which compares the view id to decide whether to
        // dismiss.
        mCustomView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_dialog_buylevel;
    }

    @Override
    protected void configView(View view) {
        ((ImageView) view.findViewById(R.id.img_close)).setOnClickListener(v -> onCloseClick(v));
        ((TextView) view.findViewById(R.id.txt_submit)).setOnClickListener(v -> onSubmitClick(v));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onSubmitClick(View v) {
        if (listener != null) {
            listener.onSubmit();
        }
        // The dialog is dismissed before the activity is built, so it is already gone if the
        // version lookup below fails.
        dismiss();
        // The target class comes from a tag lookup in RouterT. The url extra is added and the
        // activity started only if the version lookup succeeds.
        Intent intent = new Intent(getContext(), RouterT.getClassByTag("CoursePurchaseActivity"));
        String token = UserInfoStore.getToken();
        try {
            PackageManager packageManager = getContext().getPackageManager();
            // Flag 0 asks only for basic package data, which is enough for versionCode. If the
            // lookup throws, the stack trace is printed and nothing starts.
            PackageInfo packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            int appVersion = packageInfo.versionCode;
            // With token abc and version code 12, this appends
            // Major?token=abc&clientType=Android&appVersion=12 to the web base.
            intent.putExtra("url", AppConfigs.getWebUrl() + "Major?token=" + token + "&clientType=Android" + "&appVersion=" + appVersion);
            getContext().startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mCustomView.getId()) {
            dismiss();
        }
    }

    public void setIClick(OnBuyLevelListener listener) {
        this.listener = listener;
    }

    public interface OnBuyLevelListener {

        void onSubmit();
    }
}
