/*
 * Shows toasts with custom layouts: titled toasts use one layout centered on screen, plain ones
 * another near the bottom, and showDelayed cancels its toast after a chosen delay. Every method
 * returns without showing anything when called off the main thread, rather than posting to it. The
 * public short and long methods only pick the duration and pass it to a private builder, which
 * inflates the view, sets its text, places it and shows it.
 */
package com.evdanix.module_library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.module_library.R;

public class ToastUtils {

    /**
     * 显示具有标题的 toast，短
     *
     * @param context
     * @param title
     * @param content
     */
    public static void showTitledShort(Context context, String title, String content) {
        showToast(context, title, content, Toast.LENGTH_SHORT);
    }


    /**
     * 显示具有标题的 toast，长
     *
     * @param context
     * @param title
     * @param content
     */
    public static void showTitledLong(Context context, String title, String content) {
        showToast(context, title, content, Toast.LENGTH_LONG);
    }

    /**
     * 显示 toast，短
     *
     * @param context
     * @param content
     */
    public static void showShort(Context context, String content) {
        showStarkToast(context, content, Toast.LENGTH_SHORT);
    }

    /**
     * 显示 toast，长
     *
     * @param context
     * @param content
     */
    public static void showLong(Context context, String content) {
        showStarkToast(context, content, Toast.LENGTH_LONG);
    }


    private static void showToast(Context context, String title, String content, int duration) {
        // Called from a background thread this returns silently; callers there must post to the
        // main looper themselves.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        // Inflated with a null parent, so the layout's root layout params are ignored and the view
        // wraps its content.
        View view = LayoutInflater.from(context).inflate(R.layout.lib_text_pop, null);
        TextView titleTxt = view.findViewById(R.id.text_pop_title);
        titleTxt.setText(title);
        TextView contentTxt = view.findViewById(R.id.text_pop_content);
        contentTxt.setText(content);

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        toast.show();
    }


    private static void showStarkToast(Context context, String content, int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.lib_layout_starkid_toast, null);
        TextView contentTxt = view.findViewById(R.id.text_pop_content);
        contentTxt.setText(content);

        Toast toast = new Toast(context);
        // Placed at the bottom edge, raised 100 pixels; the offset is in pixels, not dp.
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(duration);
        toast.setView(view);

        toast.show();
    }

    public static void showDelayed(Context context, String content, long delayMillis) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // makeText supplies a LENGTH_LONG toast whose default view is then replaced by the
        // inflated layout.
        final Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
        View view = LayoutInflater.from(context).inflate(R.layout.lib_layout_starkid_toast, null);
        TextView contentTxt = view.findViewById(R.id.text_pop_content);
        contentTxt.setText(content);
        toast.setView(view);
        toast.show();
        // This Handler binds to the current, main, looper, so cancel runs on the main thread after
        // delayMillis; a delay longer than the long duration has no visible effect, since the
        // toast is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, delayMillis);
    }


}
