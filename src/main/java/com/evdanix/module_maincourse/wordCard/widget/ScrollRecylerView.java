/*
 * A RecyclerView that records the screen size when it is constructed. On slideOut() it plays a
 * one-second animation that moves the list from one screen width to the right back to its normal
 * place.
 */
package com.evdanix.module_maincourse.wordCard.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollRecylerView extends RecyclerView {

    private int screenWidth;
    private int screenHeight;

    public ScrollRecylerView(Context context) {
        super(context);
        initScreenSize();
    }

    public ScrollRecylerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize();
    }


    private void initScreenSize() {
        // The cast requires the view to be created with an Activity context. Any other Context
        // throws ClassCastException here, during construction.
        Activity activity = (Activity) getContext();
        WindowManager wm = activity.getWindowManager();

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        screenWidth = size.x;
        screenHeight = size.y;
    }

    //从屏幕右侧平移回原位置
    public void slideOut(){
        // From-X is ABSOLUTE screenWidth pixels. On a 1080-px-wide screen the list starts 1080 px
        // right of its own position and ends at offset 0, and Y stays 0 throughout.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE,screenWidth,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
        ta.setDuration(1000);
        // The cast assumes a LinearLayoutManager is set. If none is set, getLayoutManager()
        // returns null and the next call throws.
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int fvis = layoutManager.findFirstVisibleItemPosition();
        int lvis = layoutManager.findLastVisibleItemPosition();
        // Example: with first visible position 2 and last visible position 5, this gives 4 items.
        int itemCount = lvis-fvis+1;
        Log.i("tag",itemCount+"");

        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(ta);
    }
}
