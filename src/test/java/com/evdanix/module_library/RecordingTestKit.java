package com.evdanix.module_library;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.evdanix.module_library.application.ApplicationProxy;
import com.evdanix.module_library.bean.UserInfo;
import com.evdanix.module_library.retrofit.Result;
import com.evdanix.module_library.retrofit.RetrofitHelper;
import com.evdanix.module_library.utils.UserInfoStore;
import com.evdanix.module_user.login.api.LoginApi;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test's side of the devices and the account: microphone input, waiting, a code login. */
public final class RecordingTestKit {
    private RecordingTestKit() {
    }

    /** The microphone hears a 220 Hz voice of the given amplitude for voiceMs, then silence; reads block as long as they last. */
    public static void microphone(int amplitude, long voiceMs) {
        long[] sample = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample[0]++) {
                    boolean voiced = sample[0] < voiceMs * 16;
                    short v = (short) (voiced ? amplitude * Math.sin(2 * Math.PI * 220 * sample[0] / 16000.0) : 0);
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** What the microphone gave MediaRecorder (which writes nothing here) for RECORDING: half a second of a 16 kHz voice, as WAV. */
    public static void recorderHeard(File recording) {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 330 * i / 16000.0)));
        try {
            recording.getParentFile().mkdirs();
            Files.write(recording.toPath(), b.array());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(recording));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mp4");
    }

    /** Runs the main looper with its clock in step with the real one (devices and servers follow that). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Logs PHONE in with the SMS code the server logged, as the login screen does. */
    public static void login(StubServer server, String phone) {
        LoginApi api = RetrofitHelper.getInstance(ApplicationProxy.getAppInstance()).create(LoginApi.class);
        api.fetchValidateCode(phone, 1).subscribeOn(Schedulers.io()).blockingFirst();
        Result<UserInfo> user = api.codeLogin(server.lastSmsCode(phone), phone, 1)
                .compose(UserInfoStore.tokenTransformer(api.fetchUserInfo())).subscribeOn(Schedulers.io()).blockingFirst();
        UserInfoStore.saveUserInfo(user.getData());
    }
}
