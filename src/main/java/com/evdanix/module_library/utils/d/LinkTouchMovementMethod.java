/*
 * Replaces LinkMovementMethod's touch handling for ClassicTouchableSpan text. On press it finds
 * the span under the finger, marks it pressed and selects its text, and moving off that span
 * cancels the press. On release or any other action, it hands the event to LinkMovementMethod only
 * if the span is still active, then clears the selection. activeSpan carries the touched span
 * between the events of one gesture.
 */
package com.evdanix.module_library.utils.d;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evdanix.module_library.utils.LogUtil;
import com.evdanix.module_phonics.picture_park.view.read.ClassicTouchableSpan;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    private ClassicTouchableSpan activeSpan;
    private boolean deselectOnUp = false;

    /**
     * A public switch: when it is false, every touch returns false and is left unconsumed.
     */
    public boolean enabled = true;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (!enabled) return false;

        LogUtil.logInfo("LinkTouchMovementMethod", "onTouchEvent");

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activeSpan = findSpanAt(widget, buffer, event);
                if (activeSpan != null) {
                    activeSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(activeSpan), buffer.getSpanEnd(activeSpan));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final ClassicTouchableSpan touchedSpan = findSpanAt(widget, buffer, event);
                // Only leaving the span cancels the press; moving within it keeps the press, so
                // the later release still reaches super.
                if (activeSpan != null && touchedSpan != activeSpan) {
                    activeSpan.setPressed(false);
                    activeSpan = null;
                    Selection.removeSelection(buffer);
                }
                break;
            // Covers ACTION_UP, ACTION_CANCEL and any other action.
            default:
                if (activeSpan != null) {
                    if (deselectOnUp) {
                        activeSpan.setPressed(false);
                    }
                    super.onTouchEvent(widget, buffer, event);
                }
                activeSpan = null;
                Selection.removeSelection(buffer);
                break;
        }
        // Every handled event is consumed, including touches that hit no span.
        return true;
    }

    /**
     * Maps the touch point from view coordinates to layout coordinates by subtracting the padding
     * and adding the scroll; with x=120, total left padding 20 and scrollX 0, the layout x is 100.
     * The text offset nearest that point picks the span, the first one returned wins if several
     * cover it, and null means none.
     */
    private ClassicTouchableSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        ClassicTouchableSpan[] spans = buffer.getSpans(off, off, ClassicTouchableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
