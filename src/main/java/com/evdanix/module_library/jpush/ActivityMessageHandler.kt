/*
 * Lets a caller show type "0" pushes itself instead of opening MessageListActivity.
 */
package com.evdanix.module_library.jpush

import com.evdanix.module_library.jpush.bean.PushBean

interface ActivityMessageHandler {

    fun onShowActivityMessage(pushData: PushBean)
}
