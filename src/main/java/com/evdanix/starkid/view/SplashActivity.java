package com.evdanix.starkid.view;

import android.content.Intent;

import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.InitEvent;
import com.evdanix.module_library.decouple.APresenter;
import com.evdanix.module_library.decouple.ModelProvider;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.starkid.R;
import com.evdanix.starkid.model.CommonServicePresenter;
import com.evdanix.starkid.view.customView.PrivacyView;
import com.evdanix.starkid.view.customView.SplashVideoView;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher. It plays the splash video and, on the first start, asks for the privacy consent;
 * the SDK setup (InitEvent) and the server requests wait for it. Later starts post InitEvent at
 * once. MainActivity opens when the video has ended and the consent is given.
 */
public class SplashActivity extends APresenter<CommonServicePresenter> implements PrivacyView.OnPrivacyListener {

    private boolean videoEnded = false;
    private boolean consented = false;

    @Override
    protected ModelProvider<CommonServicePresenter> setModel() {
        return new ModelProvider<CommonServicePresenter>() {

            @Override
            public Class<? extends CommonServicePresenter> getModelClass() {
                return CommonServicePresenter.class;
            }

            @Override
            public int getRootLayoutId() {
                return R.layout.app_activity_splash;
            }
        };
    }

    @Override
    protected void doCreate() {
        SplashVideoView videoView = (SplashVideoView) get(R.id.splash_video);
        videoView.setOnCompletionListener(mp -> onVideoEnded());
        videoView.playVideo();
        if (PreferenceStoreCache.get("sp_config_data").getBoolean("firstStartFlag", true)) {
            PrivacyView privacyView = new PrivacyView(this);
            // Only the agree button may close it: agreeing posts InitEvent, then dismisses.
            privacyView.setCancelable(false);
            privacyView.setOnPrivacyListener(this);
            privacyView.addOnDismissListener(view -> onConsented());
            privacyView.show();
        } else {
            EventBus.getDefault().post(new InitEvent());
            onConsented();
        }
    }

    @Override
    public void onRefused() {
        finish();
    }

    private void onConsented() {
        consented = true;
        model.getCommonParameters(ServiceParams::setParams);
        if (UserInfoStore.isLoggedIn()) {
            model.getUserInfo(TAG, userInfo -> UserInfoBus.getInstance().post(userInfo), error -> {
            });
        }
        openMainWhenReady();
    }

    private void onVideoEnded() {
        videoEnded = true;
        openMainWhenReady();
    }

    private void openMainWhenReady() {
        if (videoEnded && consented) {
            // A push tapped while the app was closed arrives here; MainActivity routes it.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();
        }
    }
}
