/*
 * About screen that shows the installed app version and offers an update check and app sharing.
 * The update check asks CommonParamsPresenter for common parameters, with this activity as the
 * receiver. onServiceParams then replaces the stored ServiceParams and shows UpdateApkDialog when
 * ApkVersionChecker reports a newer version. Sharing first requests storage permissions and then
 * gets its dialog from ShareDialogLauncher through a callback. The screen also subscribes to the
 * "shared" key on RxMapBus.
 */
package com.evdanix.module_user.parentcenter.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.ServiceParamsBean;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.share.ShareDialogLauncher;
import com.evdanix.module_library.utils.RxMapBus;
import com.evdanix.module_library.utils.update.ApkVersionChecker;
import com.evdanix.module_library.utils.update.UpdateApkDialog;
import com.evdanix.module_user.R;
import com.evdanix.module_user.parentcenter.contract.CommonParamsPresenter;
import com.evdanix.module_user.parentcenter.contract2.ServiceParamsView;

/**
 * Implements ServiceParamsView so that it can be handed to loadCommonParameters as the receiver of
 * the result.
 */
public class StarkidAboutActivity extends APresenter<CommonParamsPresenter>
        implements ServiceParamsView {
    @Override
    protected void doCreate() {
        bindClickListeners();
        setOnClickListener(this, R.id.back);
        TextView versionText = get(R.id.pc_version);
        String format = getString(R.string.user_version_code);
        String versionName = getVersionName();
        // The version template is filled with the name from getVersionName, which is empty when
        // the package lookup fails.
        String ver = String.format(format, versionName);
        versionText.setText(ver);
        RxMapBus.getInstance().subscribe(this, "shared", (String s) -> onSharedChanged(s));
    }

    @Override
    protected ModelProvider<CommonParamsPresenter> setModel() {
        return new ModelProvider<CommonParamsPresenter>() {
            @Override
            public Class<? extends CommonParamsPresenter> getModelClass() {
                return CommonParamsPresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.user_activity_starkid_about;
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    private void bindClickListeners() {
        // Both buttons go through periodClick with 1000 as its interval argument.
        periodClick(get(R.id.update_check), 1000, v -> checkUpdate(v));
        periodClick(get(R.id.share_app), 1000, v -> onShareAppClick(v));
    }

    private void checkUpdate(View v) {
        model.loadCommonParameters(this);
    }

    private void onShareAppClick(View v) {
        obtainPermission(allGranted -> shareApp(allGranted),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void shareApp(Boolean allGranted) {
        // Builds the friend-share dialog and shows it when the launcher hands it back; a null
        // dialog is skipped.
        ShareDialogLauncher.prepareFriendShareDialog(this,
                dialog -> showShareDialog(dialog));
    }

    private static void showShareDialog(ShareDialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void onSharedChanged(String s) {

    }

    @Override
    public void onServiceParams(ServiceParamsBean result) {
        // Clearing before setting means no value from an earlier load survives next to the new
        // ones.
        ServiceParams.clear();
        ServiceParams.setParams(result);
        boolean val = ApkVersionChecker.hasNewVersion(this, true);
        // Only a newer version opens the dialog; otherwise the check shows nothing.
        if (val) {
            new UpdateApkDialog(this).show();
        }
    }

    private String getVersionName() {
        String name = "";
        try {
            PackageManager manager = getPackageManager();
            // The versionName comes from this package's own info; NameNotFoundException leaves the
            // empty string.
            name = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return name;
    }
}
