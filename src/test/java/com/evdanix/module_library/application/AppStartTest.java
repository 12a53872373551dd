/*
 * Checks app start-up. The application instance is StarKidApp; module setup is logged only after
 * an InitEvent is posted and the main looper runs. RouterT resolves a manifest tag to its activity
 * class, and an unknown tag yields JumpFail.
 */
package com.evdanix.module_library.application;

import android.os.Looper;
import android.util.Log;

import com.evdanix.module_library.bean.InitEvent;
import com.evdanix.starkid.base.StarKidApp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Module setup counts as done once an INFO entry "MainCourseApplication" appears under the DEV
     * tag.
     */
    private static boolean moduleInitLogged() {
        return ShadowLog.getLogsForTag("DEV").stream()
                .anyMatch(log -> log.type == Log.INFO && "MainCourseApplication".equals(log.msg));
    }

    @Test
    public void appStartsAndInitEventRunsModuleInitialization() {
        assertTrue(ApplicationProxy.getAppInstance() instanceof StarKidApp);
        assertFalse("module setup waits for the privacy consent", moduleInitLogged());

        EventBus.getDefault().post(new InitEvent());
        // idle runs the main looper so the event's work finishes before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(moduleInitLogged());
    }

    @Test
    public void routerFindsManifestActivityByTagAndFallsBackToJumpFail() {
        assertSame(com.evdanix.starkid.view.FreeCourseEntrance.class, RouterT.getClassByTag("FreeCourseEntrance"));
        assertSame(JumpFail.class, RouterT.getClassByTag("NoSuchScreen"));
    }
}
