/*
 * A DatePicker that collects its NumberPicker spinners once, at construction, so their side
 * margins and divider drawable can be changed later. Every constructor runs initPickers(), and
 * setPickerMargin and setDividerColor then loop over that list.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomDatePicker extends DatePicker {

    private List<NumberPicker> pickers;

    public CustomDatePicker(Context context) {
        super(context);
        initPickers();
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPickers();
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPickers();
    }

    /**
     * 获取NumberPicker类
     */
    private void initPickers() {
        pickers = new ArrayList<>();
        // Expects the first child to be a LinearLayout whose first child is the LinearLayout
        // holding the spinners. Any other child structure makes these casts throw
        // ClassCastException.
        LinearLayout linearLayout = (LinearLayout) ((LinearLayout) this.getChildAt(0)).getChildAt(0);
        for (int i = 0, count = linearLayout.getChildCount(); i < count; i++) {
            NumberPicker numberPicker = (NumberPicker) linearLayout.getChildAt(i);
            // Inserting at index i keeps the list in the spinners' on-screen order.
            pickers.add(i, numberPicker);
        }
    }

    /**
     * 设置间距
     */
    public void setPickerMargin(int margin) {
        // Applies margin pixels to both sides of each spinner. On API 17 and later, start and end
        // margins are set too, so direction-aware layout uses the same value.
        for (NumberPicker p : pickers) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) p.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(margin);
                layoutParams.setMarginEnd(margin);
            }
            p.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置分隔线颜色
     */
    public void setDividerColor(int color) {
        for (int i = 0; i < pickers.size(); i++) {
            NumberPicker picker = pickers.get(i);
            try {
                // Replaces the private mSelectionDivider field through reflection. If the field is
                // absent or inaccessible, the error is printed and the loop moves on to the next
                // picker.
                Field dividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
                dividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(color);
                dividerField.set(picker, colorDrawable);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
