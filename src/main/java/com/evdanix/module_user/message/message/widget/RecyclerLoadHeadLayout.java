/*
 * Gives the pull-to-refresh library a loading header made of a Lottie view inside an inner frame
 * that is pinned to the right or left edge. All visual feedback comes from onPull, which scales
 * and fades the animation as the pull grows. The content size is the frame's width, so the pull is
 * measured horizontally.
 */
package com.evdanix.module_user.message.message.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.module_user.R;
import com.handmark.pulltorefresh.library.LoadingLayoutBase;

public class RecyclerLoadHeadLayout extends LoadingLayoutBase {

    private ConstraintLayout innerLayout;
    private LottieAnimationView loadingView;
    private RecyclerView recyclerView;
    private boolean fromRight = true;

    /**
     * toEnd true pins the inner frame to Gravity.RIGHT and false pins it to Gravity.LEFT; the cast
     * needs the frame's layout params to be FrameLayout.LayoutParams.
     */
    public RecyclerLoadHeadLayout(Context context, boolean toEnd) {
        super(context);
        this.fromRight = toEnd;
        recyclerView = recyclerView;
        LayoutInflater.from(context).inflate(R.layout.user_view_recycler_load_head, this);
        innerLayout = findViewById(R.id.fl_inner);
        loadingView = innerLayout.findViewById(R.id.loading_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();
        if (fromRight) {
            layoutParams.gravity = Gravity.RIGHT;
        } else {
            layoutParams.gravity = Gravity.LEFT;
        }
        reset();
    }

    @Override
    public int getContentSize() {
        return innerLayout.getWidth();
    }

    /**
     * The state callbacks and the label setters leave the header unchanged.
     */
    @Override
    public void pullToRefresh() {

    }

    @Override
    public void releaseToRefresh() {

    }

    @Override
    public void refreshing() {

    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {

    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {

    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {

    }

    @Override
    public void onPull(float scaleOfLayout) {
        // Grow from half size to full size and fade in as the layout is pulled
        loadingView.setScaleX((float) (scaleOfLayout * 0.5 + 0.5));
        // The pivot is the view's centre; worked values: scaleOfLayout 0 gives scale 0.5 and alpha
        // 0, 0.5 gives scale 0.75 and alpha 0.5, and 1 gives full size and full opacity.
        loadingView.setPivotX(loadingView.getWidth() / 2);
        loadingView.setPivotY(loadingView.getHeight() / 2);
        loadingView.setScaleY((float) (scaleOfLayout * 0.5 + 0.5));
        loadingView.setAlpha(scaleOfLayout);
    }

    @Override
    public void reset() {
        // Only the inner layout is reset here; the loading view keeps the scale and alpha set in
        // onPull(float).
        innerLayout.setScaleX(1);
        innerLayout.setScaleY(1);
        innerLayout.setAlpha(1);
    }
}
