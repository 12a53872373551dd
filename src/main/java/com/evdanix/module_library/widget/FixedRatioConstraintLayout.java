/*
 * Adjusts the measure specs handed to ConstraintLayout so that one side follows the other through
 * a ratio before normal measuring. relyOn picks which side is taken as given. ratioType picks
 * whether the ratio (dependent side divided by given side) is applied exactly, as a lower bound or
 * as an upper bound. A ratio of -1 turns the adjustment off, and specs then pass straight through.
 * The three values are read from XML attributes at construction, and only ratio can be changed
 * afterwards.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.R;

/**
 * 使用了约束布局的控件，给宽度或高度设置了戒指match
 * 使用此view自定义比例就失去了作用，此时可将其宽或者高设置为一个固定的值
 * 可根据ratio获取另一个维度的值
 */

public class FixedRatioConstraintLayout extends ConstraintLayout {

    /**
     * Multiplier for the dependent side (dependent = given × ratio); -1 is the sentinel that
     * disables every adjustment in onMeasure.
     */
    private float ratio=-1;

    private int relyOn = 0;// 根据宽/高来计算的标志， 0是高，1是宽
    private int ratioType = 0;// 1为最小比例，-1为最大比例，其他为固定比例

    public FixedRatioConstraintLayout(Context context) {
        super(context);
    }

    public FixedRatioConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FixedRatioConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Only stores the value, which the next onMeasure call uses; passing -1 switches back to plain
     * ConstraintLayout measuring.
     */
    public void setRatio(float ratio){
        this.ratio=ratio;
    }
    /**
     * The one-argument constructor never calls this, so a view created in code keeps ratio -1 and
     * measures normally until setRatio is called.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs!=null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioConstraintLayout);
            // When the XML omits dimension_ratio the ratio is still 0.5, so every view with
            // attributes is adjusted.
            ratio = array.getFloat(R.styleable.FixedRatioConstraintLayout_dimension_ratio, 0.5f);// 使用自定义属性
            relyOn = array.getInt(R.styleable.FixedRatioConstraintLayout_rely_on, 0);
            ratioType = array.getInt(R.styleable.FixedRatioConstraintLayout_ratio_type, 0);
            array.recycle();
        } else {
            ratio=-1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(ratio!=-1) {
            if(ratioType== 1) {// ratio作为最小比例
                if(relyOn == 1) {// 宽定高
                    int finalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                    // Example with width 400, height 100 and ratio 0.5: 100/400 = 0.25 is below
                    // 0.5, so the height becomes 400 × 0.5 = 200, while a height of 300 (0.75) is
                    // kept. A width of 0 gives Infinity or NaN, neither compares below ratio, so
                    // the height is kept.
                    if ((1.0f * View.MeasureSpec.getSize(heightMeasureSpec) / (1.0f * finalWidth)) < ratio) {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (finalWidth * ratio), View.MeasureSpec.EXACTLY);
                    } else {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
                    }
                    // Both sides end up EXACTLY, so an AT_MOST or UNSPECIFIED spec from the parent
                    // becomes a fixed size equal to its given size.
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY);
                } else {// 高定宽
                    int finalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                    if ((1.0f * View.MeasureSpec.getSize(widthMeasureSpec) / (1.0f * finalHeight)) < ratio) {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (finalHeight * ratio), View.MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
                    }
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);
                }
            } else if(ratioType== -1){// ratio作为最大比例
                if(relyOn == 1) {// 宽定高
                    int finalWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                    // Mirror of the minimum case: with width 400 and ratio 0.5, a height of 300
                    // (0.75 > 0.5) is cut to 200, while a height of 100 is kept.
                    if ((1.0f * View.MeasureSpec.getSize(heightMeasureSpec) / (1.0f * finalWidth)) > ratio) {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (finalWidth * ratio), View.MeasureSpec.EXACTLY);
                    } else {
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
                    }
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY);
                } else {// 高定宽
                    int finalHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                    if ((1.0f * View.MeasureSpec.getSize(widthMeasureSpec) / (1.0f * finalHeight)) > ratio) {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (finalHeight * ratio), View.MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
                    }
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);
                }
            } else {
                // Fixed ratio: only the dependent spec is replaced, e.g. width 300 × 0.5 gives an
                // exact height of 150, truncated by the int cast; the given side keeps the
                // parent's original mode.
                if (relyOn == 1) {// 宽定高
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * ratio), View.MeasureSpec.EXACTLY);
                } else {// 高定宽
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(heightMeasureSpec) * ratio), View.MeasureSpec.EXACTLY);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
