/*
 * Infers soft keyboard show and hide events from changes in the window's visible height, reported
 * on every global layout of the activity's decor view. attach builds the listener and then sets
 * the callback, so layouts before that point only update the stored height. Only changes larger
 * than 200 while the visible frame is wider than tall are reported. In frames taller than wide,
 * height changes raise no event.
 */
package com.evdanix.module_library.download;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 判断键盘逻辑
 */
public class SoftKeyBoardListener {
    private View decorView;
    /**
     * Last visible height used as the baseline; 0 means no layout has been measured yet.
     */
    private int visibleHeight;
    // 键盘状态监听器
    private OnSoftKeyBoardChangeListener listener;

    /*
     * 构造方法。传入页面所在的Activity，给其根视图绑定视图树观察者，监控可视高度的变化。
     * 在宽大于高时：可视高度比之前变小超过200，判定为键盘弹出；比之前变大超过200，判定为键盘收回。
     * 首次回调只记录宽高中较小的值作为初始可视高度。
     */
    public SoftKeyBoardListener(Activity activity) {
        // 获取Activity的根视图。
        decorView = activity.getWindow().getDecorView();
        // 监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变。
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取当前根视图在屏幕上显示的大小。
                Rect r = new Rect();
                //获取当前页面的可视区域
                decorView.getWindowVisibleDisplayFrame(r);
                // This local shadows the field, so the field is always reached through
                // SoftKeyBoardListener.this.
                int visibleHeight = r.height();
                if (SoftKeyBoardListener.this.visibleHeight == 0) {
                    // Example: a first frame of 1920 by 1080 stores 1080 and reports nothing.
                    SoftKeyBoardListener.this.visibleHeight = Math.min(r.height(),r.width());
                    return;
                }
                if (SoftKeyBoardListener.this.visibleHeight == visibleHeight) {
                    return;
                }
                // 根视图显示高度变小超过200，可以看作软键盘显示了。
                if (SoftKeyBoardListener.this.visibleHeight - visibleHeight > 200 && r.height() < r.width()) {
                    if (listener != null) {
                        listener.onKeyboardShown(SoftKeyBoardListener.this.visibleHeight - visibleHeight);
                    }
                    SoftKeyBoardListener.this.visibleHeight = visibleHeight;
                    return;
                }
                // 根视图显示高度变大超过200，可以看作软键盘隐藏了。
                if (visibleHeight - SoftKeyBoardListener.this.visibleHeight > 200 && r.height() < r.width()) {
                    if (listener != null) {
                        listener.onKeyboardHidden(visibleHeight - SoftKeyBoardListener.this.visibleHeight);
                    }
                    SoftKeyBoardListener.this.visibleHeight = visibleHeight;
                    return;
                }
            }
        });
    }

    /**
     * 设置键盘状态监听接口。
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        // Private; callers set the listener through attach.
        this.listener = listener;
    }

    /*
     * 键盘状态监听接口。
     */
    public interface OnSoftKeyBoardChangeListener {
        // 键盘被弹出时回调。
        void onKeyboardShown(int keyboardHeight);
        // 键盘被收起时回调。
        void onKeyboardHidden(int keyboardHeight);
    }

    /**
     * The only way outside code sets a listener; the created instance is not returned.
     */
    public static void attach(Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
    }
}
