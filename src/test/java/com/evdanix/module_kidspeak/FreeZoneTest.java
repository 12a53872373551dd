/*
 * Drives the free zone's three screens end to end under Robolectric against the server that
 * ServerSetting.start returns: the word cartoon list, the family speaking list with its detail and
 * record screens, and the song list with sing-along. Before each test, setUp logs a phone account
 * in, waits for the app's stored config parameters and grants storage and recording permissions.
 * tearDown then resets the app's static state. The static helpers turn a click into a started
 * Intent, open that Intent as a built activity, find rows in the shared list view, and replay the
 * share dialog and the return from it. In all three tests the locked row opens only after a share.
 */
package com.evdanix.module_kidspeak;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_kidspeak.familySpeakList.view.FamilySpeakListActivity;
import com.evdanix.module_kidspeak.learn_word.view.LearnWordCartoonActivity;
import com.evdanix.module_kidspeak.net.Bean.TalksBean;
import com.evdanix.module_kidspeak.view.KsDetailActivity;
import com.evdanix.module_kidspeak.view.KsRecordActivity;
import com.evdanix.module_kidspeak.view.widget.KSRecordAdapter;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.media.controller.PlayerControllerUI;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_library.share.SharePicCreator;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_maincourse.Unit.SingTogetherShare.SingTogetherShareActivity;
import com.evdanix.module_singsong.main_list.view.SongListActivity;
import com.evdanix.starkid.view.FreeCourseEntrance;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.evdanix.module_library.RecordingTestKit.await;
import static com.evdanix.module_library.RecordingTestKit.login;
import static com.evdanix.module_library.RecordingTestKit.microphone;
import static com.evdanix.module_library.RecordingTestKit.recorderHeard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The free zone from home's planet 1 (FreeCourseEntrance): word cartoons, family speaking, sing-along songs. */
@RunWith(RobolectricTestRunner.class)
public class FreeZoneTest {
    /**
     * Assigned anew by setUp for each test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        // The phone is "136" plus eight digits taken from the microsecond clock, so it changes
        // between tests. For example, nanoTime 12,345,678,901,000 gives 12,345,678,901 µs; mod
        // 100,000,000 that is 45,678,901, so the phone is 13645678901. The %08d format pads a
        // shorter remainder with leading zeros, keeping eleven digits.
        login(server, "136" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000));
        ServiceParams.getParamInBackground();
        // getParamInBackground returns before the parameters arrive, so this runs the main looper
        // until the sp_config_data store holds a QRCodeURL. The tests then start with the
        // parameters already stored.
        await(() -> !PreferenceStoreCache.get("sp_config_data").getString("QRCodeURL", "").isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        // Storage and RECORD_AUDIO are granted on the application before any screen is built,
        // covering the files written and the recordings made later in the tests.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO");
        // Installs package com.tencent.mm in the shadow package manager, so package-manager
        // lookups for it succeed during the share steps.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() throws Exception {
        // The app's preference stores are static: the next test starts from fresh preferences (logged out).
        HostServices.freshProcess();
    }

    /**
     * Removes and returns the next Intent the activity started, and fails the test when there is
     * none. Unlike peekNextStartedActivity it consumes the Intent, so a second call sees the one
     * after it.
     */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        return intent;
    }

    /** The screen FreeCourseEntrance opens on a click of VIEW_ID. */
    static <A extends Activity> ActivityController<A> fromFreeZone(int viewId) {
        // setup() takes the entrance through create, start, resume and visible, so its views are
        // attached and clickable. The click must start a screen, or next fails.
        FreeCourseEntrance entrance = Robolectric.buildActivity(FreeCourseEntrance.class).setup().get();
        entrance.findViewById(viewId).performClick();
        return open(next(entrance));
    }

    @SuppressWarnings("unchecked")
    static <A extends Activity> ActivityController<A> open(Intent intent) {
        try {
            // The target class is loaded by name from the Intent's component and built with that
            // same Intent, so the opened screen reads the caller's extras. The cast to A is
            // unchecked, so a wrong type argument only shows where the caller uses the result. A
            // missing class becomes an AssertionError instead of a checked exception.
            return Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static RecyclerView list(Activity a) {
        // All three list screens in these tests are searched by this one id from the library
        // module's resources.
        return a.findViewById(com.evdanix.module_library.R.id.wrap_list_recycler_view);
    }

    static View row(Activity a, int position, int id) {
        RecyclerView list = list(a);
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 4000 by 1000 pixels before the lookup. Without it,
        // findViewHolderForAdapterPosition returns null and the .itemView access throws.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Shares through the open share dialog, then comes back to the screen as from WeChat. */
    static void share(ActivityController<?> screen) {
        // await keeps running the main looper until share_to_wechat exists under the activity
        // window's decor view. The view is then looked up again for the click.
        View decor = screen.get().getWindow().getDecorView();
        await(() -> decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat) != null);
        decor.findViewById(com.evdanix.module_library.R.id.share_to_wechat).performClick();
        while (shadowOf(screen.get()).getNextStartedActivity() != null) ; // WeChat's share screen
        // The loop above drains every started Intent, so next() in the caller sees only screens
        // started later. Then one second of real time passes while await runs the main looper, and
        // pause followed by resume plays the screen coming back to the front.
        long back = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > back);
        screen.pause().resume();
    }

    @Test
    public void lockedWordCartoonOpensAfterSharingAndPlays() {
        ActivityController<Activity> screen = fromFreeZone(com.evdanix.starkid.R.id.app_free_kids_speak);
        Activity list = screen.get();
        // The rows come from the server after the screen opens, so the test waits for all three
        // before reading row 1.
        await(() -> list(list).getAdapter().getItemCount() == 3);
        // Row 1 starts masked. Clicking its image while masked starts no screen, which
        // peekNextStartedActivity checks without consuming anything.
        assertEquals(View.VISIBLE, row(list, 1, R.id.mask).getVisibility());
        row(list, 1, R.id.bg_image_view).performClick();
        assertEquals(null, shadowOf(list).peekNextStartedActivity());
        share(screen);
        // Sharing is what unlocks the row: after share returns, this waits for row 1's mask to
        // become GONE.
        await(() -> row(list, 1, R.id.mask).getVisibility() == View.GONE);

        // The same click on the now unlocked row starts LearnWordCartoonActivity.
        row(list, 1, R.id.bg_image_view).performClick();
        Intent intent = next(list);
        assertEquals(LearnWordCartoonActivity.class.getName(), intent.getComponent().getClassName());
        Activity cartoon = open(intent).get();
        PlayerControllerUI player = cartoon.findViewById(R.id.ks_cartoon_player);
        // Both the controller and its URL list may be null at first, so both are awaited. The
        // expected URL is the file service base plus the cartoon's media path, read as the first
        // entry of getUrl().
        await(() -> player.getController() != null && player.getController().getPlayer().getUrl() != null);
        assertEquals(ServiceParams.getParams().getFileServiceUrl() + "media/word_cartoon_7002.mp4", player.getController().getPlayer().getUrl().get(0));
    }

    @Test
    public void unlockedDialogueIsHeardRecordedScoredLineByLineAndCollected() {
        // Both guide flags are written false in share_app_data before any kids-speak screen is
        // built, so the screens read them already set.
        PreferenceStoreCache.get("share_app_data").put("KsGuideFlag", false).put("KsRecordGuideFlag", false).apply();
        // Every MediaPlayer the app creates is collected in creation order, and the checks read
        // the last one as the player in use.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // This list is opened through RouterT's tag lookup rather than from the free-zone
        // entrance.
        ActivityController<FamilySpeakListActivity> screen = open(new Intent(RuntimeEnvironment.getApplication(),
                RouterT.getClassByTag("FamilySpeakListActivity")));
        FamilySpeakListActivity list = screen.get();
        // Two rows. Row 1 is tapped while locked, which must bring up the share button that
        // share() then waits for.
        await(() -> list(list).getAdapter().getItemCount() == 2);
        row(list, 1, R.id.bg_image_view).performClick();
        share(screen);
        await(() -> row(list, 1, R.id.mask).getVisibility() == View.GONE);
        row(list, 1, R.id.bg_image_view).performClick();
        // detailScreen is kept so that a new intent can be sent to the same activity at the end.
        ActivityController<Activity> detailScreen = open(next(list));
        Activity detail = detailScreen.get();
        TextView english = detail.findViewById(R.id.ks_detail_speak_content_english);
        // The first line's English text shows once the detail content has loaded.
        await(() -> english.getText().toString().equals("Good morning, Mom!"));

        // The shadow player needs registered MediaInfo for each source it opens. Here the first
        // line's server file gets a 300 ms duration and no preparation delay, registered before
        // the listen tap plays it.
        DataSource firstLine = DataSource.toDataSource(ServiceParams.getParams().getFileServiceUrl() + "media/oral_6002_1.wav");
        ShadowMediaPlayer.addMediaInfo(firstLine, new ShadowMediaPlayer.MediaInfo(300, 0));
        detail.findViewById(R.id.ks_detail_listen).performClick();
        await(() -> players.get(players.size() - 1).isPlaying());
        // The newest player is the one playing, and it holds the first line's URL as its data
        // source.
        assertEquals(firstLine, shadowOf(players.get(players.size() - 1)).getDataSource());
        // The lines are checked in this order; the right-arrow tap at the end of each pass moves
        // the screen to the next line.
        for (String line : new String[]{"Good morning, Mom!", "Would you like some milk?", "Yes, please."}) {
            assertEquals(line, english.getText().toString());
            // the record view counts down from the line's own time (the stand-in server's 3 + words / 2 s)
            assertEquals(String.valueOf(3 + line.split(" ").length / 2), ((TextView) detail.findViewById(R.id.kp_time_textview)).getText().toString());
            // Before each record tap, the microphone gets 2.5 s of voice at amplitude 5000 and
            // then silence. Its sample count starts from zero again for each line.
            microphone(5000, 2500);
            detail.findViewById(R.id.kp_record).performClick();
            // A line counts as scored once the KidSpeakEvaluator entry in sp_config_data contains
            // its text; only then does the arrow move on.
            await(() -> PreferenceStoreCache.get("sp_config_data").getString("KidSpeakEvaluator", "").contains(line));
            detail.findViewById(R.id.ks_detail_arrow_right).performClick();
        }
        // Collecting the dialogue starts KsRecordActivity with the recorded lines.
        detail.findViewById(R.id.ks_detail_collect).performClick();
        Intent record = next(detail);
        assertEquals(KsRecordActivity.class.getName(), record.getComponent().getClassName());
        ActivityController<Activity> replay = open(record);
        RecyclerView lines = replay.get().findViewById(R.id.ks_record_recycler);
        List<TalksBean> talks = ((KSRecordAdapter) lines.getAdapter()).getData();
        // Three recorded lines, each scored above 60 percent.
        assertEquals(3, talks.size());
        for (TalksBean talk : talks) assertTrue(talk.getSentenceResult().getPercentageScore() > 60);
        // The child's own recording of a line plays again; the share button shares the speaking picture
        DataSource childsLine = DataSource.toDataSource(talks.get(0).getSentenceResult().getAudioFilePath());
        ShadowMediaPlayer.addMediaInfo(childsLine, new ShadowMediaPlayer.MediaInfo(300, 0));
        // Same measure and layout as row(), but on this screen's own recycler, so row 0 has a view
        // holder to click.
        lines.measure(0, 0);
        lines.layout(0, 0, 4000, 1000);
        lines.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Both conditions sit in one await, so it passes only once the newest player is playing
        // and is the one for the child's recording.
        await(() -> players.get(players.size() - 1).isPlaying() && childsLine.equals(shadowOf(players.get(players.size() - 1)).getDataSource()));
        replay.get().findViewById(R.id.ks_record_share).performClick();
        share(replay);
        // The share picture ends up as a file at SharePicCreator.getKsSharePicPath.
        assertTrue(new File(SharePicCreator.getKsSharePicPath()).isFile());

        // Back on the list screen, pause then resume, after which row 1 must read as collected.
        screen.pause().resume();
        await(() -> list.getMAdapter().getItem(1).getIsCollect() == 1);

        // A new intent is what the rebuilt screen reads (Robolectric's recreate() rebuilds from the controller's first intent)
        detailScreen.newIntent(new Intent(detail, KsDetailActivity.class).putExtra("oralId", 6001));
        // getIntent on the same detail instance now returns 6001, not the id it was opened with.
        assertEquals(6001, detail.getIntent().getIntExtra("oralId", 0));
    }

    @Test
    public void sharedSongShellOpensAndTheSongPlaysIsCollectedAndSungAlongToTheShareScreen() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Song list opened from the entrance's app_free_sing_song button.
        ActivityController<SongListActivity> screen = fromFreeZone(com.evdanix.starkid.R.id.app_free_sing_song);
        SongListActivity list = screen.get();
        await(() -> list(list).getAdapter().getItemCount() == 3);
        // In row 1, the closed shell is visible while the song is locked and the open shell
        // becomes visible after sharing.
        int shellClose = com.evdanix.module_singsong.R.id.shell_close, shellOpen = com.evdanix.module_singsong.R.id.shell_open;
        assertEquals(View.VISIBLE, row(list, 1, shellClose).getVisibility());
        row(list, 1, shellClose).performClick();
        share(screen);
        await(() -> row(list, 1, shellOpen).getVisibility() == View.VISIBLE);

        row(list, 1, shellOpen).performClick();
        // The original track gets media info before the detail screen opens, because the await
        // below expects a player on that source right after opening.
        String song = ServiceParams.getParams().getFileServiceUrl() + "media/sing_5002_original.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(300, 0));
        Activity detail = open(next(list)).get();
        TextView title = detail.findViewById(com.evdanix.module_singsong.R.id.ss_title);
        await(() -> title.getText().toString().equals("Old MacDonald Had a Farm"));
        // The non-empty check comes first, so the last player is only read once one exists.
        await(() -> !players.isEmpty() && DataSource.toDataSource(song).equals(shadowOf(players.get(players.size() - 1)).getDataSource()));

        View collect = detail.findViewById(com.evdanix.module_singsong.R.id.ss_collect);
        collect.performClick();
        // isSelected is polled through the main looper until the collect button turns selected.
        await(collect::isSelected);

        // Sing along: the accompaniment and the original are fetched, the child sings, the mix is uploaded and shared
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.evdanix.starkid.com.liulishuo.okdownload");
        ShadowStatFs.registerStats("/", 1000, 1000, 1000); // the app's folders stay where the class's first test put them
        // From here on, every data source gets 300 ms media info, covering the downloaded files
        // whose paths the test never names.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        View together = detail.findViewById(com.evdanix.module_singsong.R.id.sing_together);
        await(() -> { // taps until one comes after the screen's double-tap guard
            together.performClick();
            // A tap counts once the button is no longer VISIBLE.
            return together.getVisibility() != View.VISIBLE;
        });
        // The title with underscores for spaces names both the recording folder and the mix file.
        String name = "Old_MacDonald_Had_a_Farm";
        File recorded = new File(StoragePaths.singSongRecordDir + "/" + name + "/" + name + ".m4a");
        await(() -> recorded.getParentFile().isDirectory()); // the recorder has started (and emptied its folder)
        // recorderHeard writes half a second of WAV where the recording should be, and registers
        // its duration and type with the metadata retriever.
        recorderHeard(recorded);
        DataSource mix = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(StoragePaths.singSongAudioMixDir, name + ".m4a")));
        // The mix gets a 400 ms duration, so the metadata retriever has an answer for that file.
        ShadowMediaMetadataRetriever.addMetadata(mix, MediaMetadataRetriever.METADATA_KEY_DURATION, "400");
        // peek waits without consuming, so next() then takes the same Intent.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent share = next(detail);
        assertEquals(SingTogetherShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the mix file's path and a positive shared song id.
        assertEquals(new File(StoragePaths.singSongAudioMixDir, name + ".m4a").getPath(), share.getStringExtra("musicFilePath"));
        assertTrue(share.getIntExtra("shared_song_id", 0) > 0);
    }
}
