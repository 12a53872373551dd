/*
 * Shows a progress dialog while dubbed audio and video are merged. configView slows the Lottie
 * animation to half speed and keeps the tip text view, which setMixProgress later refills with an
 * animated dot suffix.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_library.utils.LottieUtils;
import com.evdanix.module_library.widget.BaseDialogView;
import com.evdanix.module_maincourse.R;

/**
 * 配音详情，合成音视频，进行中
 */
public class DubDetailMixAudioVideo extends BaseDialogView {

    private TextView tipTextView;

    public DubDetailMixAudioVideo(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.mc_kp_dialog_dub_mixing;
    }

    @Override
    protected void configView(View view) {
        LottieAnimationView lottie = get(R.id.lottie);
        lottie.setSpeed(0.5f);
        LottieUtils.enableHardwareAcceleration(lottie);
        tipTextView = get(R.id.tip_text_view);
    }

    /**
     * Maps dot values 0 to 3 to a three-character suffix of dots padded with spaces, so the tip
     * keeps the same length as the dots cycle. Any other value leaves the text unchanged. It reads
     * tipTextView, which is set only in configView.
     */
    public void setMixProgress(int dot) {
        switch (dot) {
            case 1:
                tipTextView.setText(String.format(getString(R.string.mc_kp_mixing_tips), ".  "));
                break;
            case 2:
                tipTextView.setText(String.format(getString(R.string.mc_kp_mixing_tips), ".. "));
                break;
            case 3:
                tipTextView.setText(String.format(getString(R.string.mc_kp_mixing_tips), "..."));
                break;
            case 0:
                tipTextView.setText(String.format(getString(R.string.mc_kp_mixing_tips), "   "));
                break;
            default:
                break;
        }
    }
}
