package com.evdanix.module_flutter;

import android.content.Intent;
import android.os.Bundle;

import com.evdanix.module_flutter.FlutterPageTest.Answer;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_library.widget.LibRecordView;
import com.evdanix.module_phonics.PhonicsServerTest;
import com.evdanix.module_phonics.bean.DelicacyIceBean;
import com.evdanix.module_phonics.bean.PhonicsLevel3ClothBean;
import com.evdanix.module_phonics.bean.PhonicsLevel4HoneyMakeBean;
import com.evdanix.module_phonics.sub_study_info.view.SubStudyInfoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.evdanix.module_flutter.FlutterPageTest.dart;
import static com.evdanix.module_flutter.FlutterPageTest.open;
import static com.evdanix.module_flutter.methodchannel.BridgeChannelManagerKt.BRIDGE_CHANNEL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review park games of levels 2-4 whose words are read aloud (delicious ice, drying clothes,
 * honey making), opened by toFlutterPage as the planet controllers open them; the calls of their
 * Dart pages are made here in their place.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterGamesTest extends PhonicsServerTest {
    private final List<String> toPage = new ArrayList<>();
    private BaseFlutterActivity game;

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
        dart().setDartHandler(BRIDGE_CHANNEL, null);
    }

    /**
     * PHONE has bought LEVEL and done its LETTERS letter balls (STEPS games each) before planet
     * STAR's review park (ball "2"), which the planet content page stored; PAGE opens as the planet
     * controller opens it and asks for its resource (TEMPLATE, BEAN) as its Dart page does.
     * Returns the resource the page gets.
     */
    private JsonObject openGame(String phone, int level, int star, int letters, int steps, String page, String template, Class<?> bean) throws Exception {
        login(phone);
        server.markPhonicsPaid(phone, level);
        for (int ball = 0; ball < letters; ball++) reportDone(star, ball, steps);
        commonResource(level);
        Bundle extras = new Bundle();
        extras.putString("From", openBall(star, "2"));
        extras.putInt("level", level);
        game = open(host, page, extras);
        dart().setDartHandler(BRIDGE_CHANNEL, (c, r) -> toPage.add(c.method));
        Answer resource = FlutterPageTest.call(page + "Executor_phonics_resource_get", "phonics_resource_param_level", level,
                "phonics_resource_param_plate", extras.getString("From"), "phonics_resource_param_content", 5,
                "phonics_resource_param_template", template, "phonics_resource_param_data_type", bean.getSimpleName());
        await(() -> resource.answered);
        FlutterPageTest.call(page + "Executor_phonics_resource_close_loading_dialog");
        return JsonParser.parseString((String) resource.value).getAsJsonObject();
    }

    /** The child taps the microphone shown for a word and reads it; SCORED, the page's call, is answered once it is scored. */
    private void readAloud(Answer scored) {
        RecordingTestKit.microphone(6000, 1500);
        LibRecordView mic = game.findViewById(R.id.phs_speak_microphone);
        int taps = mic.getCurrentOpenMouthCount();
        await(() -> {
            if (mic.getCurrentOpenMouthCount() == taps) mic.findViewById(com.evdanix.module_library.R.id.kp_record).performClick();
            return scored.answered;
        });
    }

    /** The page, told to submit by its Dart side, closes to the study result with the stars the server kept for UNIT. */
    private void finishesWithStars(String phone, int unit, String executor) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(SubStudyInfoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals((int) server.phonicsStars(phone, unit), next[0].getIntExtra("star", -1));
        assertTrue(game.isFinishing());
        assertTrue(toPage.contains(executor + "_phonics_sub_study_info_success"));
    }

    @Test
    public void deliciousIceScoresACupsWordAndSubmits() throws Exception {
        String page = "PhonicsLevel2DeliciousICEPage";
        JsonObject resource = openGame("13900001701", 2, 8, 2, 6, page, "delicacyIceBall", DelicacyIceBean.class);
        String data = resource.get("phonicsResourceData").toString();
        FlutterPageTest.call(page + "_evaluation", page + "_data_param", data, page + "_common_param", resource.get("commonResourceData").toString());
        Answer scored = FlutterPageTest.call(page + "_show_mic_phone", page + "_evaluation_cup_index", 1, page + "_evaluation_index_in_cup", 2);
        readAloud(scored);
        // the page hears whether every word of the cups now counts: the others are still to be read
        assertEquals(false, ((Map<?, ?>) scored.value).get("passed"));
        FlutterPageTest.call(page + "_submit_study_info", page + "_data_param", data);
        finishesWithStars("13900001701", 8202, page + "Executor");
    }

    @Test
    public void dryingClothesPassesOnceEveryClothsWordIsReadAndSubmits() throws Exception {
        String page = "PhonicsL3DryingClothes";
        JsonObject resource = openGame("13900001702", 3, 17, 4, 5, page, "dryClothes", PhonicsLevel3ClothBean.class);
        List<String> words = new ArrayList<>();
        for (JsonElement cloth : resource.getAsJsonObject("phonicsResourceData").getAsJsonArray("naturalSpellWordCommonDtos")) {
            for (String k : new String[] {"correctWord", "correctWord2", "correctWord3"}) words.add(cloth.getAsJsonObject().get(k).getAsString());
        }
        // each word read aloud counts; the page hears "passed" once the last one does
        for (int i = 0; i < words.size(); i++) {
            Answer scored = FlutterPageTest.call(page + "_show_mic_phone_native", page + "_show_mic_phone_param_word_native", words.get(i));
            readAloud(scored);
            assertEquals(i == words.size() - 1, ((Map<?, ?>) scored.value).get("passed"));
        }
        FlutterPageTest.call(page + "_submit_study_info");
        finishesWithStars("13900001702", 17402, page + "Executor");
        // every word read at 100: full stars
        assertEquals(3, (int) server.phonicsStars("13900001702", 17402));
    }

    @Test
    public void honeyMakingScoresARoundsWordAndSubmits() throws Exception {
        String page = "PhonicsLevel4HoneyMakePage";
        JsonObject resource = openGame("13900001703", 4, 23, 2, 5, page, "crazyHoneyMaker", PhonicsLevel4HoneyMakeBean.class);
        String word = resource.getAsJsonObject("phonicsResourceData").getAsJsonArray("naturalSpellWordCommonDtos")
                .get(1).getAsJsonObject().getAsJsonArray("correctWords").get(0).getAsJsonObject().get("correctWord").getAsString();
        Answer scored = FlutterPageTest.call(page + "_show_mic_phone_native", page + "_show_mic_phone_param_word_native", word);
        readAloud(scored);
        // the honey page hears whether this word passed
        assertEquals(true, ((Map<?, ?>) scored.value).get("passed"));
        FlutterPageTest.call(page + "_submit_study_info");
        finishesWithStars("13900001703", 23202, page + "Executor");
    }
}
