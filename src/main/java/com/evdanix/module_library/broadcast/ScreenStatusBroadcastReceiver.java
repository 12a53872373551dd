/*
 * Maps four broadcast actions to string events on the shared EventStream: screen on, screen off,
 * user present (device unlocked) and notification opened. Any other action posts nothing.
 */
package com.evdanix.module_library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdanix.module_library.i.EventStream;

public class ScreenStatusBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            EventStream.getInstance().post("screen_on");
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            EventStream.getInstance().post("screen_off");
        }
        else if (Intent.ACTION_USER_PRESENT.equals(action))
        {
            EventStream.getInstance().post("user_present");
        }
        else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
        {
            EventStream.getInstance().post("notification_opened");
        }
    }

}
