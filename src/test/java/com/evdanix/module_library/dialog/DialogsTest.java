/*
 * Tests two dialogs shown over a FreeCourseEntrance screen under Robolectric. BuyLevelDialog's
 * submit button should start the purchase page with a URL built from the stub server's base
 * address. MessageDialog should show a push message's title and content and hand that same message
 * to its look listener. Each test first clears the login and starts a fresh stub server, then
 * builds the host screen. The main looper is idled after show() so the dialog's views can be found
 * before they are read or clicked.
 */
package com.evdanix.module_library.dialog;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.jpush.bean.PushBean;
import com.evdanix.starkid.view.FreeCourseEntrance;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private StubServer server;
    private FreeCourseEntrance screen;

    @Before
    public void setUp() throws Exception {
        // nobody logged in, as in a new process (an earlier test's stored token stays in the process's stores)
        HostServices.freshProcess();
        // A new stub server for each test; its baseUrl() is the prefix of the purchase URL checked
        // below.
        server = ServerSetting.start();
        screen = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the eye-protection helper so state it took on while the screen ran does not
        // carry into the next test.
        EyeProtectionManager.EyeProtectionHelper.release();
    }

    @Test
    public void buyLevelDialogOpensThePurchasePage() {
        new BuyLevelDialog(screen).show();
        // Runs the main-thread work queued by show() so the submit button can be found and
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.txt_submit).performClick();

        Intent purchase = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouterT.getClassByTag("CoursePurchaseActivity").getName(), purchase.getComponent().getClassName());
        // The token parameter is empty because freshProcess() in setUp leaves nobody logged in.
        assertEquals(server.baseUrl() + "web/Major?token=&clientType=Android&appVersion=1", purchase.getStringExtra("url"));
    }

    @Test
    public void messageDialogShowsTheMessageAndHandsItToLook() {
        // As PushReceiver reads a push's extras.
        PushBean message = new Gson().fromJson("{\"messageTitle\":\"Level 2 is open\",\"messageContent\":\"Come and sing the new songs.\"}", PushBean.class);
        // A holder the anonymous listener can write into, since it can only capture effectively
        // final locals.
        AtomicReference<PushBean> looked = new AtomicReference<>();
        MessageDialog dialog = new MessageDialog(screen, message);
        dialog.setOnActionTakeListener(new MessageDialog.OnActionTakeListener() {
            @Override
            public void onLookClick(PushBean pushBean) {
                looked.set(pushBean);
            }

            @Override
            public void onCloseClick(PushBean pushBean) {
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Level 2 is open", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Come and sing the new songs.", ((TextView) screen.findViewById(R.id.txt_content)).getText().toString());
        screen.findViewById(R.id.btn_look).performClick();
        // assertSame checks that the listener gets the very object passed to the dialog's
        // constructor, not just equal content.
        assertSame(message, looked.get());
    }
}
