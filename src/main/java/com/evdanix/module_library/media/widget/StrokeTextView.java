/*
 * Draws outlined text by stacking two renderings. A hidden inner TextView uses a 7 px stroke-style
 * paint in a fixed color and is kept in step with this view's text, layout params, measure and
 * layout. It is drawn first, so this view's normal fill text lands on top of the outline.
 */
package com.evdanix.module_library.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    private TextView textView;

    public StrokeTextView(Context context) {
        super(context);
        textView = new TextView(context);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context, attrs);
        applyStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new TextView(context, attrs, defStyleAttr);
        applyStroke();
    }

    public void applyStroke() {

        TextPaint tp = textView.getPaint();
        tp.setStrokeWidth(7.0f);
        tp.setStyle(Paint.Style.STROKE);
        tp.setDither(true);    //设置防抖动
        tp.setAntiAlias(true);
        textView.setTextColor(Color.parseColor("#fec44e"));
        // Gravity is copied once at construction; later gravity changes on this view do not reach
        // the outline.
        textView.setGravity(this.getGravity());


    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        textView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence tt = textView.getText();
        // The text is copied only when it differs, and a redraw is requested so the outline
        // matches the new text.
        if (tt == null || !tt.equals(this.getText())) {
            textView.setText(this.getText());
            postInvalidate();
        }
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        textView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the outline is drawn first and the fill over it; reversed, the stroke
        // would cover the fill.
        textView.draw(canvas);
        super.onDraw(canvas);
    }

}
