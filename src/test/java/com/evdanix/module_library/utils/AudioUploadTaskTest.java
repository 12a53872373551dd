/*
 * Tests the queued audio upload path. saveAudioUploadTask stores a scored recording, and the rows
 * of StarkidsDatabase show what is still waiting. The first test makes the credential request
 * fail, checks that the row stays with one attempt, then lets a second save send both files. The
 * second test fetches COS credentials directly, uploads a file with CosUploadKt, and reads it back
 * through a signed URL.
 */
package com.evdanix.module_library.utils;

import com.evdanix.launcher.ServerSetting;
import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.bean.COSCredentialBean;
import com.evdanix.module_library.bean.UploadAudioDetail;
import com.evdanix.module_library.db.StarkidsDatabase;
import com.evdanix.module_library.db.entity.AudioUploadTask;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.utils.audio2.ScoreResult;
import com.evdanix.module_library.utils.cos.CosUploadKt;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

import static com.evdanix.module_library.RecordingTestKit.await;
import static com.evdanix.module_library.RecordingTestKit.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioUploadTaskTest {
    /**
     * Started when the test instance is built, so the server is up before login and uploads in the
     * test body.
     */
    private final StubServer server = ServerSetting.start();

    /**
     * Writes 4000 bytes where byte i is (byte)(i * seed), wrapping modulo 256; seed 3 gives 0, 3,
     * 6 and seed 5 gives 0, 5, 10, so the two uploads can be told apart.
     */
    private static File recording(String name, int seed) throws Exception {
        File file = new File(ApplicationProxy.getAppInstance().getCacheDir(), name);
        byte[] bytes = new byte[4000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * seed);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Fixed score of 4 with the file's absolute path and the sentence.
     */
    private static ScoreResult scored(File file, String sentence) {
        ScoreResult result = new ScoreResult();
        result.setAudioFilePath(file.getAbsolutePath());
        result.setSentence(sentence);
        result.setScore(4f);
        return result;
    }

    /**
     * Queries on a separate thread and blocks on the Future; any exception is rethrown as
     * AssertionError so the test fails. A new executor is made for each call.
     */
    private static List<AudioUploadTask> rows() {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> StarkidsDatabase.getInstance().getAudioUploadTaskDao().getAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void failedUploadStaysQueuedAndGoesWithTheNextRecording() throws Exception {
        File first = recording("first.wav", 3);
        File second = recording("second.wav", 5);
        login(server, "13912345601");
        // no network: the credential request fails
        System.setProperty("starkid.baseUrl", "http://127.0.0.1:9/");
        // Clearing the cached Retrofit instance after the property change keeps the next request
        // from reusing one built for the earlier base URL.
        RetrofitHelper.clearCurrentRetrofitInstance();
        // The detail names the file before any upload happens; the await then expects a single row
        // with exactly one failed attempt.
        UploadAudioDetail detail = AudioUploadTaskKt.saveAudioUploadTask(scored(first, "I like apples"), 7, 1);
        assertEquals("first.wav", detail.getFileName());
        await(() -> rows().size() == 1 && rows().get(0).getAttemptsCount() == 1);

        // The test expects ServerSetting.start() to make requests reach the server again; the
        // second save must also send the still-queued first recording and empty the table.
        ServerSetting.start();
        AudioUploadTaskKt.saveAudioUploadTask(scored(second, "I like pears"), 7, 1);
        await(() -> rows().isEmpty());
        // The trailing arguments 7 and 1 of saveAudioUploadTask show up in reverse order in the
        // expected path level/1/<userId>/7.
        Path dir = server.uploadDir().resolve("level/1/" + UserInfoStore.getUserId() + "/7");
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(dir.resolve("first.wav")));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(dir.resolve("second.wav")));
    }

    @Test
    public void uploadedFileIsReadBackThroughItsSignedUrl() throws Exception {
        File file = recording("dub.wav", 7);
        login(server, "13912345603");
        // Fetched on the io scheduler and awaited with blockingFirst, so the bean is available on
        // the test thread.
        COSCredentialBean credential = RetrofitHelper.getInstance(ApplicationProxy.getAppInstance())
                .create(AudioUploadService.class).getCOSCredentials(9, 2).subscribeOn(Schedulers.io()).blockingFirst().getData();
        // Object key is the credential's upload prefix followed by the file name.
        String key = credential.getUploadPrefix() + file.getName();
        boolean[] stored = new boolean[1];
        // Only the success callback is given; it sets the flag and returns Unit, as the Kotlin
        // function type requires.
        CosUploadKt.cosUploadFile(null, CosUploadKt.initCos(credential), new PutObjectRequest(credential.getBucketName(), key, file.getPath()),
                (request, result) -> {
                    stored[0] = true;
                    return kotlin.Unit.INSTANCE;
                }, null, null, 60);
        await(() -> stored[0]);

        // The signed URL must carry q-signature, and a plain URL read of it must return the
        // uploaded bytes unchanged.
        String url = CosUploadKt.getSignedCosUrl(credential, key);
        assertTrue(url.contains("q-signature="));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
