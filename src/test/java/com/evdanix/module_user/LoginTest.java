/*
 * Drives the user module's login, registration, password, profile, phone binding and
 * account-cancel screens against a local StubServer. Each test opens a screen by its route tag and
 * follows the Intents that its taps start, using the statically imported Screens helpers. SMS
 * codes, tokens, uploads and accounts are read back from the server, and the app's stored session
 * from UserInfoStore, so each flow is checked on both sides. Tests share no state except the
 * server field, which setUp replaces before each test.
 */
package com.evdanix.module_user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.application.ServiceParams;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.i.UserInfoBus;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.view.LoginActivity;
import com.evdanix.module_user.login.view.LoginBindOrValidatePhoneActivity;
import com.evdanix.module_user.login.view.LoginMainActivity;
import com.evdanix.module_user.login.view.LoginPWBackSuccessActivity;
import com.evdanix.module_user.login.view.LoginProfileActivity;
import com.evdanix.module_user.login.view.LoginRegisterActivity;
import com.evdanix.module_user.login.view.LoginSettingPWActivity;
import com.evdanix.module_user.login.view.LoginSettingPWFirstActivity;
import com.evdanix.module_user.login.view.LogoffDetailActivity;
import com.evdanix.module_user.login.view.TermServiceWebActivity;
import com.evdanix.module_user.login.view.clip.LoginClipImageActivity;
import com.evdanix.module_user.parentcenter.activity.PersonalSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static com.evdanix.module_user.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a 960 by 540 dp landscape screen, as set by the qualifiers below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LoginTest {
    /**
     * A new server for each test, so accounts, codes and tokens made by one test are gone in the
     * next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = ServerSetting.start();
        freshProcess();
    }

    @Test
    public void codeLoginFromTheLoginGate() {
        String phone = "13911110001";
        LoginMainActivity gate = open(route("LoginMainActivity"));
        // With the phone field still empty, asking for a code must be refused with the phone-input
        // error toast.
        click(gate, R.id.btn_login);
        LoginActivity login = follow(gate);
        click(login, R.id.get_code);
        assertEquals(login.getString(R.string.user_toast_phone_input_error), toast());

        type(login, R.id.edit_phone_num, phone);
        click(login, R.id.get_code);
        // The code is sent asynchronously, so the test waits until the stub server has recorded
        // it, then types that code in.
        await(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.edit_code, server.lastSmsCode(phone));
        AtomicReference<UserInfo> posted = new AtomicReference<>();
        // Subscribed before the login goes out, so the UserInfo posted on success is not missed.
        UserInfoBus.getInstance().subscribe(gate, posted::set);
        keyboardUpAndDown(login);

        await(() -> posted.get() != null && phone.equals(posted.get().getMobile()));
        assertEquals(server.tokenOf(phone), UserInfoStore.getToken());
        await(gate::isFinishing);
        // On success the gate is expected to finish with result code 1000.
        assertEquals(1000, shadowOf(gate).getResultCode());
    }

    @Test
    public void backOnTheLoginScreenAfterATokenExpiryOpensTheMainScreenAndClosesTheLoginScreen() {
        String phone = "13911110009";
        loginWithCode(server, phone);
        // Expiring the token only on the server makes the settings screen's next request fail,
        // which sends the app to the login gate followed below.
        server.expireTokensOf(phone);
        PersonalSettingActivity settings = open(route("PersonalSettingActivity"));
        LoginMainActivity gate = follow(settings);
        gate.onBackPressed();
        // MainActivity is resolved through its router tag, as the app itself resolves it.
        assertEquals(RouterT.getClassByTag("MainActivity").getName(), next(gate).getComponent().getClassName());
        assertTrue("the login screen closes", gate.isFinishing());
    }

    @Test
    public void passwordLoginShowsTheServersRefusalThenLogsIn() {
        LoginActivity login = open(route("LoginActivity"));
        // Swiping the code card left brings up the password card, which the title check confirms.
        swipeLeft(login.findViewById(R.id.validate_container));
        assertEquals(login.getString(R.string.user_login_pw_title), text(login, R.id.login_title));
        View card = login.findViewById(R.id.pw_container);
        // Typing is scoped to the password card, since edit_phone_num is also an id used on the
        // code screen.
        type(card, R.id.edit_phone_num, "13800000000");
        type(card, R.id.edit_pw, "wrong1234");
        keyboardUpAndDown(login);
        // The server's refusal text is expected in the toast word for word.
        await(() -> toast().equals("手机号或密码错误"));

        // Only the password is replaced; the phone number typed above stays.
        type(login, R.id.edit_pw, "abc12345");
        keyboardUpAndDown(login);
        // Logged in means the stored token equals the one the server issued for this phone.
        await(() -> server.tokenOf("13800000000") != null && server.tokenOf("13800000000").equals(UserInfoStore.getToken()));
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        String phone = "13800000001";
        LoginActivity login = open(route("LoginActivity"));
        swipeLeft(login.findViewById(R.id.validate_container));
        click(login, R.id.forget_pw);
        LoginBindOrValidatePhoneActivity check = follow(login);
        type(check, R.id.edit_phone_num, phone);
        click(check, R.id.get_code);
        await(() -> server.lastSmsCode(phone) != null);
        type(check, R.id.edit_code, server.lastSmsCode(phone));
        click(check, R.id.btn_finish_or_next);
        LoginSettingPWActivity reset = follow(check);
        type(reset, R.id.edit_new_pw, "xyz98765");
        type(reset, R.id.edit_pw_again, "xyz98765");
        click(reset, R.id.btn_next_or_finish);
        Intent success = next(reset);
        // The extra tells the success screen it follows a forgotten-password reset, not a phone
        // bind.
        assertEquals("forget_password", success.getStringExtra("BindPhoneOrChangePassword"));
        LoginPWBackSuccessActivity done = open(success);
        await(done::isFinishing);

        // loginWithPassword returns null on refusal, so the old password must now fail and only
        // the new one log in.
        assertNull(loginWithPassword(phone, "abc12345"));
        assertEquals(phone, loginWithPassword(phone, "xyz98765").getMobile());
    }

    @Test
    public void registrationSetsThePasswordAndTheBabyProfile() {
        String phone = "13911110004";
        LoginMainActivity gate = open(route("LoginMainActivity"));
        click(gate, R.id.btn_register);
        LoginRegisterActivity register = follow(gate);
        type(register, R.id.edit_phone_num, phone);
        click(register, R.id.get_code);
        await(() -> server.lastSmsCode(phone) != null);
        type(register, R.id.edit_code, server.lastSmsCode(phone));
        ((CompoundButton) register.findViewById(R.id.term_check)).setChecked(true);
        click(register, R.id.btn_register);

        LoginSettingPWFirstActivity password = follow(register);
        type(password, R.id.edit_new_pw, "abcd1234");
        type(password, R.id.edit_pw_again, "abcd1234");
        click(password, R.id.btn_next);
        LoginProfileActivity profile = follow(password);
        // The password is already saved on the server by the time the profile screen opens.
        assertEquals(1, (int) userOnServer().getHasPassword());
        type(profile, R.id.edit_baby_name, "Tom");
        click(profile, R.id.mate_rooroo);
        click(profile, R.id.birth_date);
        ((DatePicker) profile.findViewById(R.id.date_pick)).updateDate(2019, 4, 1);
        // DatePicker months count from zero, so the month 4 set above is stored as 05: 2019.05.01
        // in the check below.
        click(profile, R.id.ensure);
        click(profile, R.id.ignore);
        await(() -> "登录成功".equals(toast()));
        UserInfo user = userOnServer();
        // The four fields are joined into one string so a single assert reports all of them on
        // failure.
        assertEquals("Tom|0|2019.05.01|rooroo", user.getBabyName() + "|" + user.getBabySex() + "|" + user.getBabyBirthday() + "|" + user.getBabyMate());
    }

    @Test
    public void avatarIsClippedAndUploaded() throws Exception {
        LoginProfileActivity profile = avatarChooser("13911110005", R.id.photo, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent pick = next(profile);
        File picture = new File(profile.getCacheDir(), "picked.png");
        // A blank 300 by 200 PNG in the cache dir stands for the picked gallery image; its Uri
        // comes back as the picker's result.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        clipAndUpload(profile);
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        HostServices.install(RuntimeEnvironment.getApplication());
        LoginProfileActivity profile = avatarChooser("13911110008", R.id.camera, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent camera = next(profile);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo through the Uri it was handed
        try (OutputStream out = profile.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A blank 200 by 300 JPEG is written through the output Uri; the result below carries
            // no data, since the photo is already at that Uri.
            ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        clipAndUpload(profile);
        Drawable shown = ((ImageView) profile.findViewById(R.id.baby_avatar)).getDrawable();
        // The avatar shown after clipping is 400 pixels wide, even though the photo is 200 wide.
        assertEquals(400, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    /** The parent centre's profile of PHONE's child, its avatar chooser open and BUTTON of it tapped. */
    private LoginProfileActivity avatarChooser(String phone, int button, String... granted) {
        loginWithCode(server, phone);
        // Permissions are granted before the chooser is used, so the tapped button starts its
        // Intent at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // The "center" extra opens the profile from the parent centre rather than the registration
        // flow.
        LoginProfileActivity profile = open(route("LoginProfileActivity").putExtra("key_login_or_center", "center"));
        click(profile, R.id.baby_avatar);
        click(profile, button);
        return profile;
    }

    /** The picture PROFILE was handed goes through the clip screen and up to the server as the avatar. */
    private void clipAndUpload(LoginProfileActivity profile) throws Exception {
        Intent clipIntent = next(profile);
        LoginClipImageActivity clip = open(clipIntent);
        click(clip, R.id.btn_clip_confirm);
        // The clip screen's own result Intent is handed back to the profile as if the platform
        // delivered it.
        shadowOf(profile).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        // The upload is asynchronous; it is done once the stored avatar path starts with
        // upload/headImg/.
        await(() -> UserInfoStore.getUserInfo().getBabyImg().startsWith("upload/headImg/"));
        String img = UserInfoStore.getUserInfo().getBabyImg();
        assertEquals(img, userOnServer().getBabyImg());
        // The stored path is relative to the server's upload root, so for example
        // upload/headImg/a.jpg maps to the uploadDir path headImg/a.jpg, which must be a non-empty
        // file.
        assertTrue(server.uploadDir().resolve(img.substring("upload/".length())).toFile().length() > 0);
    }

    @Test
    public void loggedInUserBindsAnotherPhone() {
        loginWithCode(server, "13911110006");
        String newPhone = "13911110007";
        // The "bind" extra makes this screen bind a new phone rather than check the current one.
        LoginBindOrValidatePhoneActivity bind = open(route("LoginBindOrValidatePhoneActivity").putExtra("bind_or_validate", "bind"));
        type(bind, R.id.edit_phone_num, newPhone);
        click(bind, R.id.get_code);
        await(() -> server.lastSmsCode(newPhone) != null);
        type(bind, R.id.edit_code, server.lastSmsCode(newPhone));
        click(bind, R.id.btn_finish_or_next);
        await(bind::isFinishing);
        assertEquals(newPhone, UserInfoStore.getMobile());
        // Binding moves the account: the new phone has it and the old one no longer does.
        assertTrue(server.hasAccount(newPhone));
        assertFalse(server.hasAccount("13911110006"));
    }

    @Test
    public void termsPageComesFromTheServer() throws Exception {
        LoginRegisterActivity register = open(route("LoginRegisterActivity"));
        click(register, R.id.btn_term_service);
        TermServiceWebActivity terms = follow(register);
        String url = shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The terms page URL is the server's base URL plus web/ClauseService, and a real HTTP
        // request to it must get 200.
        assertEquals(server.baseUrl() + "web/ClauseService", url);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void accountIsCancelledAfterAnSmsCheck() {
        String phone = "13800000002";
        // The password login sets up the session that the settings screen needs.
        loginWithPassword(phone, "abc12345");
        PersonalSettingActivity settings = open(route("PersonalSettingActivity"));
        click(settings, R.id.pc_account_setting_logoff);
        LogoffDetailActivity logoff = follow(settings);
        click(logoff, R.id.btn_step_one);
        click(logoff, R.id.btn_step_two);
        click(logoff, R.id.btn_send_code);
        await(() -> server.lastSmsCode(phone) != null);
        type(logoff, R.id.step_three_edit, server.lastSmsCode(phone));
        click(logoff, R.id.btn_step_three);
        // Step four is shown only after the server accepts the SMS code.
        await(() -> logoff.findViewById(R.id.info_step_four).isShown());
        ((CompoundButton) logoff.findViewById(R.id.step_four_term_check)).setChecked(true);
        click(logoff, R.id.btn_step_four);
        await(() -> logoff.findViewById(R.id.btn_logoff_result) != null);
        assertFalse(server.hasAccount(phone));
    }

    @Test
    public void duiaAndWeChatLoginsNeedTheirApps() {
        // Service params are fetched in the background, and the test waits until the server's
        // Duia-login flag reads 1 before opening the gate.
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getDuiaLogin() == 1);
        LoginMainActivity gate = open(route("LoginMainActivity"));
        click(gate, R.id.btn_wechat);
        assertEquals(gate.getString(R.string.lib_notice_no_weChat_app), toast());
        click(gate, R.id.btn_duia);
        // Without the apps installed, WeChat is refused at once and the Duia login fails, leaving
        // the stored token empty.
        await(() -> "对啊登录失败".equals(toast()));
        assertEquals("", UserInfoStore.getToken());
    }
}
