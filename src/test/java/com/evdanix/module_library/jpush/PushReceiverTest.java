/*
 * Tests how a tapped push notification is handled under Robolectric. tapNotification sends the
 * broadcast the push SDK emits on a tap, with the message type in its JSON extras. The app should
 * then start the handling activity with a PushBean. The tests pass that intent to
 * PushMessageRouter.handlePushMessage, which routes by type: "2" opens the message detail screen,
 * "0" goes to the callback the caller supplies, and "4" starts nothing.
 */
package com.evdanix.module_library.jpush;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.starkid.view.FreeCourseEntrance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /** What the push service broadcasts when the user taps its notification. */
    private static void tapNotification(String messageType) {
        Application app = ApplicationProxy.getAppInstance();
        // The title and alert extras become the bean's title and content; the JSON extra carries
        // messageType and messageId.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "今日学习提醒")
                .putExtra(JPushInterface.EXTRA_ALERT, "宝贝今天还没有学习哦")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"messageType\":\"" + messageType + "\",\"messageId\":\"12\"}");
        // setPackage keeps the broadcast to the app's own receivers.
        app.sendBroadcast(opened);
        // Delivers the broadcast and runs whatever its receiver posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedNoticeGoesThroughTheHandlingScreenToTheMessageDetail() {
        FreeCourseEntrance top = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        tapNotification("2");
        // The handling activity is started from the application, not from the screen, so it is
        // read from the application's shadow.
        Intent handling = shadowOf(ApplicationProxy.getAppInstance()).getNextStartedActivity();
        assertEquals(RouterT.getClassByTag("PushMessageHandleActivity").getName(), handling.getComponent().getClassName());
        PushBean bean = handling.getParcelableExtra(PushBean.PUSH_BEAN);
        assertEquals("宝贝今天还没有学习哦", bean.getMessageContent());

        // No callback is given; type "2" is expected to open the detail screen instead.
        PushMessageRouter.handlePushMessage(top, handling, null);
        Intent detail = shadowOf(top).getNextStartedActivity();
        assertEquals(RouterT.getClassByTag("MessageDetailActivity").getName(), detail.getComponent().getClassName());
        assertEquals("2", ((PushBean) detail.getParcelableExtra(PushBean.PUSH_BEAN)).getMessageType());
    }

    @Test
    public void activityMessageGoesToTheScreensHandlerAndStudyReminderOpensNothing() {
        FreeCourseEntrance top = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        PushBean[] shown = new PushBean[1];
        tapNotification("0");
        Intent handling = shadowOf(ApplicationProxy.getAppInstance()).getNextStartedActivity();
        // A one-element array holds the callback's result, since the lambda can only capture
        // effectively final locals.
        PushMessageRouter.handlePushMessage(top, handling, pushData -> shown[0] = pushData);
        assertEquals("今日学习提醒", shown[0].getMessageTitle());
        // A type "0" message goes only to the callback and starts no screen.
        assertNull(shadowOf(top).getNextStartedActivity());

        tapNotification("4");
        // Type "4" is routed with no callback and should open nothing either.
        PushMessageRouter.handlePushMessage(top, shadowOf(ApplicationProxy.getAppInstance()).getNextStartedActivity(), null);
        assertNull(shadowOf(top).getNextStartedActivity());
    }
}
