/*
 * Text view with press feedback, optional text sizing from its measured height or width, and a
 * choice of typeface. The attribute constructor reads the colours, feedback flags, size ratios,
 * typeface and fake bold. onMeasure converts the ratios to pixel sizes before measuring.
 * onTouchEvent either tints the background or swaps the text colour between down and up/cancel.
 * clickStyle gates all touch handling, and backgroundStyle chooses which kind of feedback is used.
 */
package com.evdanix.module_library.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.FontUtils;

public class FeedbackTextView extends AppCompatTextView {

    /**
     * Both strings are parsed with Color.parseColor each time they are used. Each must be a format
     * it accepts, such as "#RRGGBB", or IllegalArgumentException is thrown.
     */
    private String normalColor;
    private String pressColor;
    /**
     * True tints the background on press. False changes the text colour instead and keeps a
     * light-grey filter on the background at rest.
     */
    boolean backgroundStyle;
    /**
     * When false, onTouchEvent returns false at once, so the view shows no feedback and gets no
     * clicks from touch.
     */
    boolean clickStyle;

    /**
     * Text colours in effect before the press changed them.
     */
    private ColorStateList originalTextColors;

    /**
     * 字体大小：使用视图的高度来算大小
     */
    private float textSizePercent;

    /**
     * 字体大小：使用视图的宽度来算大小
     */
    private float textSizeWidthPercent;

    /**
     * 字体  0默认 1、2、3为FontUtils中的字体
     */
    private int typeface = 0;

    public FeedbackTextView(Context context) {
        super(context);
        // Typeface 0 matches no case in applyTypeface, so the default typeface stays.
        applyTypeface(0);
    }

    @SuppressLint("CustomViewStyleable")
    public FeedbackTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackTextView);
        normalColor = typedArray.getString(R.styleable.FeedbackTextView_color_feedback);
        pressColor = typedArray.getString(R.styleable.FeedbackTextView_color_press_feedback);
        clickStyle = typedArray.getBoolean(R.styleable.FeedbackTextView_click_style, true);
        // Falls back to the clickStyle value when the attribute is absent.
        backgroundStyle = typedArray.getBoolean(R.styleable.FeedbackTextView_background_style, clickStyle);
        textSizePercent = typedArray.getFloat(R.styleable.FeedbackTextView_text_size_percent, 0);
        textSizeWidthPercent = typedArray.getFloat(R.styleable.FeedbackTextView_fb_text_size_width_percent, 0);
        boolean fakeBold = typedArray.getBoolean(R.styleable.FeedbackTextView_fb_fake_bold, false);
        if (normalColor != null) {
            setTextColor(Color.parseColor(normalColor));
        }
        typeface = typedArray.getInt(R.styleable.FeedbackTextView_fb_text_typeface, 0);
        typedArray.recycle();
        applyTypeface(typeface);
        getPaint().setFakeBoldText(fakeBold);
        // Without a background the constructor stops here, leaving clickability as the superclass
        // set it and applying no filter.
        if (getBackground() == null) {
            return;
        }
        if (clickStyle) {
            setClickable(true);
        } else {
            setClickable(false);
        }
        if (backgroundStyle) {
            getBackground().mutate().clearColorFilter();
        } else {
            // 未点击时背景颜色
            getBackground().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    public FeedbackTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width ratio is applied first and the height ratio second, so when both are set the
        // height-based size wins. Sizes use the spec size: a 100 px height with 0.5 gives 100 ×
        // 0.5 × 0.96 = 48 px.
        if (textSizeWidthPercent > 0) {
            int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Ratios above 1 are capped at 1, and the field itself is overwritten.
            if (textSizeWidthPercent > 1) {
                textSizeWidthPercent = 1;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * textSizeWidthPercent * 0.96f );
        }
        if (textSizePercent > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (textSizePercent > 1) {
                textSizePercent = 1;
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, height * textSizePercent*0.96f );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 如果设置了背景效果,背景显示过滤颜色
        Drawable background = getBackground();
        if (!clickStyle) {
            return false;
        }
        switch (event.getAction()) {
            // down时,判断是否设置了背景效果,有则有色背景,无则设置字体颜色为灰度
            case MotionEvent.ACTION_DOWN:
                // Tinting the background needs a background, clickability and backgroundStyle.
                // Otherwise the text colour changes, after the current colours are saved.
                if (background != null && isClickable() && backgroundStyle) {
                    // 如果设置了点击样式,设置颜色过滤
                    background.mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    if (isClickable() && getText() != null) {
                        // Saved on each press so the release can restore them when no normalColor
                        // is set.
                        originalTextColors = getTextColors();
                        if (pressColor == null) {
                            setTextColor(Color.LTGRAY);
                        } else {
                            setTextColor(Color.parseColor(pressColor));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Unlike the down branch, this does not check isClickable, so a release always
                // undoes the feedback.
                if (background != null && backgroundStyle) {
                    // 如果设置了背景效果,清除颜色过滤
                    background.mutate().clearColorFilter();
                } else {
                    if (getText() != null) {
                        if (normalColor == null) {
                            // Without normalColor, the release restores the earlier text colour.
                            if (originalTextColors != null) {
                                setTextColor(originalTextColors);
                            }
                        } else {
                            // When normalColor is set, it always takes precedence over the saved
                            // colours.
                            setTextColor(Color.parseColor(normalColor));
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Values 1 to 3 select a FontUtils font; any other value leaves the typeface unchanged.
     */
    private void applyTypeface(int typeface) {
        switch (typeface) {
            case 1:
                Typeface font = FontUtils.getHyxrtFont(getContext());
                setTypeface(font);
                break;
            case 2:
                setTypeface(FontUtils.getXeroxSansFont(getContext()));
                break;
            case 3:
                setTypeface(FontUtils.getFangZhengFont(getContext()));
                break;
        }
    }
    /**
     * Sets both flags to the same value but does not change clickability.
     */
    public void setClickStyle(boolean clickStyle) {
        this.clickStyle = clickStyle;
        setBackgroundStyle(clickStyle);
    }

    /**
     * Needs a background, because getBackground() is dereferenced without a check. The at-rest
     * filter is applied at once.
     */
    public void setBackgroundStyle(boolean backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        if (backgroundStyle) {
            getBackground().mutate().clearColorFilter();
        } else {
           // 未点击时背景颜色
            getBackground().mutate().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        }
    }
}
