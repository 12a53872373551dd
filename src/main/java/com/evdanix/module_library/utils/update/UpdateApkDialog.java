/*
 * Update prompt dialog that fills its title and release notes from ServiceParams. When the update
 * flag equals 1, it shows only a forced-update button. Otherwise it shows update and ignore
 * buttons, and a tap on the root view dismisses it. Both update buttons close the dialog and start
 * an ApkDownloader.
 */
package com.evdanix.module_library.utils.update;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.widget.BaseDialogView;

public class UpdateApkDialog extends BaseDialogView {

    /**
     * Assigned in configView, and downloadApk depends on that having run first.
     */
    private ServiceParamsBean params;

    public UpdateApkDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_update_dialog;
    }

    @Override
    protected void configView(View contentView) {
        params = ServiceParams.getParams();
        // Besides hiding the optional buttons, this branch skips the root listener, so tapping the
        // background does not close a forced prompt.
        if (params.getAndroidVersionIsUpdate() == 1) {
            contentView.findViewById(R.id.force_update).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.ignore).setVisibility(View.GONE);
            contentView.findViewById(R.id.update).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        ((TextView) contentView.findViewById(R.id.app_textview8)).setText("发现新版本 " + params.getAndroidVersion());
        ((TextView) contentView.findViewById(R.id.content)).setText(params.getAndroidVersionContent());

        // These listeners are attached even when the views are hidden, so a button that is GONE
        // simply never fires.
        contentView.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                downloadApk();
            }
        });
        contentView.findViewById(R.id.force_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                downloadApk();
            }
        });
    }


    private void downloadApk() {
        ApkDownloader downloader = new ApkDownloader();
        // The URL is the file-service base and the APK path joined with no separator added.
        // Version "2.1.0" is saved as "startKid2.1.0.apk", and the download's notification title
        // uses the same version string.
        downloader.start(getContext(), params.getFileServiceUrl() + params.getAndroidApkUrl(),
                StoragePaths.apkDir,
                "startKid" + params.getAndroidVersion() + ".apk");
    }
}
