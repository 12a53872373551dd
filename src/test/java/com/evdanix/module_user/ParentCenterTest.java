/*
 * Exercises the parent centre screens against the stub server. Each test logs a fresh phone number
 * in by SMS code, seeds server data through the app's own Retrofit services or stub calls, and
 * opens screens with the Screens helpers. It then checks what appears, which intents start, and
 * what lands in the clipboard, preferences or on the server. Robolectric keeps static stores
 * between tests, so setUp resets login state, and some tests put back preferences or parameters
 * they change.
 */
package com.evdanix.module_user;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import androidx.viewpager.widget.ViewPager;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.eyeProtectionMode.EyeProtectionManager;
import com.evdanix.module_library.i.EventRelay;
import com.evdanix.module_library.retrofit.service.CommonService;
import com.evdanix.module_library.storage.PreferenceStore;
import com.evdanix.module_library.storage.PreferenceStoreCache;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_maincourse.Unit.WatchCartoons.net.WatchCartoonsService;
import com.evdanix.module_user.parentcenter.activity.CourseCollectionActivity;
import com.evdanix.module_user.parentcenter.activity.EyeProtectSettingActivity;
import com.evdanix.module_user.parentcenter.activity.FeedBackActivity;
import com.evdanix.module_user.parentcenter.activity.OnlineDeviceActivity;
import com.evdanix.module_user.parentcenter.activity.ParentCenterMainActivity;
import com.evdanix.module_user.parentcenter.activity.PersonalSettingActivity;
import com.evdanix.module_user.parentcenter.activity.ProblemCollectionActivity;
import com.evdanix.module_user.parentcenter.activity.SongCollectionActivity;
import com.evdanix.module_user.parentcenter.activity.StarkidAboutActivity;
import com.evdanix.module_user.parentcenter.activity.StudyDetailActivity;
import com.evdanix.module_user.parentcenter.adapter.BasePagerAdapter;
import com.evdanix.module_library.share.ShareDialog;
import com.evdanix.module_library.application.ServiceParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

