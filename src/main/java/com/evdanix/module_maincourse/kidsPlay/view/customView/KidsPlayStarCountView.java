/*
 * Draws a non-negative integer as a row of digit images, scaled to fit within 90% of the view and
 * centered. layout records the view size and lays out the digits again, and so does setCount.
 * layoutDigits does nothing while the width is 0, so a count set before the first layout is
 * applied when layout runs. onDraw only draws the drawables that layoutDigits has already bounded.
 */
package com.evdanix.module_maincourse.kidsPlay.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.evdanix.module_maincourse.R;

import java.util.ArrayList;

public class KidsPlayStarCountView extends View {
    /**
     * Keyed by the character codes of '0' to '9', so each char from the count string looks up its
     * image directly.
     */
    private static final SparseIntArray DIGIT_DRAWABLES = new SparseIntArray();

    static {
        DIGIT_DRAWABLES.put(0x30, R.drawable.mc_kp_play_count_0);
        DIGIT_DRAWABLES.put(0x31, R.drawable.mc_kp_play_count_1);
        DIGIT_DRAWABLES.put(0x32, R.drawable.mc_kp_play_count_2);
        DIGIT_DRAWABLES.put(0x33, R.drawable.mc_kp_play_count_3);
        DIGIT_DRAWABLES.put(0x34, R.drawable.mc_kp_play_count_4);
        DIGIT_DRAWABLES.put(0x35, R.drawable.mc_kp_play_count_5);
        DIGIT_DRAWABLES.put(0x36, R.drawable.mc_kp_play_count_6);
        DIGIT_DRAWABLES.put(0x37, R.drawable.mc_kp_play_count_7);
        DIGIT_DRAWABLES.put(0x38, R.drawable.mc_kp_play_count_8);
        DIGIT_DRAWABLES.put(0x39, R.drawable.mc_kp_play_count_9);
    }

    private int count;
    private Rect viewBounds;
    private Rect digitsBounds;
    private ArrayList<Drawable> digitDrawables;

    public KidsPlayStarCountView(Context context) {
        super(context);
        init();
    }

    public KidsPlayStarCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KidsPlayStarCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Only the width and height of these bounds are used, so the parent-relative offsets do
        // not matter.
        viewBounds.set(l, t, r, b);
        layoutDigits();
    }

    private void init() {
        viewBounds = new Rect();
        digitsBounds = new Rect();
        digitDrawables = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Drawable drawable : digitDrawables) {
            drawable.draw(canvas);
        }
    }

    public void setCount(int count) {
        this.count = count;
        layoutDigits();
    }

    public int getCount() {
        return count;
    }

    public void layoutDigits() {
        int width = viewBounds.width();
        if (width <= 0) {
            return;
        }
        String countStr;
        // Negative counts are drawn as 0, so no minus sign ever needs an image.
        if (count < 0){//默认为0
            countStr = "0";
        } else {
            countStr = String.valueOf(count);
        }
        digitDrawables.clear();

        // The row width starts as the total gap width, 5 px between neighbours (for example 5 for
        // "12"), and the loop then adds each digit's intrinsic width.
        digitsBounds.right = (countStr.length() - 1) * 5;//数字间的间隙5px

        for (char digit : countStr.toCharArray()) {
            Drawable digitDrawable = getDigitDrawable(DIGIT_DRAWABLES.get(digit));
            digitsBounds.right += digitDrawable.getIntrinsicWidth();
            digitDrawables.add(digitDrawable);
        }

        //把所有的图片画在一个矩形图片中
        int height = digitDrawables.get(0).getIntrinsicHeight();
        digitsBounds.bottom = height;
        //相当于 digitsBounds.height() * (viewBounds.width() * 0.9f / digitsBounds.width());
        digitsBounds.bottom = (int) (digitsBounds.height() * ((viewBounds.width() * 0.9f) / digitsBounds.width()));
        digitsBounds.right = (int) (viewBounds.width() * 0.9f);

        // If the scaled height is over 90% of the view height, the row is fitted by height
        // instead. In the example, 85 exceeds 54, giving 114 by 54.
        if (digitsBounds.height() > viewBounds.height() * 0.9f) {
            digitsBounds.right = (int) (digitsBounds.width() * ((viewBounds.height() * 0.9f) / digitsBounds.height()));
            digitsBounds.bottom = (int) (viewBounds.height() * 0.9f);
        }
        // The offsets center the row in the view's own coordinates, as onDraw draws it.
        int l = (viewBounds.width() - digitsBounds.width()) / 2,
                t = (viewBounds.height() - digitsBounds.height()) / 2,
                r;

        for (Drawable drawable : digitDrawables) {
            height = drawable.getIntrinsicHeight();
            // Each digit is scaled to the common row height, keeping its aspect ratio. The 5 px
            // gaps are not scaled.
            r = (int) (drawable.getIntrinsicWidth() * (digitsBounds.height() * 1f / height));
            drawable.setBounds(l, t, l + r, t + digitsBounds.height());
            l += r + 5;//图片间的间隙5px
        }

        if (digitDrawables.size() > 0) {
            invalidate();
        }
    }

    public Drawable getDigitDrawable(int drawableId){
        return getResources().getDrawable(drawableId);
    }
}
