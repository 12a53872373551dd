/*
 * Privacy consent dialog with three links, an agree button and a refuse button. Agree posts an
 * InitEvent on the default EventBus and closes the dialog. Refuse only calls the optional
 * OnPrivacyListener and leaves the dialog open. Each link opens TermServiceWebActivity at the web
 * base URL plus a page name. Any dismissal sets firstStartFlag to false in sp_config_data.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.evdanix.module_library.application.AppConfigs;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.bean.InitEvent;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.starkid.R;

/**
 * 隐私协议
 */
public class PrivacyView extends BaseDialogView {

    public PrivacyView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.app_privacy_dialog;
    }

    @Override
    protected void configView(View view) {
        // Fully transparent background, written as an ARGB string with zero alpha.
        setBackgroundColor(Color.parseColor("#00000000"));
        setOnClickListener(this, R.id.privacy_url, R.id.agreement_url, R.id.permission_url);
        view.findViewById(R.id.app_feedbackimageview2).setOnClickListener(v -> onAgreeClick(v));
        view.findViewById(R.id.app_feedbackimageview1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onRefused();
            }
        });
    }

    private void onAgreeClick(View v) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new InitEvent());
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // When checkClickAccess() returns false, the click is dropped before any page is chosen.
        if(!checkClickAccess()){
            return;
        }
        String html = "";
        switch (v.getId()) {
            case R.id.privacy_url:
                html = "ClausePrivacy";
                break;
            case R.id.agreement_url:
                html = "ClauseService";
                break;
            case R.id.permission_url:
                html = "Jurisdiction";
                break;
        }
        // Only the three link ids set a page name. Any other id leaves it empty and starts
        // nothing.
        if (html.length() > 0) {
            Intent intent = new Intent(mContext, RouterT.getClassByTag("TermServiceWebActivity"));
            ActivityIntents.WebIntentBuilder.putUrl(intent, AppConfigs.getWebUrl() + html);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void dismiss() {
        // The flag is written before super.dismiss(), so it is saved on agree and on any other
        // close.
        PreferenceStoreCache.get("sp_config_data")
                .put("firstStartFlag", (Object) Boolean.valueOf(false)).apply();
        super.dismiss();
    }

    public interface OnPrivacyListener{
        void onRefused();
    }
    /**
     * Stays null until setOnPrivacyListener is called, and while it is null, refusing does
     * nothing.
     */
    PrivacyView.OnPrivacyListener listener;
    public void setOnPrivacyListener(PrivacyView.OnPrivacyListener listener){
        this.listener = listener;
    }
}
