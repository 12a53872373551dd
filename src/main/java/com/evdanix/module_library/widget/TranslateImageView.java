/*
 * An image view that can scale its measured size by realScale and shift itself by fractions of
 * that size, with all three values read from layout attributes. Every measure pass recomputes the
 * size and both translations, so a translation set from outside is replaced on the next measure.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evdanix.module_library.R;

/**
 * @Des:按比例调整ImageView的纵坐标y、横坐标x和尺寸
 */
public class TranslateImageView extends AppCompatImageView {

    /**
     * Float.MIN_VALUE, the smallest positive float, marks an attribute as absent. A value equal to
     * exactly that would be ignored.
     */
    private static final float UNSET = Float.MIN_VALUE;

    /**
     * Fraction of the measured height used as the vertical offset; translateRatioX is the same for
     * the width.
     */
    private float translateRatio;
    private float translateRatioX;
    private float realScale;


    public TranslateImageView(Context context) {
        this(context, null);
    }

    public TranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TranslateImageView);
        translateRatio = typedArray.getFloat(R.styleable.TranslateImageView_translateRatio, UNSET);
        translateRatioX = typedArray.getFloat(R.styleable.TranslateImageView_translateRatioX, UNSET);
        realScale = typedArray.getFloat(R.styleable.TranslateImageView_realScale, UNSET);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Scaling comes before the translations so they use the scaled size, e.g. height 200 at
        // scale 0.5 gives 100, and translateRatio 0.2 then shifts by 20 px.
        if (realScale != UNSET) {
            // The int cast truncates, e.g. a width of 101 at scale 0.5 becomes 50.
            setMeasuredDimension(
                    (int) (getMeasuredWidth() * realScale)
                    , (int) (getMeasuredHeight() * realScale));
        }
        if (translateRatio != UNSET) {
            setTranslationY(getMeasuredHeight() * translateRatio);
        }
        if (translateRatioX != UNSET) {
            setTranslationX(getMeasuredWidth() * translateRatioX);
        }
    }
}
