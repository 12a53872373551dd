/*
 * Drives the phonics entrance screens under Robolectric against the test server: the card bag's
 * level menu, the caching and unpacking of a level's common resource, and the galaxy list's
 * lit-ball count and empty state. Each test logs in with a phone number that no other test in
 * these files uses, so study data seeded through phonics() calls cannot leak between tests. It
 * then builds the screen and polls with await until the asynchronously loaded views settle, and
 * only then asserts.
 */
package com.evdanix.module_phonics;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.module_library.db.entity.CommonResource;
import com.evdanix.module_phonics.bean.CommonResourceL2Data;
import com.evdanix.module_phonics.custom_view.AnimationWordView;
import com.evdanix.module_phonics.entrance.checkpoint.PhonicsLevelResources;
import com.evdanix.module_phonics.entrance.view.CardBagActivity;
import com.evdanix.module_phonics.entrance.view.GalaxyListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhonicsEntranceTest extends PhonicsServerTest {

    @Test
    public void cardBagListsTheCollectedCardsOfTheChosenLevel() {
        login("13900000141");
        // collected in games: the first card of ball "s" (level 1) and of ball "ai" (level 4)
        call(phonics().cardInfo("10000,230000"));
        // setup() takes the activity through create, start and resume, so the card list starts
        // loading before the first check.
        CardBagActivity activity = Robolectric.buildActivity(CardBagActivity.class,
                new Intent(host, CardBagActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.card_list);
        // The list fills asynchronously, so the test polls until an adapter is set and exactly one
        // row is laid out: only one of the two collected cards is listed at first.
        await(() -> list.getAdapter() != null && list.getChildCount() == 1);
        AnimationWordView word = list.getChildAt(0).findViewById(R.id.animation_word);
        // Only the first character of the first word is compared, so the check holds for any word
        // that begins with the ball's letter.
        assertEquals("s", word.getWord()[0].substring(0, 1));

        // Each level switch taps the menu's first child and then one entry; entry index 3 lists
        // just the "ai" card, whose word is "rai", and entry index 2 lists nothing.
        View menu = activity.findViewById(R.id.level_menu);
        ((ViewGroup) menu).getChildAt(0).performClick();
        ((ViewGroup) menu).getChildAt(3).performClick();
        await(() -> list.getAdapter().getItemCount() == 1 && ((AnimationWordView) list.getChildAt(0)
                .findViewById(R.id.animation_word)).getWord()[0].equals("rai"));
        ((ViewGroup) menu).getChildAt(0).performClick();
        ((ViewGroup) menu).getChildAt(2).performClick();
        // The level behind entry 2 has no collected card, so the empty tip must show instead of
        // rows.
        await(() -> activity.findViewById(R.id.no_card_tip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void levelCommonResourceIsStoredDownloadedAndRead() {
        login("13900000144");
        // init(host) is called before the cache lookup, which relies on it.
        PhonicsLevelResources model = new PhonicsLevelResources();
        model.init(host);
        AtomicReference<CommonResource> first = new AtomicReference<>();
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE;
        // the AtomicReference carries the result out of the callback, which may run on another
        // thread.
        model.getCommonResourcesWithCache(2, (resource, data) -> {
            first.set(resource);
            return Unit.INSTANCE;
        });
        await(() -> first.get() != null);
        // The stored zip URL is relative; the assertion pins the path built for level 2.
        assertEquals("zip/phonics_common_2.zip", first.get().getZipUrl());
        // the zips download in the background; once level 2's is there it is read from Room and unpacked
        CommonResourceL2Data level2 = (CommonResourceL2Data) commonResource(2);
        // spellPractiseUrl must name a file that exists on disk, which is true only once the zip
        // has been unpacked.
        assertTrue(new File(level2.spellPractiseUrl).isFile());
        // The mark-star list is read at index 2, and the entry there must carry one star.
        assertEquals(1, level2.getMarkStar().get(2).getStar());
    }

    @Test
    public void galaxyShowsTheBallsLitPerPlanet() {
        login("13900000142");
        // the eleven steps of the first ball of level 1 (resources 1000..1010) finished
        for (int step = 0; step < 11; step++) {
            // Each call reports one step with the same arguments; eleven calls cover resources
            // 1000 to 1010, the whole first ball.
            call(phonics().submitStudyInfo(1000 + step, 30, 1, 2, 0, 0, ""));
        }
        GalaxyListActivity activity = Robolectric.buildActivity(GalaxyListActivity.class,
                new Intent(host, GalaxyListActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.galaxy_list);
        await(() -> list.getChildCount() == 1);
        // With one ball finished, the single planet row reads "1/6": one ball lit out of six.
        assertEquals("1/6", ((TextView) list.getChildAt(0).findViewById(R.id.galaxy_progress)).getText().toString());
    }

    @Test
    public void galaxyWithNothingLitSaysSo() {
        login("13900000143");
        GalaxyListActivity activity = Robolectric.buildActivity(GalaxyListActivity.class,
                new Intent(host, GalaxyListActivity.class)).setup().get();
        // No study info is submitted for this phone, so the list must fall back to its no-data
        // view.
        await(() -> activity.findViewById(R.id.galaxy_no_data).getVisibility() == View.VISIBLE);
    }
}
