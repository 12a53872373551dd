/*
 * Handles JPush broadcasts. For any broadcast with extras, the notification is cleared when this
 * app's process is in the foreground. For an opened notification, a PushBean is rebuilt from the
 * extras and handed to an activity. When APresenter.list is empty, the app starts through its
 * launcher intent. Otherwise MainActivity or PushMessageHandleActivity gets the bean. Exceptions
 * are caught and printed, so the receiver never throws.
 */
package com.evdanix.module_library.jpush

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.decouple.APresenter
import com.evdanix.module_library.jpush.bean.PushBean
import com.google.gson.Gson

class PushReceiver : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return

        try {
            val bundle = intent?.extras
            if (bundle != null) {
                if (isAppProcesses(context)) {
                    // Bundle.getInt returns 0 when the extra is absent, so the ID passed here is
                    // then 0.
                    JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID))
                }
                when (intent?.action) {
                    JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                        handleOpenAction(context, bundle)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleOpenAction(context: Context, bundle: Bundle) {
        // All three extras are required, and a tap with any of them missing is ignored. The title
        // and alert text then overwrite the bean's title and content fields.
        val extrasJson = bundle.getString(JPushInterface.EXTRA_EXTRA) ?: return
        val title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) ?: return
        val alertTip = bundle.getString(JPushInterface.EXTRA_ALERT) ?: return
        val pushBean = Gson().fromJson<PushBean>(extrasJson, PushBean::class.java)
        pushBean.messageTitle = title
        pushBean.messageContent = alertTip
        if (APresenter.list.isNullOrEmpty()) {
            // 启动程序
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (intent != null) {
                // 重复点击此通知，不会多次重启程序
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                intent.putExtra(PushBean.PUSH_BEAN, pushBean)
                context.startActivity(intent)
            }
        } else {
            // Only the simple class name of the last entry is compared, so any class named
            // MainActivity matches.
            val intent: Intent = if (APresenter.list.last().javaClass.simpleName == "MainActivity") {
                Intent(context, RouterT.getClassByTag("MainActivity"))
            } else {
                // 传递pushBean
                Intent(context, RouterT.getClassByTag("PushMessageHandleActivity"))
            }
            intent.let {
                // NEW_TASK is required because the activity is started from a receiver's context
                // rather than from an activity.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it.putExtra(PushBean.PUSH_BEAN, pushBean)
                context.startActivity(it)
            }
        }

    }

    /**
     * Returns true only when a running process with this app's package name has foreground
     * importance. A null process list gives false.
     */
    private fun isAppProcesses(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.runningAppProcesses?.let {
            for (info in it) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && info.processName == context.packageName) {
                    return true
                }
            }
        }
        return false
    }
}
