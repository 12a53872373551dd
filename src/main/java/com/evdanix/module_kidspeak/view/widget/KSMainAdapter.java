/*
 * Binds lesson bubbles in a list, each with a Lottie animation, a name, a background chosen by
 * lock state and a remote icon. The static selectedPosition marks one row whose animation plays
 * half a second after binding and then clears back to -1; while it is set, the other rows keep
 * their current animation progress. A touch listener on the animation lets touches through only
 * over the icon's vertical band.
 */
package com.evdanix.module_kidspeak.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evdanix.module_kidspeak.R;
import com.evdanix.module_kidspeak.net.Bean.OralBean;
import com.evdanix.module_library.utils.GlideUtil;
import com.evdanix.module_library.utils.LottieUtils;

public class KSMainAdapter extends BaseQuickAdapter<OralBean, BaseViewHolder> {
    /**
     * Shared across adapter instances; -1 means no row is waiting to animate.
     */
    public static int selectedPosition = -1;
    private Context context;


    @Override
    protected void convert(BaseViewHolder baseViewHolder, OralBean oralBean) {
        bindItem(baseViewHolder, oralBean);
    }

    protected void bindItem(BaseViewHolder holder, OralBean bean) {
        LottieAnimationView lottie = (LottieAnimationView) holder.getView(R.id.lottie);
        LottieUtils.enableHardwareAcceleration(lottie);
        lottie.loop(true);
        if (selectedPosition != -1) {
            if (holder.getLayoutPosition() == selectedPosition) {
                // The delayed run keeps this holder's animation view; clearing selectedPosition
                // there makes later binds fall back to the lock-based progress.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lottie.playAnimation();
                        selectedPosition = -1;
                    }
                }, 500);
            }
        } else {
            // Unlocked (0) shows the last frame, any other lock state the first.
            if (bean.getIsLock() == 0) {
                lottie.setProgress(1.0f);
            } else {
                lottie.setProgress(0.0f);
            }
        }
        ImageView background = (ImageView) holder.getView(R.id.ks_imageview10);
        TextView name = (TextView) holder.getView(R.id.name);
        name.setText(bean.getName());
        // States 0 and 2 use the light bubble with dark text; every other value uses the unlock
        // bubble with white text.
        if (bean.getIsLock() == 0 || bean.getIsLock() == 2) {
            background.setBackgroundResource(R.drawable.ks_pop);
            name.setTextColor(Color.parseColor("#333333"));
        } else {
            background.setBackgroundResource(R.drawable.ks_un_lock_pop);
            name.setTextColor(Color.parseColor("#ffffff"));
        }
        ImageView img = (ImageView) holder.getView(R.id.img);
        GlideUtil.loadImage(img.getContext(), img, bean.getIcon());

        // Touches inside the image's vertical band pass through; others are consumed
        lottie.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getY() > img.getY() && event.getY() < (img.getY() + img.getHeight())) {
                    // Returning false leaves the event for the views beneath the animation to
                    // handle.
                    return false;
                }
                return true;
            }
        });
    }

    protected KSMainAdapter() {
        super(0);
    }
}
