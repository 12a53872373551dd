/*
 * Dialog that offers a WeChat mini program. Tapping the image tries to open it, and tapping the
 * container just closes the dialog. Every close, by either path or any other call to dismiss,
 * stores the current date under miniProgramDialogShowDate in the sp_config_data preferences.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.view.View;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.TimeUtils;
import com.evdanix.module_library.utils.ToastUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.starkid.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class ExperienceCourseDialog extends BaseDialogView {

    public ExperienceCourseDialog(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.app_experience_course_dialog;
    }

    @Override
    protected void configView(View view) {
        setOnClickListener(this, R.id.image, R.id.container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
                launchMiniProgram();
                break;
            case R.id.container:
                dismiss();
                break;
        }
    }

    private void launchMiniProgram() {
        // When WeChat is not installed, a long toast is shown instead. The dialog is dismissed in
        // both cases.
        if (ApplicationProxy.getInstance().getIWXAPI().isWXAppInstalled()) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = ServiceParams.getParams().getMiniProgramId(); // 填小程序原始id
            req.path = ServiceParams.getParams().getMiniProgramPath();  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Always opens the release build of the mini program, with the id and path taken from
            // ServiceParams.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            ApplicationProxy.getInstance().getIWXAPI().sendReq(req);
        } else ToastUtils.showLong(mContext, getString(R.string.lib_notice_no_weChat_app));
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Written after super.dismiss(), with apply() so the preference is saved asynchronously.
        PreferenceStoreCache.get("sp_config_data").put("miniProgramDialogShowDate", (Object) TimeUtils.getCurrentDate()).apply();
    }

}
