package com.evdanix.module_user.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The login card. A horizontal swipe across it switches between the validate-code page (swipe
 * right) and the password page (swipe left); the page that hosts it also calls finish() on its
 * listener after a login.
 */
public class RectConstraintLayout extends ConstraintLayout {

    private MoveListener moveListener;
    private float downX;
    private float downY;
    private final int touchSlop;

    public RectConstraintLayout(Context context) {
        this(context, null);
    }

    public RectConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Taken over once the finger moves sideways more than it moves up or down.
            float dx = Math.abs(ev.getX() - downX);
            return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && moveListener != null) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                if (dx > 0) {
                    moveListener.moveToValidate();
                } else {
                    moveListener.moveToPw();
                }
            }
        }
        return true;
    }

    public interface MoveListener {
        void moveToValidate();

        void moveToPw();

        void finish();
    }
}
