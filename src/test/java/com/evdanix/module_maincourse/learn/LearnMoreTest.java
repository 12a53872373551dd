/*
 * Robolectric tests that drive the course screens against a stub server. Each test checks either
 * the intent a screen starts (its target class and extras) or the state the server keeps
 * afterwards, such as a paid level, a saved play time or an answer flag. `setUp` must run first:
 * it starts the server, installs host services, resets the process and logs in a new phone number.
 * Tests open screens through the `Screens` helpers and lay out lists with `row` before clicking
 * their items. A level is marked paid before a screen is opened, because a screen loads its data
 * when it opens.
 */
package com.evdanix.module_maincourse.learn;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.utils.ActivityIntents;
import com.evdanix.module_maincourse.pictureBook.activity.PictureBookQRScanResultActivity;
import com.evdanix.module_library.RecordingTestKit;
import com.evdanix.module_maincourse.Purchase.view.CoursePurchaseActivity;
import com.evdanix.module_maincourse.R;
import com.evdanix.module_maincourse.Unit.UnitSelect.view.UnitModeSelectActivity;
import com.evdanix.module_maincourse.Unit.WatchCartoons.view.WatchCartoonsActivity;
import com.evdanix.module_maincourse.Unit.PictureAndCardSelect.PictureAndCardSelectActivity;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.widget.flipView.FlipView;
import com.evdanix.module_maincourse.family_game.service.FamilyGameVideoService;
import com.evdanix.module_maincourse.family_game.view.FamilyFameVideoActivity;
import com.evdanix.module_maincourse.family_game.view.FamilyGameActivity;
import com.evdanix.module_maincourse.hand_puppets_show.ui.EnjoyHandPuppetsShowActivity;
import com.evdanix.module_maincourse.hand_puppets_show.ui.HandPuppetsShowMovieActivity;
import com.evdanix.module_maincourse.hand_puppets_show.api.EnjoyHandPuppetsShowService;
import com.evdanix.module_maincourse.hand_puppets_show.ui.view.EnjoyHandPuppetsProcessQuestionDialog;
import com.evdanix.module_maincourse.pictureBook.activity.PictureBookListActivity;
import com.evdanix.module_maincourse.pictureBook.activity.PictureBookMainDetailActivity;
import com.evdanix.module_maincourse.wordCard.view.WordCardDetailActivity;
import com.evdanix.module_maincourse.wordCard.view.WordCardListActivity;
import com.evdanix.module_user.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Learn more": word cards, picture books and family games, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class LearnMoreTest {
    /**
     * This list id comes from the library module's R, not this module's. The family-game and
     * puppet-show screens use it for their lists.
     */
    private static final int LIST = com.evdanix.module_library.R.id.wrap_list_recycler_view;
    /**
     * A new stub server is started for every test in `setUp`.
     */
    private StubServer server;
    private Application app;
    /**
     * The logged-in number for this test. It is passed to `markLevelPaid` and `isLevelPaid` so the
     * server reads and writes payments of this user only.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        // The server is started before host services are installed and before login, since login
        // goes to this server.
        server = ServerSetting.start();
        app = RuntimeEnvironment.getApplication();
        HostServices.install(app);
        Screens.freshProcess();
        // The number is "136" plus eight digits: the microsecond clock modulo 100,000000,
        // zero-padded. For example, nanoTime 12,345,678,901,234 gives 12,345,678,901 µs, then
        // 45,678,901, so the number is "13645678901". A remainder of 42 would be padded to
        // "00000042".
        phone = "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000);
        Screens.loginWithCode(server, phone);
    }

    /** The hub of LEVEL, the screen the lists are opened from. */
    private Activity hub(int level) {
        // The level goes in as the int extra "level".
        // `hubOpensWordCardsPictureBooksAndFamilyGamesOfItsLevel` checks that the hub passes it on
        // to each screen it opens.
        return Screens.open(new Intent(app, PictureAndCardSelectActivity.class).putExtra("level", level));
    }

    /**
     * After the click, the main looper's clock is moved on 11 seconds, so work the click posted
     * with a delay runs before the caller reads the started intent.
     */
    private static void clickAndHearTheSound(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /**
     * Returns the item view at POSITION after forcing a layout.
     */
    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // In Robolectric a RecyclerView binds no view holders until it is measured and laid out.
        // Here it gets an exact 4000 by 540 box.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 540);
        // `findViewHolderForAdapterPosition` returns null for a position that was not laid out, so
        // a missing row fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean buyDialogShown(Activity activity) {
        // Idling first lets a dialog posted after the click attach before its "buy now" text is
        // searched for.
        Screens.idle();
        return Screens.shows(activity, activity.getString(com.evdanix.module_library.R.string.lib_buy_now));
    }

    @Test
    public void hubOpensWordCardsPictureBooksAndFamilyGamesOfItsLevel() {
        Activity hub = hub(2);
        // `entries[i]` and `screens[i]` pair up by index: the word-card mask opens the word-card
        // list, the picture-book mask opens the book list, and the parent-child mask opens the
        // family games.
        int[] entries = {R.id.learn_card_mask_view, R.id.picture_book_mask_view, R.id.parent_child_mask_view};
        Class<?>[] screens = {WordCardListActivity.class, PictureBookListActivity.class, FamilyGameActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // All three clicks are made on the same hub, and `Screens.next` takes the intent
            // started by the latest click.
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
        // Rows exist only after the stub server's cards have arrived, so clicking before this wait
        // would find no view holder.
        Screens.await(() -> cards.getAdapter().getItemCount() >= 7);
        // Row 1 is locked and answers with the buy dialog. Row 0 is free and still opens its
        // detail after the dialog has shown.
        row(list, R.id.recylerView, 1).performClick();
        assertTrue(buyDialogShown(list));
        row(list, R.id.recylerView, 0).performClick();
        Intent detail = Screens.next(list);
        assertEquals(WordCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1011, detail.getIntExtra("ItemId", 0));
    }

    @Test
    public void wordCardDetailShowsTheCardPagesToTheNextAndSharesItsPicture() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The level is paid before the hub opens, so the list and the detail load it as bought.
        server.markLevelPaid(phone, 1);
        Activity hub = hub(1);
        WordCardListActivity.start(hub, 1, false);
        Activity list = Screens.follow(hub);
        Screens.await(() -> ((RecyclerView) list.findViewById(R.id.recylerView)).getAdapter().getItemCount() >= 7);
        row(list, R.id.recylerView, 0).performClick();
        Activity detail = Screens.follow(list);
        // Tapping "next" moves the card from "hello" to "bye".
        assertEquals("hello", Screens.text(detail, R.id.txt_english_one));
        Screens.click(detail, R.id.to_next_word_iv);
        assertEquals("bye", Screens.text(detail, R.id.txt_english_one));
        // Uses the tap helper of `CorrectSoundTest`.
        com.evdanix.module_maincourse.correct_sound.CorrectSoundTest.tap(detail, R.id.img_share);
        View decor = detail.getWindow().getDecorView();
        // The share panel is searched for in the whole window's decor view, not in the activity's
        // content.
        RecordingTestKit.await(() -> decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null); // the card drawn as a picture
    }

    @Test
    public void pictureBookListOpensTheFreeBookAndOffersTheLevelForTheLockedOne() {
        Activity hub = hub(1);
        PictureBookListActivity.start(hub, 1, false);
        Activity list = Screens.follow(hub);
        // The stub serves exactly two books for level 1: the free one at position 0 and a locked
        // one at position 1.
        Screens.await(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        // The click goes to each row's mask child, not to the row view itself.
        row(list, R.id.recycler_view, 1).findViewById(R.id.mask).performClick();
        assertTrue(buyDialogShown(list));
        row(list, R.id.recycler_view, 0).findViewById(R.id.mask).performClick();
        Intent detail = Screens.next(list);
        assertEquals(PictureBookMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, detail.getIntExtra("bookId", 0));
    }

    /** A scanned picture-book code opens the scan result with the book, and reading starts it. */
    @Test
    public void scannedPictureBookShowsTheBookAndStartsReadingIt() {
        Activity hub = hub(1);
        // The result screen loads book 801 itself. A non-empty title shows that its data has
        // arrived.
        ActivityIntents.PictureBookQrResultLauncher.launch(hub, 801);
        Activity result = Screens.follow(hub);
        assertEquals(PictureBookQRScanResultActivity.class, result.getClass());
        Screens.await(() -> !Screens.text(result, R.id.title).isEmpty());
        Screens.click(result, R.id.btn_start_read);
        Intent book = Screens.next(result);
        assertEquals(PictureBookMainDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(801, book.getIntExtra("bookId", 0));
    }

    @Test
    public void pictureBookDetailDownloadsTheBookAndShowsItsPages() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The parameters are fetched in the background. The test waits until the file service URL
        // points at the stub server, so the book download goes there.
        ServiceParams.getParamInBackground();
        Screens.await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        // Registers 1000 total, free and available blocks for the picture-book directory, so a
        // free-space query there reports room.
        ShadowStatFs.registerStats(StoragePaths.pictureBookDir, 1000, 1000, 1000);
        Activity hub = hub(1);
        PictureBookMainDetailActivity.start(hub, 801);
        Activity book = Screens.follow(hub);
        FlipView pages = book.findViewById(R.id.flipView);
        Screens.await(() -> pages.getAdapter() != null);
        // More than one page shows that the book's files were downloaded and handed to the flip
        // view.
        assertTrue(pages.getPageCount() > 1);
    }

    @Test
    public void familyGamesFilterByAgeAndOpenOnceTheLevelIsBought() {
        Activity hub = hub(1);
        FamilyGameActivity.Companion.skipTo(hub, 1);
        Activity games = Screens.follow(hub);
        RecyclerView list = games.findViewById(LIST);
        // While the level is unpaid, both games are listed, but tapping one shows the buy dialog.
        Screens.await(() -> list.getAdapter().getItemCount() == 2);
        row(games, LIST, 0).performClick();
        assertTrue(buyDialogShown(games));
        Screens.click(games, R.id.zero_to_three);
        // The age filter applies without a server round trip, so the count is asserted at once:
        // one of the two games is for ages zero to three.
        assertEquals(1, list.getAdapter().getItemCount());

        server.markLevelPaid(phone, 1);
        // A new game screen is opened after the payment, so its list is loaded again and now reads
        // the level as bought.
        FamilyGameActivity.Companion.skipTo(hub, 1);
        Activity bought = Screens.follow(hub);
        Screens.await(() -> ((RecyclerView) bought.findViewById(LIST)).getAdapter().getItemCount() == 2);
        row(bought, LIST, 0).performClick();
        Intent video = Screens.next(bought);
        assertEquals(FamilyFameVideoActivity.class.getName(), video.getComponent().getClassName());
        // Game 901 is the first row. Its id goes to the video screen as "video_id".
        assertEquals(901, video.getIntExtra("video_id", 0));
    }

    /** The game video plays from the file host and its position is saved when the screen closes. */
    @Test
    public void familyGameVideoPlaysAndSavesItsProgress() {
        server.markLevelPaid(phone, 1);
        Activity hub = hub(1);
        // A position of 5 is saved for video 901 before the screen opens.
        Screens.call(FamilyGameVideoService.class, s -> s.saveVideoProgress(901, 5));
        FamilyFameVideoActivity.Companion.skipTo(hub, 901, "game");
        // Built from the intent the hub started. The controller is kept so the test can drive
        // pause, stop and destroy itself.
        ActivityController<FamilyFameVideoActivity> screen = Robolectric.buildActivity(FamilyFameVideoActivity.class, Screens.next(hub)).setup();
        PlayerControllerUI player = screen.get().findViewById(R.id.video_player);
        // The video must play past 300 ms before its source is checked.
        Screens.await(() -> player.isPlaying() && player.getVideoCurrentMillions() > 300);
        // The URL is the stub server's base plus the file path, which shows that the file host
        // comes from the server's parameters.
        assertEquals(server.baseUrl() + "files/media/game_901.mp4", player.getController().getPlayer().getUrl().get(0));
        // Destroying the screen is what makes it save the position checked below.
        screen.pause().stop().destroy();
        // The 1-second video is within 3 of its end, so the saved position goes back to 0.
        Screens.await(() -> Screens.call(FamilyGameVideoService.class, s -> s.getVideo(901)).getData().getPlayTime() == 0);
    }

    /** The purchase page behind a locked card's buy dialog; a payment it asks for ends unpaid and the page is told. */
    @Test
    public void purchasePageFromTheBuyDialogTellsThePageThatPaymentFailed() throws Exception {
        Activity hub = hub(1);
        WordCardListActivity.start(hub, 1, false);
        Activity list = Screens.follow(hub);
        Screens.await(() -> ((RecyclerView) list.findViewById(R.id.recylerView)).getAdapter().getItemCount() >= 7);
        row(list, R.id.recylerView, 1).performClick();
        Screens.idle();
        // `txt_submit` is the buy dialog's confirm button. It opens the purchase page.
        Screens.click(list, com.evdanix.module_library.R.id.txt_submit);
        Activity page = Screens.follow(list);
        assertEquals(CoursePurchaseActivity.class, page.getClass());
        // The WebView is taken as the last child of the container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(((ViewGroup) page.findViewById(R.id.container)).getChildCount() - 1);
        // The page loads the stub's "web/Major" path with a token query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "web/Major?token="));

        // The page's JavaScript bridge is registered under the name "androidCallback".
        Object bridge = shadowOf(web).getJavascriptInterface("androidCallback");
        // `getDeclaredMethod` finds `postMessage` whatever its visibility, and `setAccessible`
        // allows the call from this test.
        Method post = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        post.setAccessible(true);
        // WeChat Pay (type 3) cannot reach WeChat here; Alipay (type 2) is confirmed by the server, which answers unpaid.
        for (int level = 1; level <= 2; level++) {
            // 4 - level gives type 3 with orderId 1 on the first pass and type 2 with orderId 2 on
            // the second.
            post.invoke(bridge, "{\"code\":10,\"type\":" + (4 - level) + ",\"orderId\":" + level + "}");
            // Each failure is reported to the page as `onPayError` with the same order id and
            // false.
            String told = "window.onPayError(" + level + ",false)";
            Screens.await(() -> told.equals(shadowOf(web).getLastEvaluatedJavascript()));
            // A failed payment leaves that level unpaid on the server.
            assertFalse(server.isLevelPaid(phone, level));
        }
    }

    @Test
    public void puppetShowsOpenTheFreeSeriesAndItsEpisodesOneByOne() {
        // The series screen is opened by its route name rather than its class.
        Activity series = Screens.open(Screens.route("HandPuppetsShowActivity"));
        Screens.await(() -> ((RecyclerView) series.findViewById(LIST)).getAdapter().getItemCount() == 2);
        // Series 1 is locked and series 0 is free. The click goes to each row's image view.
        row(series, LIST, 1).findViewById(R.id.imageView).performClick();
        assertTrue(buyDialogShown(series));
        row(series, LIST, 0).findViewById(R.id.imageView).performClick();
        Activity episodes = Screens.follow(series);
        assertEquals(HandPuppetsShowMovieActivity.class, episodes.getClass());
        Screens.await(() -> ((RecyclerView) episodes.findViewById(LIST)).getAdapter().getItemCount() == 3);
        row(episodes, LIST, 1).findViewById(R.id.imageView).performClick();
        // Tapping episode 1 before episode 0 starts no screen, so episodes open in order.
        assertNull(shadowOf(episodes).getNextStartedActivity());
        row(episodes, LIST, 0).findViewById(R.id.imageView).performClick();
        Intent watch = Screens.next(episodes);
        assertEquals(EnjoyHandPuppetsShowActivity.class.getName(), watch.getComponent().getClassName());
        // The first episode is passed as "now_position" 0. The default of -1 would show that the
        // extra was missing.
        assertEquals(0, watch.getIntExtra("now_position", -1));
        PlayerControllerUI player = Screens.open(watch).findViewById(R.id.video_player);
        Screens.await(() -> player.isPlaying() && player.getVideoCurrentMillions() > 300);
    }

    /** The first episode ends and its question shows; the child leaves by the question's back button without picking, so the episode is not answered. */
    @Test
    public void puppetEpisodeLeftAtItsQuestionIsNotAnswered() {
        Activity series = Screens.open(Screens.route("HandPuppetsShowActivity"));
        Screens.await(() -> ((RecyclerView) series.findViewById(LIST)).getAdapter().getItemCount() == 2);
        row(series, LIST, 0).findViewById(R.id.imageView).performClick();
        Activity episodes = Screens.follow(series);
        Screens.await(() -> ((RecyclerView) episodes.findViewById(LIST)).getAdapter().getItemCount() == 3);
        Screens.call(EnjoyHandPuppetsShowService.class, s -> s.saveVideoProgress(9511, 5, 0)); // an earlier visit stopped at second 5
        row(episodes, LIST, 0).findViewById(R.id.imageView).performClick();
        // Built from the started intent and kept as a controller so the test can destroy it after
        // the back button.
        ActivityController<EnjoyHandPuppetsShowActivity> watch = Robolectric.buildActivity(EnjoyHandPuppetsShowActivity.class, Screens.next(episodes)).setup();
        View decor = watch.get().getWindow().getDecorView();
        String question = EnjoyHandPuppetsProcessQuestionDialog.class.getName();
        // The question dialog's view is tagged with its class name. The test waits until it is on
        // screen.
        Screens.await(() -> decor.findViewWithTag(question) != null && decor.findViewWithTag(question).isShown());
        decor.findViewWithTag(question).findViewById(R.id.hand_puppets_show_dialog_back).performClick();
        // The dialog's back button finishes the whole watch screen, not only the dialog.
        assertTrue(watch.get().isFinishing());
        watch.pause().stop().destroy();
        // The episode ended, so closing saves position 0 together with the answer flag.
        Screens.await(() -> Screens.call(EnjoyHandPuppetsShowService.class, s -> s.getVideo(9511)).getData().getPlayTime() == 0);
        // The answer flag stays 0 because no choice was picked.
        assertEquals(0, Screens.call(EnjoyHandPuppetsShowService.class, s -> s.getVideo(9511)).getData().isAnswer());
    }

    @Test
    public void trialCourseOpensDayOneWithTheCartoonThenTheUnitMenuAndShowsTheTeacher() throws InterruptedException {
        Activity trial = Screens.open(Screens.route("ExperienceCourseActivity"));
        // Day 1 becomes enabled once the trial data has loaded. Day 2 stays disabled.
        Screens.await(() -> trial.findViewById(R.id.experience_img_isLearn_day1).isEnabled());
        assertFalse(trial.findViewById(R.id.experience_img_isLearn_day2).isEnabled());
        Screens.click(trial, R.id.experience_img_isLearn_day1);
        // The first tap on day 1 opens its cartoon.
        assertEquals(WatchCartoonsActivity.class.getName(), Screens.next(trial).getComponent().getClassName());
        // Real wall-clock time passes here, not the looper's clock.
        Thread.sleep(1100);
        Screens.click(trial, R.id.experience_img_isLearn_day1);
        // A later tap on the same day opens the unit mode menu instead of the cartoon.
        assertEquals(UnitModeSelectActivity.class.getName(), Screens.next(trial).getComponent().getClassName());
        Thread.sleep(1100);
        Screens.click(trial, R.id.experience_course_ask);
        // Any one of the three teachers counts.
        Screens.await(() -> Screens.shows(trial, "starkid_teacher_amy") || Screens.shows(trial, "starkid_teacher_bob")
                || Screens.shows(trial, "starkid_teacher_coco"));
    }

    /** Once day 1's cartoon has played to its end, the trial page offers the clock-in card, whose share asks for WeChat. */
    @Test
    public void trialClockInCardIsSharedAfterTheFirstCartoon() {
        Activity trial = Screens.open(Screens.route("ExperienceCourseActivity"));
        Screens.await(() -> trial.findViewById(R.id.experience_img_isLearn_day1).isEnabled());
        Screens.click(trial, R.id.experience_img_isLearn_day1);
        ActivityController<WatchCartoonsActivity> cartoon = Robolectric.buildActivity(WatchCartoonsActivity.class, Screens.next(trial)).setup();
        PlayerControllerUI player = cartoon.get().findViewById(R.id.video_player);
        // The player adds a view tagged "tag_complete" once the cartoon has played to its end.
        RecordingTestKit.await(() -> player.findViewWithTag("tag_complete") != null);
        // The cartoon screen is destroyed before the trial page is opened again, so the new page
        // loads the finished day.
        cartoon.pause().stop().destroy();
        Activity again = Screens.open(Screens.route("ExperienceCourseActivity"));
        Screens.await(() -> again.findViewById(R.id.experience_course_punch_in).isShown());
        Screens.click(again, R.id.experience_course_punch_in);
        View decor = again.getWindow().getDecorView();
        RecordingTestKit.await(() -> decor.findViewById(R.id.share_to_wechat) != null && decor.findViewById(R.id.share_to_wechat).isShown());
        decor.findViewById(R.id.share_to_wechat).performClick();
        // The test environment has no WeChat app installed, so the share ends with the "no WeChat"
        // toast.
        assertEquals(again.getString(com.evdanix.module_library.R.string.lib_notice_no_weChat_app), Screens.toast());
    }
}
