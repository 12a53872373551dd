/*
 * Checks the update flow started from the about page. A test publishes a release on the server,
 * taps update_check, and waits for either the update dialog, found by its class-name tag inside
 * the content view, or a toast. A newer, non-forced release must offer ignore. Pressing update
 * must save the APK under StoragePaths.apkDir, toast the start, leave no notification, and launch
 * an install intent whose content URI serves the same bytes. A forced release hides ignore and
 * update; the server's current release gives the "latest" toast, and after each test the release
 * returns to 1, "1.0".
 */
package com.evdanix.module_library.utils.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdanix.launcher.HostServices;
import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.R;
import com.evdanix.module_library.application.RouterT;
import com.evdanix.module_library.config.StoragePaths;
import com.evdanix.module_user.parentcenter.activity.StarkidAboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {

    /**
     * server is restarted for each test in setUp; page holds the activity from the latest
     * aboutPageCheck, and dialog() searches it.
     */
    private StubServer server;
    private StarkidAboutActivity page;

    /**
     * Polls, idling the main looper 20 ms per round, and fails after 10 s of wall clock.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Before
    public void setUp() {
        server = ServerSetting.start();
    }

    @After
    public void backToTheDataSetRelease() {
        // Resets the release to 1, "1.0", not forced and without an APK, so a release published by
        // one test does not reach the next; sameVersionIsTheLatest expects this release to count
        // as current.
        server.publishRelease(1, "1.0", false, null);
    }

    /** The about page's "check for update", as FeedBackActivity opens the page. */
    private boolean aboutPageCheck() {
        // The intent targets the class RouterT maps to the "StarkidAboutActivity" tag.
        page = Robolectric.buildActivity(StarkidAboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RouterT.getClassByTag("StarkidAboutActivity"))).setup().get();
        // Toasts are reset first so the await cannot end on an older toast.
        ShadowToast.reset();
        page.findViewById(com.evdanix.module_user.R.id.update_check).performClick();
        // Ends on whichever shows first; returns true only if the dialog is present.
        await(() -> dialog() != null || ShadowToast.getLatestToast() != null);
        return dialog() != null;
    }

    private View dialog() {
        // The dialog is searched for as a view inside the activity's content frame, tagged with
        // UpdateApkDialog's class name.
        return page.findViewById(android.R.id.content).findViewWithTag(UpdateApkDialog.class.getName());
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_pop_content)).getText().toString();
    }

    @Test
    public void newerVersionOnTheServerShowsTheDialogThatDownloadsAndInstallsTheApk() throws Exception {
        // a package of this app (the manifest of the resources APK aapt built) stands for the new version's APK
        byte[] apk = manifestOnly(RuntimeEnvironment.getApplication().getPackageCodePath());
        // Release 2, "1.1", not forced, serving the manifest-only zip as its APK.
        server.publishRelease(2, "1.1", false, apk);
        // one device, one external storage: the folder StoragePaths read when the app first ran in this JVM
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(StoragePaths.rootDir).getParent());
        HostServices.install(RuntimeEnvironment.getApplication());

        assertTrue(aboutPageCheck());
        View dialog = dialog();
        // The title ends with the release's version name.
        assertEquals("发现新版本 1.1", ((TextView) dialog.findViewById(R.id.app_textview8)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ignore).getVisibility());

        dialog.findViewById(R.id.update).performClick();
        // The expected file is "startKid" plus the version name plus ".apk", so "1.1" gives
        // startKid1.1.apk; the same name ends the content URI path.
        File file = new File(StoragePaths.apkDir, "startKid1.1.apk");
        // The install intent is sent only after the download, so waiting for it comes before the
        // byte comparison.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("已开始更新应用", toast());
        assertEquals(0, shadowOf(page.getSystemService(android.app.NotificationManager.class)).size());
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Must equal FLAG_GRANT_READ_URI_PERMISSION exactly, so no other flag may be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        assertEquals(Uri.parse("content://com.evdanix.starkid.fileProvider/apk/startKid1.1.apk"), install.getData());
        // Reading through the content resolver checks that the file provider maps the URI to the
        // downloaded file.
        try (InputStream in = page.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    /**
     * Copies only the AndroidManifest.xml entry from the package at packagePath into a new zip;
     * the bytes are taken after try-with-resources closes the ZipOutputStream, because closing
     * writes the zip's central directory and without it the archive is incomplete.
     */
    private static byte[] manifestOnly(String packagePath) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipFile app = new ZipFile(packagePath); ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(app.getInputStream(app.getEntry("AndroidManifest.xml")).readAllBytes());
        }
        return bytes.toByteArray();
    }

    @Test
    public void forcedUpdateOffersNoWayToIgnoreIt() {
        // Release 3, "2.0", forced and without an APK; only the dialog's buttons are checked, so
        // no download happens.
        server.publishRelease(3, "2.0", true, null);
        assertTrue(aboutPageCheck());
        View dialog = dialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.force_update).getVisibility());
        // Ignore and update are both gone, leaving force_update as the only action.
        assertEquals(View.GONE, dialog.findViewById(R.id.ignore).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.update).getVisibility());
    }

    @Test
    public void sameVersionIsTheLatest() {
        // The release left by the after hook yields no dialog, only the toast.
        assertFalse(aboutPageCheck());
        assertEquals("已是最新版本!", toast());
    }
}
