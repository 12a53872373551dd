package com.evdanix.module_flutter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.flutter.FlutterPagesKt;
import com.evdanix.module_phonics.PhonicsServerTest;
import com.evdanix.module_phonics.R;
import com.evdanix.module_phonics.bean.PhonicsFindCardBean;
import com.evdanix.module_phonics.have_a_exam_level2.view.PhonicsFindCardView;
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import static com.evdanix.module_flutter.methodchannel.BridgeChannelManagerKt.BRIDGE_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find-card pages: the page asks the app to show each card it found, the child reads it aloud
 * (scored), the card goes into the card bag, and the page's submit ends in SubStudyInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FindCardPageTest extends PhonicsServerTest {

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    private static DartExecutor dart() {
        return FlutterPagesKt.getCachedFlutterEngine().getDartExecutor();
    }

    private static FlutterPageTest.Answer call(String method, Object... args) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) map.put((String) args[i], args[i + 1]);
        FlutterPageTest.Answer answer = new FlutterPageTest.Answer();
        dart().callFromDart(BRIDGE_CHANNEL, new MethodCall(method, map), answer);
        return answer;
    }

    private BaseFlutterActivity activity;
    private final List<String> toPage = new ArrayList<>();
    /** The page's data (PhonicsFindCardBean) as the app answered it. */
    private JsonObject data;

    /**
     * The logged-in account opens PAGE with From and level as its caller does, on the read step of
     * ball PLATE of planet STAR: the page gets its resource and closes the loading dialog.
     */
    private void open(String page, int level, int star, String plate) throws Exception {
        commonResource(level);
        String from = openBall(star, plate);
        Bundle extras = new Bundle();
        extras.putString("From", from);
        extras.putInt("level", level);
        FlutterPagesKt.toFlutterPage(page, host, extras);
        activity = Robolectric.buildActivity(BaseFlutterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        dart().setDartHandler(BRIDGE_CHANNEL, (call, result) -> toPage.add(call.method));
        FlutterPageTest.Answer resource = call(page + "Executor_phonics_resource_get", "phonics_resource_param_level", level,
                "phonics_resource_param_plate", from, "phonics_resource_param_content", 9,
                "phonics_resource_param_template", "read", "phonics_resource_param_data_type", PhonicsFindCardBean.class.getSimpleName());
        await(() -> resource.answered);
        data = JsonParser.parseString((String) resource.value).getAsJsonObject().getAsJsonObject("phonicsResourceData");
        call(page + "Executor_phonics_resource_close_loading_dialog");
    }

    private PhonicsFindCardView card() {
        return activity.findViewById(android.R.id.content).findViewWithTag(PhonicsFindCardView.class.getName());
    }

    /** The page shows each card it found, the child reads it; the page submits: the result screen follows. */
    private void playsEveryCard(String page, String phone, int level, int star, String plate) throws Exception {
        open(page, level, star, plate);
        int cards = data.getAsJsonArray("data").size();
        for (int i = 0; i < cards; i++) {
            RecordingTestKit.microphone(6000, 1500);
            FlutterPageTest.Answer read = call(page + "_show_read_card");
            // the card shows, turns and says its word; then the child taps the microphone
            await(() -> {
                if (card() == null) return false;
                card().findViewById(R.id.kp_record).performClick();
                return card().getMSpeechEvaluatorController().isEvaluating();
            });
            // the card shows its whole word, split at the plate
            assertEquals(data.getAsJsonArray("data").get(i).getAsJsonObject().get("word").getAsString(),
                    ((TextView) card().findViewById(R.id.letter)).getText() + "" + ((TextView) card().findViewById(R.id.word_end)).getText());
            await(() -> read.answered);
            assertEquals(true, read.value);
        }
        awaitCardsInBag(level, cards);

        call(page + "_submit_study_info");
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SubStudyInfoActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing() && toPage.contains(page + "Executor_phonics_sub_study_info_success"));
        assertEquals(next[0].getIntExtra("star", -1), (int) server.phonicsStars(phone, data.get("unitId").getAsInt()));
    }

    @Test
    public void spellingGameOpensFindCardAndEveryCardReadGoesToTheBag() throws Exception {
        // CardFlyAnimation at roundCount 3: From and level 3. Ball "ch" (its card "church" has the
        // plate twice) opens once the level is bought and planets 17 to 19 are done.
        login("13900001611");
        server.markPhonicsPaid("13900001611", 3);
        reportBallsDone(17, new int[] {5, 5, 5, 5, 3, 2}, 18);
        playsEveryCard("PhonicsFindCard", "13900001611", 3, 20, "ch");
    }

    @Test
    public void levelFourPlanetOpensItsFindCardAndEveryCardReadGoesToTheBag() throws Exception {
        // the level-4 planet controller's first model, state 2
        login("13900001612");
        playsEveryCard("Level4PhonicsFindCard", "13900001612", 4, 23, "ai");
    }

    @Test
    public void aClosedCardIsNotCollected() throws Exception {
        login("13900001613");
        open("PhonicsFindCard", 3, 17, "bl");
        FlutterPageTest.Answer shown = call("PhonicsFindCard_show_read_card");
        // the close button shows once the card has said its word
        await(() -> card() != null && card().findViewById(R.id.close_btn).isShown());
        card().findViewById(R.id.close_btn).performClick();
        await(() -> shown.answered);
        assertEquals(false, shown.value);
        assertTrue(call(phonics().getCardList(3)).getData().isEmpty());
    }
}
