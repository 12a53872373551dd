/*
 * Image view that darkens its image while pressed, or its background when it has no image, using a
 * grey multiply filter. It can also play a click sound and sets its padding as fractions of its
 * measured size. The attribute constructor reads the sound flag and the padding ratios. onMeasure
 * turns the ratios into pixels on each pass, and performClick plays the sound before normal click
 * handling.
 */
package com.evdanix.module_library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.support.media.SoundIds;
import com.evdanix.module_library.support.media.SoundPoolHolder;

/**
 * Description：按下图片有点击状态的imageview
 */
public class FeedbackImageView extends AppCompatImageView {
    /**
     * 是否在点击时播放声音
     */
    private boolean playSoundOnClick;

    /**
     * 左上右下的百分比
     */
    private float[] paddingRatios = {0, 0, 0, 0};

    /**
     * Reads no attributes, so the ratios stay 0 and no sound plays.
     */
    public FeedbackImageView(Context context) {
        super(context);
    }

    @SuppressLint("CustomViewStyleable")
    public FeedbackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackImageView);
        playSoundOnClick = typedArray.getBoolean(R.styleable.FeedbackImageView_view_back, false);
        float widthPercent = typedArray.getFloat(R.styleable.FeedbackImageView_view_padding_ratio, 0);
        // A non-zero view_padding_ratio applies to all four sides, and the per-side ratios are
        // then not read.
        if (widthPercent != 0) {
            paddingRatios[0] = widthPercent;
            paddingRatios[1] = widthPercent;
            paddingRatios[2] = widthPercent;
            paddingRatios[3] = widthPercent;
        } else {
            //左上右下的比例
            paddingRatios[0] = typedArray.getFloat(R.styleable.FeedbackImageView_view_padding_left_ratio, 0);
            paddingRatios[1] = typedArray.getFloat(R.styleable.FeedbackImageView_view_padding_top_ratio, 0);
            paddingRatios[2] = typedArray.getFloat(R.styleable.FeedbackImageView_view_padding_right_ratio, 0);
            paddingRatios[3] = typedArray.getFloat(R.styleable.FeedbackImageView_view_padding_bottom_ratio, 0);
        }
        typedArray.recycle();
    }

    public FeedbackImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Left and right come from the width, top and bottom from the height, truncated: a 200 px
        // width with 0.1 gives 20 px on each side. With zero ratios the padding becomes 0,
        // overriding any padding set elsewhere.
        setPadding((int) (paddingRatios[0] * getMeasuredWidth()),
                (int) (paddingRatios[1] * getMeasuredHeight()),
                (int) (paddingRatios[2] * getMeasuredWidth()),
                (int) (paddingRatios[3] * getMeasuredHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable drawable = getDrawable();
        if (drawable==null){
            drawable = getBackground();
        }
        //获取这个事件的类型,如触摸,平移,弹起等事件
        int eventAction = event.getAction();
        switch (eventAction) {
            //手指按下屏幕时执行
            case MotionEvent.ACTION_DOWN:
                // Only clickable views are darkened. mutate() keeps the filter off other drawables
                // loaded from the same resource.
                if (drawable != null&&isClickable()) {
                    // 如果设置了点击样式,设置颜色过滤
                    drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
                break;
            //手指离开屏幕时执行
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The filter is cleared whether or not the view is clickable, so a release always
                // restores the colours.
                if (drawable != null) {
                    // 如果设置了点击样式,清除颜色过滤
                    drawable.mutate().clearColorFilter();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
        }
        //当值为false时,常出现点击该控件可触发action_down事件,但不会触发action_up
        return super.onTouchEvent(event);
    }

    @Override
    public void playSoundEffect(int soundConstant) {
        super.playSoundEffect(soundConstant);
    }

    @Override
    public boolean performClick() {
        //播放声音
        if (playSoundOnClick) {
            // BACK_CLICKED plays before super.performClick() runs the click listeners.
            SoundPoolHolder.getSoundPool().play(SoundIds.BACK_CLICKED);
        }
        return super.performClick();
    }
}
