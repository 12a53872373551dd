/*
 * Checks the push-tap path. A JPush notification-opened broadcast, sent while another screen is
 * open, starts PushMessageHandleActivity. That activity routes to the message detail screen with a
 * PushBean carrying the message id from the extra JSON, then finishes.
 */
package com.evdanix.starkid.view;

import android.content.Intent;
import android.os.Looper;

import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.jpush.bean.PushBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageHandleActivityTest {

    @Test
    public void pushTappedOverAnotherScreenIsRoutedToItsPage() {
        // Puts another screen in front before the push arrives.
        Robolectric.buildActivity(FreeCourseEntrance.class).setup();
        // setPackage limits the broadcast to this app's receivers. The EXTRA_EXTRA JSON carries
        // the message id that is checked at the end.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"messageId\":\"7\",\"messageType\":\"1\"}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Hello")
                .putExtra(JPushInterface.EXTRA_ALERT, "A new lesson"));
        shadowOf(Looper.getMainLooper()).idle();
        // The start is read from the application's shadow, not an activity's, because the receiver
        // starts the handler from the application context.
        Intent handle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushMessageHandleActivity.class.getName(), handle.getComponent().getClassName());

        PushMessageHandleActivity activity = Robolectric.buildActivity(PushMessageHandleActivity.class, handle).setup().get();
        // The routed Intent is already queued when setup returns, and the handler is finishing.
        Intent routed = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouterT.getClassByTag("MessageDetailActivity").getName(), routed.getComponent().getClassName());
        assertEquals("7", ((PushBean) routed.getParcelableExtra(PushBean.PUSH_BEAN)).getMessageId());
        assertTrue(activity.isFinishing());
    }
}
