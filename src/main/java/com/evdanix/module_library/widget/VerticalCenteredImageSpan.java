/*
 * An image span that draws its drawable centred on the text between ascent and descent, rather
 * than sitting on the baseline.
 */
package com.evdanix.module_library.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * @Des:在textView里面插入图片，使图片相对文字垂直居中
 */
public class VerticalCenteredImageSpan extends ImageSpan {

    public VerticalCenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // image to draw
        Drawable drawable = getDrawable();
        // font metrics of text to be replaced
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The midpoint of baseline plus descent and baseline plus ascent, less half of
        // bounds.bottom. For example, y 100, ascent -30, descent 10 and bounds.bottom 20 give 90 -
        // 10 = 80. Treating bounds.bottom as the height holds when the bounds start at 0.
        int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
