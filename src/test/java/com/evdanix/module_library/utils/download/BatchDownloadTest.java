/*
 * Runs BatchDownloadKtKt.batchDownload on URLs built from the file service URL that ServiceParams
 * fetched from the server. It passes three callbacks: one for each finished task, one when the
 * whole batch is done, and one when it fails. The first test expects both files on disk,
 * byte-equal to the stubdata resources, and a single all-done call. The second expects one task
 * success, one failure call, no all-done call and no file for the missing URL.
 */
package com.evdanix.module_library.utils.download;

import android.os.Looper;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.ServiceParams;
import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    /**
     * Same polling as the other tests, but with a 30 s limit; it idles the main looper 20 ms per
     * round.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Each call registers the provider, starts the server and refetches the params before joining
     * the file service URL with the relative path, so two calls per test repeat that setup.
     */
    private String fileUrl(String path) {
        // the OS creates the library's download provider when the app starts
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        StubServer server = ServerSetting.start();
        ServiceParams.getParamInBackground();
        await(() -> ServiceParams.getParams().getFileServiceUrl().startsWith(server.baseUrl()));
        return ServiceParams.getParams().getFileServiceUrl() + path;
    }

    @Test
    public void filesFromTheFileHostLandOnDisk() throws Exception {
        List<String> urls = Arrays.asList(fileUrl("lrc/relax_rain_en.lrc"), fileUrl("audio/relax_rain.wav"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "batch");
        // Gives Robolectric's StatFs shadow 1000 total, free and available blocks for the folder,
        // so any StatFs query on it reports space.
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        List<String> each = new ArrayList<>();
        AtomicInteger all = new AtomicInteger();
        // The failure callback does nothing here, so a failed download would show up only as the
        // 30 s timeout.
        BatchDownloadKtKt.batchDownload(urls, dir, task -> {
            each.add(task.getFilename());
            return Unit.INSTANCE;
        }, () -> {
            all.incrementAndGet();
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);

        await(() -> all.get() == 1);
        // Once the batch reports done, both per-task calls must already have happened.
        assertEquals(2, each.size());
        // Files on disk keep the last path segment of their URLs as their names.
        assertArrayEquals(read("stubdata/files/audio/relax_rain.wav"), Files.readAllBytes(new File(dir, "relax_rain.wav").toPath()));
        assertArrayEquals(read("stubdata/files/lrc/relax_rain_en.lrc"), Files.readAllBytes(new File(dir, "relax_rain_en.lrc").toPath()));
    }

    @Test
    public void aMissingFileFailsTheBatch() {
        List<String> urls = Arrays.asList(fileUrl("lrc/relax_rain_en.lrc"), fileUrl("audio/no_such_song.wav"));
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "batch-missing");
        ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
        AtomicInteger fails = new AtomicInteger();
        AtomicInteger each = new AtomicInteger();
        AtomicInteger all = new AtomicInteger();
        BatchDownloadKtKt.batchDownload(urls, dir, task -> {
            each.incrementAndGet();
            return Unit.INSTANCE;
        }, () -> {
            all.incrementAndGet();
            return Unit.INSTANCE;
        }, () -> {
            fails.incrementAndGet();
            return Unit.INSTANCE;
        });

        // Waits for both the failure and the one good file; the all-done callback must then still
        // not have fired.
        await(() -> fails.get() == 1 && each.get() == 1);
        assertEquals(0, all.get());
        assertFalse(new File(dir, "no_such_song.wav").exists());
    }

    /**
     * Expected bytes come from the class path under stubdata/files, the same relative paths that
     * were downloaded.
     */
    private static byte[] read(String resource) throws Exception {
        return BatchDownloadTest.class.getClassLoader().getResourceAsStream(resource).readAllBytes();
    }
}
