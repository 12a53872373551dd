package com.evdanix.module_maincourse.learn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.PictureAndCardSelect.PictureAndCardSelectActivity;
import com.evdanix.module_maincourse.family_game.view.FamilyGameActivity;
import com.evdanix.module_maincourse.pictureBook.activity.PictureBookListActivity;
import com.evdanix.module_maincourse.wordCard.view.WordCardDetailActivity;
import com.evdanix.module_maincourse.wordCard.view.WordCardListActivity;
import com.evdanix.module_user.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Learn more" (issue 12): word cards, picture books and family games, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreTest {
    private StubServer server;
    private Application app;
    private String phone;

    @Before
    public void setUp() throws Exception {
        server = ServerSetting.start();
        app = RuntimeEnvironment.getApplication();
        HostServices.install(app);
        Screens.freshProcess();
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        Screens.loginWithCode(server, phone);
    }

    /** The hub of LEVEL, the screen the lists are opened from. */
    private Activity hub(int level) {
        return Screens.open(new Intent(app, PictureAndCardSelectActivity.class).putExtra("level", level));
    }

    private static void clickAndHearTheSound(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 540);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean buyDialogShown(Activity activity) {
        Screens.idle();
        return Screens.shows(activity, activity.getString(com.evdanix.module_library.R.string.lib_buy_now));
    }

    @Test
    public void hubOpensWordCardsPictureBooksAndFamilyGamesOfItsLevel() {
        Activity hub = hub(2);
        int[] entries = {R.id.learn_card_mask_view, R.id.picture_book_mask_view, R.id.parent_child_mask_view};
        Class<?>[] screens = {WordCardListActivity.class, PictureBookListActivity.class, FamilyGameActivity.class};
        for (int i = 0; i < entries.length; i++) {
            clickAndHearTheSound(hub, entries[i]);
            Intent next = Screens.next(hub);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(2, next.getIntExtra("level", 0));
        }
    }

    @Test
    public void wordCardListOpensTheFreeCardAndOffersTheLevelForTheLockedOnes() {
        Activity hub = hub(1);
        WordCardListActivity.start(hub, 1, false);
        Activity list = Screens.follow(hub);
        RecyclerView cards = list.findViewById(R.id.recylerView);
        Screens.await(() -> cards.getAdapter().getItemCount() >= 7);
        row(list, R.id.recylerView, 1).performClick();
        assertTrue(buyDialogShown(list));
        row(list, R.id.recylerView, 0).performClick();
        Intent detail = Screens.next(list);
        assertEquals(WordCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1011, detail.getIntExtra("ItemId", 0));
    }

    @Test
    public void wordCardDetailShowsTheCardAndPagesToTheNext() {
        server.markLevelPaid(phone, 1);
        Activity hub = hub(1);
        WordCardListActivity.start(hub, 1, false);
        Activity list = Screens.follow(hub);
        Screens.await(() -> ((RecyclerView) list.findViewById(R.id.recylerView)).getAdapter().getItemCount() >= 7);
        row(list, R.id.recylerView, 0).performClick();
        Activity detail = Screens.follow(list);
        assertEquals("hello", Screens.text(detail, R.id.txt_english_one));
        Screens.click(detail, R.id.to_next_word_iv);
        assertEquals("bye", Screens.text(detail, R.id.txt_english_one));
    }
}
