/*
 * A text view that sets one of the FontUtils typefaces from the type_face attribute, can fake
 * bold, and can size its text as a fraction of the height it is given when measured. The typeface
 * and bold flag are applied once in the constructor; the text size is recomputed on every measure.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.FontUtils;

/**
 * @Des:可以指定TextView的显示字体
 */
public class TypefaceTextView extends AppCompatTextView {

    private int typeFace = 0;//字体样式
    private float textSizeHeightPercent=0;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attrs, typeFace stays 0 and fake bold is left as is.
        if (attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs,R.styleable.TypefaceTextView);
            typeFace=typedArray.getInt(R.styleable.TypefaceTextView_type_face,0);
            textSizeHeightPercent=typedArray.getFloat(R.styleable.TypefaceTextView_text_size_height_percent,0);
            boolean fakeBold=typedArray.getBoolean(R.styleable.TypefaceTextView_ttv_fake_bold,false);
            typedArray.recycle();
            getPaint().setFakeBoldText(fakeBold);
        }
        applyTypeface();
    }

    private void applyTypeface() {
        // Value 0 and any value other than 1 or 2 both fall back to FontUtils.getHyxrtFont.
        if (typeFace == 0) {
            setTypeface(FontUtils.getHyxrtFont(getContext()));
        } else if (1 == typeFace) {
            setTypeface(FontUtils.getXeroxSansFont(getContext()));
        } else if (2 == typeFace) {
            setTypeface(FontUtils.getFangZhengFont(getContext()));
        } else {
            setTypeface(FontUtils.getHyxrtFont(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A value of 0 or below leaves the text size alone.
        if (textSizeHeightPercent>0){
            int heightSize=View.MeasureSpec.getSize(heightMeasureSpec);
            // The clamp writes back to the field, so a value above 1 stays 1 from then on.
            if (textSizeHeightPercent>1){
                textSizeHeightPercent=1;
            }
            // The text size in pixels is the height spec size times the fraction times 0.96, e.g.
            // 100 px at 0.5 gives 48 px. It is set before super.onMeasure so the measurement uses
            // it.
            setTextSize(TypedValue.COMPLEX_UNIT_PX,heightSize*textSizeHeightPercent*0.96f);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
