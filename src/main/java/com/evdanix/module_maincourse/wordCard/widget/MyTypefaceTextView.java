/*
 * Sets a TypefaceTextView's text and, when the text is wider than the view's content area and
 * contains slashes, shows each slash-separated part on its own line. The width check runs in a
 * task posted to the view, so it compares against the view's measured size.
 */
package com.evdanix.module_maincourse.wordCard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.evdanix.module_library.widget.TypefaceTextView;

public class MyTypefaceTextView extends TypefaceTextView {


    public MyTypefaceTextView(Context context) {
        super(context);
    }

    public MyTypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //判断是否折行
    public void setTextValue(String value){
        final String text = value;
        // Posting lets a pending layout run first; before the first measure getMeasuredWidth() is
        // 0, and any text with a slash would then be split.
        post(new Runnable() {
            @Override
            public void run() {
                TextPaint pf = getPaint();
                Rect bound = new Rect();
                // Example: "red/green" measuring 180 px, in a view with 150 px between its
                // paddings, becomes "red" and "green" on two lines. Every slash is replaced, not
                // just the first.
                pf.getTextBounds(text,0,text.length(),bound);
                //文字超出可用宽度且含有"/"时 实现换行
                if(bound.width()>(getMeasuredWidth()-(getPaddingLeft()+getPaddingRight()))&&text.contains("/")){
                    //把"/"替换为换行符
                    setText(text.replace("/","\n"));
                }else {
                    setText(text);
                }


            }
        });
    }

}
