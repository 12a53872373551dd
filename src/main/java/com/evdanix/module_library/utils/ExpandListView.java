/*
 * A ListView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * <p>
 * 功能描述：如果在ScrollView中要嵌套ListView就需要用到此类。<br>
 * 用法：xml中添加控件<br>
 * <p>
 */


public class ExpandListView extends ListView {

    public ExpandListView(Context context) {
        super(context);
    }

    public ExpandListView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public ExpandListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        /**设置不滚动*/
        int expandSpec = MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE>> 2,MeasureSpec.AT_MOST);
        // The top two bits of a MeasureSpec hold the mode, hence the shift by 2; AT_MOST with this
        // huge size lets ListView report the full height of its items.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
