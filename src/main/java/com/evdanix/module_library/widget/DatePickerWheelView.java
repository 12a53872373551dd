/*
 * Date-picking overlay whose constructor stores the initial date and callback. configView(), run
 * during show(), limits the picker to 20 years either side of today, loads the stored date, makes
 * the dividers transparent and sizes the spinner margins from screen height. Tapping ensure
 * reports the date and then dismisses; tapping the root dismisses without reporting.
 */
package com.evdanix.module_library.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.DatePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evdanix.module_library.R;
import com.evdanix.module_library.utils.ScreenUtils;

import java.util.Calendar;

/**
 * description：选择日期的滚轮Dialog
 */
public class DatePickerWheelView extends BaseDialogView implements DatePicker.OnDateChangedListener {

    private CustomDatePicker datePicker;

    private OnDateSetListener listener;

    /**
     * month is zero-based, in the same form DatePicker expects, because it is passed straight to
     * init().
     */
    private int year;
    private int month;
    private int day;

    public DatePickerWheelView(Context context, int year, int month, int day, OnDateSetListener listener) {
        super(context);
        setDate(year, month, day, listener);
    }

    /**
     * Takes effect only if called before show(), since configView() reads these fields.
     */
    public void setDate(int year, int month, int day, OnDateSetListener listener) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.lib_fragment_dialog_date_picker;
    }

    @Override
    protected void configView(View contentView) {
        datePicker = contentView.findViewById(R.id.date_pick);
        setMinDate(datePicker);
        setMaxDate(datePicker);
        datePicker.init(year, month, day, this);
        datePicker.setDividerColor(Color.TRANSPARENT);
        // The margin scales with screen height: 2244 px gives 65 px, and 1080 px gives 1080 × 65 /
        // 2244 = 31 px after integer division. Multiplying before dividing keeps 65/2244 from
        // truncating to 0.
        datePicker.setPickerMargin(ScreenUtils.getScreenHeight(getContext()) * 65 / 2244);
        FeedbackImageView ensureView = contentView.findViewById(R.id.ensure);
        ConstraintLayout rootView = contentView.findViewById(R.id.date_picker_root);
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDate();
                dismiss();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDateChanged(DatePicker view, final int year, final int month, final int dayOfMonth) {
        if (view.getId() == R.id.date_pick) {
            view.init(year, month, dayOfMonth, this);
        }
    }

    /**
     * 点击确定按钮
     */
    private void confirmDate() {
        if (listener != null) {
            datePicker.clearFocus();
            // The month gets 1 added, so the callback receives 1–12: March arrives as 3 while the
            // picker holds 2. Without a listener nothing is reported.
            listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
    }

    private void setMinDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // The same instant 20 years back is the earliest selectable time, and setMaxDate mirrors
        // this 20 years ahead.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 20);
        datePicker.setMinDate(calendar.getTimeInMillis());
    }

    private void setMaxDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 20);
        datePicker.setMaxDate(calendar.getTimeInMillis());
    }

    /****************************************
     * 公布回调接口
     * <p>
     *************************************/
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }
}
