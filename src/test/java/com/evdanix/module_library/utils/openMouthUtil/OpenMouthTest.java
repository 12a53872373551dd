/*
 * Tests open-mouth counting. A tap on LibRecordView's record button, wired through
 * AdapterSpeechEvaluatorController, must score "Good morning" above 60.
 * upLoadRecordOnDestroyActivity must then report one opening for the phone to the server and set
 * the stored formal-class count to 0. The second test stores a malformed record for today's
 * experience course. recordOpenMouse must pass the NumberFormatException to Bugly's CrashReport,
 * rewrite the record as today with 0, and leave getExperienceCourseOpenTime at 1.
 */
package com.evdanix.module_library.utils.openMouthUtil;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.manager.speech_controller.AdapterSpeechEvaluatorController;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.starkid.view.FreeCourseEntrance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static com.evdanix.module_library.RecordingTestKit.await;
import static com.evdanix.module_library.RecordingTestKit.login;
import static com.evdanix.module_library.RecordingTestKit.microphone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenMouthTest {
    private static final String PHONE = "13912345602";

    /** Catches what the app hands to Bugly's crash reporting. */
    @Implements(CrashReport.class)
    public static class ShadowCrashReport {
        /**
         * Static and only ever appended to; the test reads entry 0.
         */
        static final List<Throwable> POSTED = new ArrayList<>();

        @Implementation
        protected static void postCatchedException(Throwable e) {
            POSTED.add(e);
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void tapOnTheRecordButtonIsScoredAndCountedOnTheServer() {
        StubServer server = ServerSetting.start();
        login(server, PHONE);
        microphone(5000, 1200);
        FreeCourseEntrance activity = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        // setAnimateIn returns the view itself, which lets it be kept and set as content in one
        // chain.
        LibRecordView recordView = new LibRecordView(activity).setAnimateIn(false);
        activity.setContentView(recordView);
        // Starts at -1 so the await can tell "no result yet" from a real score of 0.
        int[] scored = {-1};
        ScoreResult[] sentence = new ScoreResult[1];
        // The controller is bound to the activity's lifecycle and the record view, with one text
        // to evaluate; it is not kept in a variable.
        new AdapterSpeechEvaluatorController.Builder()
                .setEvaluatorStatus(new AdapterSpeechEvaluatorController.SpeechEvaluatorStatus() {
                    @Override
                    public void onStartEvaluate(int evaluateIndex, String currentEvaluateString) {
                    }

                    @Override
                    public void onEvaluationResult(int evaluateIndex, int score, boolean result, ScoreResult sentenceResult) {
                        scored[0] = score;
                        sentence[0] = sentenceResult;
                    }
                })
                .bindLifecycle(activity, activity)
                .setRecordView(recordView, 6)
                .setEvaluateTexts(Collections.singletonList("Good morning"))
                .build();
        recordView.show();

        // The test never calls stop, so the score must arrive after the tap alone.
        recordView.findViewById(R.id.kp_record).performClick();
        await(() -> scored[0] >= 0);
        assertTrue(scored[0] > 60);
        assertEquals("Good morning", sentence[0].getSentence());

        // Called directly instead of through the activity's destroy; -1 is the default, so the
        // second await tells a stored 0 from a missing key.
        OpenMouthRecorderKt.upLoadRecordOnDestroyActivity(activity);
        await(() -> server.openNum(PHONE) == 1);
        await(() -> PreferenceStoreCache.get("sp_course_data").getInt("formal_class_open_mouth_times", -1) == 0);
    }

    @Test
    @Config(shadows = ShadowCrashReport.class)
    public void brokenTodayRecordIsReportedToBuglyAndTodayStartsAgain() {
        // The record is "<yyyy-MM-dd>|<count>"; today's date with "x" as the count makes the count
        // fail to parse.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        PreferenceStoreCache.get("sp_course_data").put("today_experience_course_open_mouth_times", (Object) (today + "|x")).apply();

        OpenMouthRecorderKt.recordOpenMouse(OpenMouthRecorderKt.EXPERIENCE_COURSE_TYPE);
        // No await is used, so recordOpenMouse must post the exception and rewrite the record
        // before it returns.
        assertTrue(ShadowCrashReport.POSTED.get(0) instanceof NumberFormatException);
        assertEquals(today + "|0", PreferenceStoreCache.get("sp_course_data").getString("today_experience_course_open_mouth_times", ""));
        assertEquals(1, OpenMouthRecorderKt.getExperienceCourseOpenTime());
    }
}
