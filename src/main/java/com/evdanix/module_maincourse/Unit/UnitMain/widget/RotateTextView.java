/*
 * Draws an ordinary AppCompat text view and then tilts the whole view 10 degrees counterclockwise
 * about its pivot.
 */
package com.evdanix.module_maincourse.Unit.UnitMain.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <p> 文字倾斜的TextView
 */

public class RotateTextView extends AppCompatTextView {

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rotation is set from inside onDraw, after the first unrotated draw, and it is set
        // again on every later draw.
        this.setRotation(-10);
    }
}