import static com.evdanix.module_user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ParentCenterTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        freshProcess();
    }

    /**
     * The star coin field is filled only after the centre's user data arrives, so returning once
     * it is non-empty means the screen is loaded.
     */
    private ParentCenterMainActivity centre(String phone) {
        loginWithCode(server, phone);
        ParentCenterMainActivity centre = open(route("ParentCenterMainActivity"));
        await(() -> !text(centre, R.id.pc_star_coin).isEmpty());
        return centre;
    }

    /** The page at POSITION of a collection carousel, as a finger taps it. */
    private static void tapPage(ViewPager pager, int position, int target) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (String.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                pager.getChildAt(i).findViewById(target).performClick();
            }
        }
        idle();
    }

    @Test
    public void summaryUnreadMessagesAndTeacher() {
        loginWithCode(server, "13922220001");
        // The 1800 recorded for unit 101 is what the centre later shows as 1 study day and 0.5
        // study hours.
        call(CommonService.class, s -> s.studyTimeRecord(1800, 101, 0));
        ParentCenterMainActivity centre = open(route("ParentCenterMainActivity"));
        await(() -> "1".equals(text(centre, R.id.pc_study_days_number)));
        assertEquals("0.5", text(centre, R.id.pc_study_hours_number));
        // The unread marker arrives after the message count request, so the test polls the
        // drawable resource the background was created from.
        await(() -> R.drawable.user_message_pot == shadowOf(centre.findViewById(R.id.tv_message).getBackground()).getCreatedFromResId());
        click(centre, R.id.pc_contact_teacher);
        // The teacher number view exists only after the contact tap has been handled, so it is
        // awaited before its text is read.
        await(() -> centre.findViewById(R.id.pc_teacher_number) != null);
        assertTrue(text(centre, R.id.pc_teacher_number).startsWith("starkid_teacher_"));
    }

    @Test
    public void courseCollectionPagesAndOpensTheCartoon() {
        loginWithCode(server, "13922220002");
        // Six cartoons are saved as favourites, which gives the six carousel pages asserted below.
        for (int id : new int[]{1011, 1021, 1031, 2011, 2021, 2031}) {
            call(WatchCartoonsService.class, s -> s.saveEnshrineStatus("animation", 1, id));
        }
        ParentCenterMainActivity centre = open(route("ParentCenterMainActivity"));
        click(centre, R.id.pc_study_detail);
        StudyDetailActivity detail = follow(centre);
        click(detail, R.id.pc_study_detail_course_collection);
        CourseCollectionActivity courses = follow(detail);
        ViewPager pager = courses.findViewById(R.id.pc_collection_pager);
        await(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // Waiting until item 5 exists makes sure page 4 and its neighbours are built before
        // tapPage looks for the page tagged 4.
        await(() -> ((BasePagerAdapter<?>) pager.getAdapter()).getItem(5) != null);
        tapPage(pager, 4, R.id.pc_course_time_machine);
        Intent cartoon = next(courses);
        // Page 4 of the six favourites leads to unit_id 102.
        assertEquals(102, cartoon.getIntExtra("unit_id", 0));

        click(courses, R.id.pc_course_collection_listen_song);
        // The song tab has nothing saved, so its empty-content view shows.
        await(() -> courses.findViewById(R.id.pc_course_no_content).getVisibility() == View.VISIBLE);
        // A relay event on the empty tab sends no request, so the tabs stay open.
        EventRelay.getInstance().post("watchCartoon");
        idle();
        click(courses, R.id.pc_course_collection_watch_cartoon);
        // Switching back hides the empty view and leaves the six pages in place, which shows the
        // relay event changed nothing.
        assertEquals(View.INVISIBLE, courses.findViewById(R.id.pc_course_no_content).getVisibility());
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void wrongAnswersAndSongsOpenPracticeAndShare() throws InterruptedException {
        loginWithCode(server, "13922220003");
        // The wrong-answer text is expected to contain the 2 recorded here for unit 101.
        server.recordPractice("13922220003", 101, 8, 2);
        server.recordSong("13922220003", 102, "img/cover.png", 95);
        // The permissions are granted up front so that the song screen reached below does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StudyDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), StudyDetailActivity.class));
        click(detail, R.id.pc_study_detail_problem_set);
        ProblemCollectionActivity problems = follow(detail);
        await(() -> text(problems, R.id.pc_problem_wrong_text).contains("2"));
        click(problems, R.id.pc_problem_learn_again);
        // "Learn again" passes the unit as unit_id, while "test again" below uses key_unit_id.
        assertEquals(101, next(problems).getIntExtra("unit_id", 0));
        Thread.sleep(1000); // the screen takes one tap a second
        click(problems, R.id.pc_problem_test_again);
        assertEquals(101, next(problems).getIntExtra("key_unit_id", 0));

        click(detail, R.id.pc_study_detail_my_song);
        SongCollectionActivity songs = follow(detail);
        await(() -> "My Family Song".equals(text(songs, R.id.pc_song_lyrics)));
        tapPage(songs.findViewById(R.id.pc_collection_pager), 0, R.id.pc_song_preview_mask);
        Intent share = next(songs);
        // The share path is the file service URL followed by the relative cover path recorded for
        // the song.
        assertEquals(ServiceParams.getParams().getFileServiceUrl() + "img/cover.png", share.getStringExtra("webVoicePath"));
    }

    @Test
    public void settingsShowTheAccountAndItsPages() {
        String phone = "13922220004";
        UserInfo user = loginWithCode(server, phone);
        ServiceParams.getParamInBackground();
        // The settings screen reads these parameters when it is created, so it opens only after
        // getDuiaLogin reports 1.
        await(() -> ServiceParams.getParams().getDuiaLogin() == 1);
        PersonalSettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), PersonalSettingActivity.class));
        assertEquals(phone, text(settings, R.id.pc_account_setting_phone));
        click(settings, R.id.pc_account_setting_id_copy);
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the user's Starkid id from the login answer into the clipboard.
        assertEquals(user.getStarkidId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(settings, R.id.pc_account_setting_password_label);
        assertTrue(next(settings).getComponent().getClassName().endsWith("LoginSettingPWFirstActivity"));
        click(settings, R.id.text_privacy_policy);
        // The privacy link comes from the stub server's base URL, so it points at the same server
        // the test runs.
        assertEquals(server.baseUrl() + "web/ClausePrivacy", next(settings).getStringExtra("key_url"));

        click(settings, R.id.pc_account_setting_device_label);
        OnlineDeviceActivity devices = follow(settings);
        await(() -> !text(devices, R.id.now_device_name_tv).isEmpty());
        // Only this login is active for the account, so the other-devices field shows the
        // no-other-device string.
        assertEquals(devices.getString(R.string.user_no_other_online_device), text(devices, R.id.other_device));

        click(settings, R.id.pc_account_setting_cache_label);
        await(() -> settings.getString(R.string.user_clear_cache_succeed).equals(toast()));
        click(settings, R.id.pc_personal_setting_wechat_view);
        await(() -> settings.getString(R.string.lib_notice_no_weChat_app).equals(toast()));
        click(settings, R.id.pc_personal_setting_duia_view);
        await(() -> settings.getString(R.string.user_duia_binding_failed).equals(toast()));
        // After the duia binding fails, the switch must stay unchecked.
        assertFalse(((CompoundButton) settings.findViewById(R.id.pc_personal_setting_duia_switch)).isChecked());
    }

    @Test
    public void logoutDropsTheToken() {
        loginWithCode(server, "13922220005");
        PersonalSettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), PersonalSettingActivity.class));
        click(settings, R.id.pc_account_setting_logout);
        click(settings, R.id.mc_confirm_textview);
        // Only the class name suffix is compared with the short class name of the routed
        // MainActivity.
        assertTrue(next(settings).getComponent().getClassName().endsWith(route("MainActivity").getComponent().getShortClassName()));
        assertEquals("", UserInfoStore.getToken());
        // Logout has to clear the token both locally and on the server.
        assertNull(server.tokenOf("13922220005"));
    }

    @Test
    public void paidAccountCannotBeCancelled() {
        loginWithCode(server, "13922220006");
        server.markLevelPaid("13922220006", 1);
        PersonalSettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), PersonalSettingActivity.class));
        click(settings, R.id.pc_account_setting_logoff);
        // With level 1 marked paid, logoff shows this message in a shown view or dialog, and the
        // account stays on the server.
        await(() -> shows(settings, "暂时无法注销账号"));
        assertTrue(server.hasAccount("13922220006"));
    }

    @Test
    public void eyeProtectionSettingIsKept() {
        ParentCenterMainActivity centre = centre("13922220007");
        click(centre, R.id.tv_eye_protect);
        EyeProtectSettingActivity eyes = follow(centre);
        ((CompoundButton) eyes.findViewById(R.id.eye_protect_switch)).setChecked(true);
        click(eyes, R.id.eye_use_15);
        click(eyes, R.id.eye_rest_5);
        PreferenceStore config = PreferenceStoreCache.get("sp_config_data");
        assertTrue(config.getBoolean(EyeProtectionManager.KEY_ENABLED, false));
        assertEquals(15, config.getInt(EyeProtectionManager.KEY_USE_MINUTES, 0));
        assertEquals(5, config.getInt(EyeProtectionManager.KEY_REST_MINUTES, 0));
        // A second instance reads the stored choice back, so 15 is selected and 30 is not.
        EyeProtectSettingActivity again = open(new Intent(centre, EyeProtectSettingActivity.class));
        assertTrue(again.findViewById(R.id.eye_use_15).isSelected() && !again.findViewById(R.id.eye_use_30).isSelected());
        // the setting stays this test's: the tests after it in this process play without a rest 15 minutes on
        config.put(EyeProtectionManager.KEY_ENABLED, false).apply();
        // Releasing the helper after turning the flag off stops eye protection from carrying into
        // later tests in this process.
        EyeProtectionManager.EyeProtectionHelper.release();
    }

    @Test
    public void helpCopiesTheOfficialAccountAndOpensTheStore() {
        ParentCenterMainActivity centre = centre("13922220008");
        click(centre, R.id.pc_help_feedback);
        FeedBackActivity help = follow(centre);
        click(help, R.id.contact_customer);
        click(help, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(help.getString(R.string.user_wechat_official_account), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(help, R.id.close);
        click(help, R.id.comment);
        // "comment" opens the store page for this app's package through a market URI.
        assertEquals("market://details?id=" + help.getPackageName(), next(help).getDataString());
        click(help, R.id.about_us);
        StarkidAboutActivity about = follow(help);
        assertEquals("Version 1.0", text(about, R.id.pc_version));
        // parameters an earlier test left in this process (the stores are static) don't count: the check's answer brings them
        PreferenceStoreCache.get("sp_config_data").put("androidVersionCode", -1).apply();
        // Clearing the parameters and writing -1 means the await only passes once the update
        // check's answer sets the version code to 1.
        ServiceParams.clear();
        click(about, R.id.update_check);
        await(() -> ServiceParams.getParams().getAndroidVersionCode() == 1);
        shadowOf(about.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(about, R.id.share_app);
        // The share dialog is found by a tag equal to its class name in the activity's content
        // view.
        await(() -> about.findViewById(android.R.id.content).findViewWithTag(ShareDialog.class.getName()) != null);
    }
}
