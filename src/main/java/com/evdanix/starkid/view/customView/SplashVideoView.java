/*
 * Video view that plays a bundled raw video for the splash screen and ignores touches. playVideo
 * points the view at the raw resource, attaches a hidden MediaController and starts playback.
 * stopVideo pauses, stops and detaches the controller.
 */
package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.starkid.R;

public class SplashVideoView extends VideoView {

    public SplashVideoView(Context context) {
        this(context, null);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SplashVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public void playVideo() {

        //这里要拼接播放地址 "android.resource://" +包名+"/" +"raw文件夹"
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.starkid));
        MediaController mediaController = new MediaController(getContext());
        // Kept invisible so no playback controls appear while the video plays.
        mediaController.setVisibility(INVISIBLE);
        mediaController.setAnchorView(this);
        setMediaController(mediaController);

        start();

    }

    public void stopVideo(){
        try {
            pause();
            stopPlayback();
            setMediaController(null);
        }catch (Exception e){
            // Any exception while stopping is logged as a warning instead of reaching the caller.
            LogUtil.logWarn("SplashVideoView","illegal error");
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true without calling super consumes every touch, so VideoView's default touch
        // handling never runs.
        return true;

    }
}
