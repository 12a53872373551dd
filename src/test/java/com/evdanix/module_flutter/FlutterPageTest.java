/*
 * Robolectric tests of the app's Flutter pages that stand in for their Dart side: each page is
 * opened through toFlutterPage from the inherited host activity, then calls on BRIDGE_CHANNEL are
 * sent with callFromDart on the cached engine's DartExecutor, and each reply lands in an Answer
 * that the tests poll with await. Tests that need to see what the app sends back to the page
 * install a Dart handler after opening it, which records method names. A page must be opened
 * before its calls are sent. The server, login and common-resource steps come from
 * PhonicsServerTest.
 */
package com.evdanix.module_flutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.PhonicsResource;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionActivity;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.flutter.FlutterPagesKt;
import com.evdanix.module_library.retrofit.net.NoNetView;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;
import com.evdanix.module_library.retrofit.rxjava.RxRequestFactory;
import com.evdanix.module_phonics.PhonicsServerTest;
import com.evdanix.module_phonics.bean.Level3LearnBean;
import com.evdanix.module_phonics.controller.PhonicsResourceManager;
import com.evdanix.module_phonics.entrance.bean.PlanetContentBean;
import com.evdanix.module_phonics.entrance.service.PlanetContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static com.evdanix.module_flutter.methodchannel.BridgeChannelManagerKt.BRIDGE_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Flutter pages: opened by toFlutterPage as the planet screens call it, and the calls their
 * Dart side makes on the bridge channel, made here in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterPageTest extends PhonicsServerTest {

    /** An answer of the app on a channel, as the Dart side gets it. */
    static class Answer implements MethodChannel.Result {
        /**
         * Holds what the app passed to success; it stays null until then, and a null result leaves
         * it null.
         */
        Object value;
        /**
         * Tests poll this flag because the app may answer after callFromDart has returned.
         */
        boolean answered;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        /**
         * Any error answer fails the test with the app's message, thrown wherever the app replies.
         */
        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            throw new AssertionError(errorMessage);
        }

        @Override
        public void notImplemented() {
            throw new AssertionError("not implemented");
        }
    }

    /**
     * Every page opened here shares this one executor, so a later setDartHandler on BRIDGE_CHANNEL
     * replaces the earlier one.
     */
    static DartExecutor dart() {
        return FlutterPagesKt.getCachedFlutterEngine().getDartExecutor();
    }

    /** Sends METHOD with ARGS (key, value pairs) as the page would. */
    static Answer call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        // Arguments must come in key and value pairs with String keys: call("m", "a", 1, "b", 2)
        // sends {a=1, b=2}.
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        Answer answer = new Answer();
        // The Answer comes back at once, often still unanswered, so callers await its flag when
        // the reply is not synchronous.
        dart().callFromDart(BRIDGE_CHANNEL, new MethodCall(method, map), answer);
        return answer;
    }

    /** The Flutter host toFlutterPage, called from HOST, starts for PAGE with EXTRAS. */
    static BaseFlutterActivity open(Activity host, String page, Bundle extras) {
        FlutterPagesKt.toFlutterPage(page, host, extras);
        // This consumes the intent that toFlutterPage started from the host, so each open needs a
        // fresh start.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseFlutterActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the page's views and
        // channels exist once this returns.
        return Robolectric.buildActivity(BaseFlutterActivity.class, intent).setup().get();
    }

    @Test
    public void rulePageOpensWithItsChannelsAndBackLeaves() {
        // as the planet list opens the rule page of level 3
        BaseFlutterActivity page = open(host, "PhonicsLevel3RulePage", null);
        assertEquals("PhonicsLevel3RulePage", page.getIntent().getStringExtra("flutter_page"));
        // The request path travels as an argument of httpRequest, and the reply is the server's
        // body as a String.
        Answer http = call("httpRequest", "nativeHttpRequest", "/api/starkid/naturalSpell/getCommonResources");
        await(() -> http.answered);
        assertTrue(((String) http.value).contains("zip/phonics_common_3.zip"));
        // a rule page has no phonics methods: back simply leaves
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void audioChannelPlaysAndAnswersWhenDoneOrPaused() {
        open(host, "PhonicsLevel2RulePage", null);
        Answer paused = call("av_playResource", "native_audio_path", "_phs_back_ask_tips");
        call("av_pause", "native_audio_path", "all_audio");
        // Pause answers the pending play call with 2 before av_pause returns, so no await is
        // needed here.
        assertEquals(2, paused.value);
        Answer played = call("av_playResource", "native_audio_path", "_phs_back_ask_tips");
        // A play that runs to its end answers 0 only later, hence the await.
        await(() -> played.answered);
        assertEquals(0, played.value);
    }

    @Test
    public void phonicsGameGetsItsResourceAndSubmitsItsStudy() throws Exception {
        login("13900000170");
        // what the level page stores (the common resource) and the planet content page: ball "bl"
        // of level 3's first planet (star 17), its rows kept under "bl,17" and the zips fetched
        commonResource(3);
        List<PhonicsResource> ball = call(new RxRequestFactory(host).create(PlanetContentService.class).getPlanetResource(17, "bl")).getData();
        ball.forEach(resource -> {
            // The plate is rewritten to "bl,17", the value later passed as From and as
            // phonics_resource_param_plate, so the page's lookup finds these rows.
            resource.setPlate("bl,17");
            PhonicsResourceManager.INSTANCE.downloadResource(resource.getZipUrl(), null);
        });
        // The save runs on another thread, and get() blocks until it is done, so the rows are
        // stored before the page asks for its resource.
        Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().getPhonicsResourceDataDao().save(ball)).get();

        // the level-3 controller's first game of the ball
        Bundle extras = new Bundle();
        extras.putString("From", "bl,17");
        extras.putInt("level", 3);
        BaseFlutterActivity page = open(host, "PhonicsLevel3LearnPage", extras);
        List<String> toPage = new ArrayList<>();
        // Replies to the page are ignored; only method names are kept, to check the success
        // notifications below.
        dart().setDartHandler(BRIDGE_CHANNEL, (call, result) -> toPage.add(call.method));
        String prefix = "PhonicsLevel3LearnPageExecutor";
        Answer resource = call(prefix + "_phonics_resource_get", "phonics_resource_param_level", 3,
                "phonics_resource_param_plate", "bl,17", "phonics_resource_param_content", 8,
                "phonics_resource_param_template", "learn", "phonics_resource_param_data_type", Level3LearnBean.class.getSimpleName());
        await(() -> resource.answered);
        String json = (String) resource.value;
        // The JSON is the failure message, so a mismatch shows what the page received.
        assertTrue(json, json.contains("\"unitId\":17000") && json.contains("\"markStar\""));

        // the network is down when the game ends: the alert's tap sends the study again
        setNetwork(false);
        call(prefix + "_phonics_sub_study_info", "phonics_sub_study_param_info_unit_id", 17000,
                "phonics_sub_study_param_star_count", 3);
        View[] alert = new View[1];
        await(() -> (alert[0] = page.findViewById(android.R.id.content).findViewWithTag(NoNetView.TAG)) != null);
        // The network is restored before the tap, so the resend reaches the server and the page
        // hears the success call.
        setNetwork(true);
        alert[0].findViewById(com.evdanix.module_library.R.id.rootView).performClick();
        await(() -> toPage.contains(prefix + "_phonics_sub_study_info_success"));
        // the server kept it: the learn is the ball's last step done
        PlanetContentBean content = call(new RxRequestFactory(host).create(PlanetContentService.class).getPlanetContent(3, 17, "bl")).getData();
        // The template and content sent in the resource request ("learn" and 8) join to "learn8"
        // once the server has stored the study.
        assertEquals("learn8", content.getTemplate() + content.getContent());
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last two arguments mark the Wi-Fi network as available and as connected or not.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    @Test
    public void expiredTokenOnAPageLogsInAndSendsTheStudyAgain() throws Exception {
        LoginApi api = new RxRequestFactory(host).create(LoginApi.class);
        UserInfoStore.saveToken(call(api.login("13800000000", "abc12345", 1)).getData());
        server.expireTokensOf("13800000000");
        Bundle extras = new Bundle();
        extras.putString("From", "bl,17");
        extras.putInt("level", 3);
        BaseFlutterActivity page = open(host, "PhonicsLevel3LearnPage", extras);
        List<String> toPage = new ArrayList<>();
        dart().setDartHandler(BRIDGE_CHANNEL, (call, result) -> toPage.add(call.method));
        // the login page opens at most once a second (ErrorConsumer reads the wall clock)
        Thread.sleep(1100);
        call("PhonicsLevel3LearnPageExecutor_phonics_sub_study_info", "phonics_sub_study_param_info_unit_id", 17000);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll consumes one started-for-result intent, and only the one with request code 100
        // ends the wait.
        await(() -> (started[0] = shadowOf(page).getNextStartedActivityForResult()) != null && started[0].requestCode == 100);
        ShadowActivity.IntentForResult loginPage = started[0];
        // the login page stores a new token and answers 1000
        UserInfoStore.saveToken(call(api.login("13800000000", "abc12345", 1)).getData());
        // The new token is saved before result code 1000 comes back, so the study sent again
        // carries a valid token.
        shadowOf(page).receiveResult(loginPage.intent, 1000, null);
        await(() -> toPage.contains("PhonicsLevel3LearnPageExecutor_phonics_sub_study_info_success"));
    }

    @Test
    public void eyeProtectionTimeOpensTheRestScreenOverAPage() {
        // With zero minutes of use allowed and the mode on, the rest time is already reached when
        // the page opens.
        PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, true)
                .put(EyeProtectionManager.KEY_USE_MINUTES, 0).apply();
        try {
            BaseFlutterActivity page = open(host, "PhonicsLevel2RulePage", null);
            await(() -> shadowOf(page).peekNextStartedActivity() != null);
            assertEquals(EyeProtectionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        } finally {
            PreferenceStoreCache.get("sp_config_data").put(EyeProtectionManager.KEY_ENABLED, false).apply();
            EyeProtectionManager.EyeProtectionHelper.release();
            EyeProtectionManager.exitMode();
        }
    }

    @Test
    public void dartCrashIsReportedAndAnswered() {
        open(host, "PhonicsLevel4RulePage", null);
        Answer answer = new Answer();
        Map<String, Object> args = new HashMap<>();
        args.put("crash_message", "building failed");
        args.put("crash_detail", "#0 main (lib/main.dart:12:5)");
        // Crash reports use their own channel rather than the bridge, and they are answered during
        // the call itself, so no await is needed.
        dart().callFromDart("starkid_exception_channel", new MethodCall("postCatchedException", args), answer);
        assertTrue(answer.answered);
    }
}
