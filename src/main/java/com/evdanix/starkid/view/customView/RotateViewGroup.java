package com.evdanix.starkid.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A group whose view animation (its rotation) blocks the home screen's clicks: isRotating is true
 * from the start to the end of the animation.
 */
public class RotateViewGroup extends FrameLayout {

    public static boolean isRotating = false;

    public RotateViewGroup(Context context) {
        super(context);
    }

    public RotateViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        isRotating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        isRotating = false;
    }
}
