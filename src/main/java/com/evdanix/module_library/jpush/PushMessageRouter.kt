/*
 * Turns a PushBean carried in an Intent into an activity launch, and picks the target activity by
 * the bean's message type. A non-null handler takes type "0" messages in place of the list screen.
 * Nothing runs while eye-protection mode is enabled.
 */
@file:JvmName("PushMessageRouter")

package com.evdanix.module_library.jpush

import android.content.Context
import android.content.Intent
import com.evdanix.module_library.application.RouterT
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager
import com.evdanix.module_library.jpush.bean.PushBean

fun handlePushMessage(context: Context, intent: Intent, handler: ActivityMessageHandler?) {
    if (EyeProtectionManager.EyeProtectionHelper.isEnabled()) return
    val pushData = intent.getParcelableExtra<PushBean>(PushBean.PUSH_BEAN) ?: return
    var intent: Intent? = null
    when (pushData.messageType) {
        "0" -> {
            if (handler != null) {
                handler.onShowActivityMessage(pushData)
            } else {
                intent = Intent(context, RouterT.getClassByTag("MessageListActivity"))
            }
        }
        "1",
        "2",
        "3",
        "5" -> {
            intent = Intent(context, RouterT.getClassByTag("MessageDetailActivity"))
        }
        "4" -> {
        }
    }
    // Only types that set a target reach this step, and the bean is attached again under the same
    // key so the target activity can read it.
    intent?.let {
        it.putExtra(PushBean.PUSH_BEAN, pushData)
        context.startActivity(it)
        println("start activity ${it.component?.className}")
    }
}
