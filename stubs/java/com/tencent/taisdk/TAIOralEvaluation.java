/*
 * Stand-in for the TAI oral-evaluation SDK's TAIOralEvaluation (the SDK and Tencent's cloud
 * scoring are not served). It records 16 kHz mono PCM with android.media.AudioRecord, reports the
 * volume (dB of each read), and scores the audio it got against the reference text: completion
 * is the voiced time (20 ms frames louder than RMS 500) against 0.4 s per word, accuracy grows
 * with the loudness of the voiced frames (scoreCoeff makes it more lenient), and the suggested
 * score is accuracy * completion * (2 - completion). Silence scores 0. The audio it hands back
 * is WAV (there is no MP3 encoder here).
 */
package com.tencent.taisdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TAIOralEvaluation {
    private static final int RATE = 16000;

    private TAIOralEvaluationListener listener;
    private TAIRecorderParam recorderParam;
    private TAIOralEvaluationParam param;
    private AudioRecord recorder;
    private Thread thread;
    private volatile boolean recording;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    public void setListener(TAIOralEvaluationListener listener) {
        this.listener = listener;
    }

    /**
     * Stored but never read, so none of the recorder settings have any effect in this stub.
     */
    public void setRecorderParam(TAIRecorderParam recorderParam) {
        this.recorderParam = recorderParam;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecordAndEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationCallback callback) {
        if (recording) {
            callback.onResult(new TAIError(1, "already recording"));
            return;
        }
        this.param = param;
        pcm.reset();
        final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 10 * 2);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        recorder.startRecording();
        recording = true;
        final long start = System.currentTimeMillis();
        thread = new Thread(() -> {
            byte[] buf = new byte[size];
            while (recording) {
                int n = recorder.read(buf, 0, buf.length);
                if (n > 0) {
                    pcm.write(buf, 0, n);
                    if (listener != null) listener.onVolumeChanged(volume(buf, n));
                }
                // a microphone gives 32000 bytes a second: do not run ahead of that
                long ahead = pcm.size() / (RATE * 2 / 1000) - (System.currentTimeMillis() - start);
                if (n <= 0 || ahead > 0) sleep(Math.max(10, ahead));
            }
        }, "TAIOralEvaluation");
        thread.start();
        callback.onResult(new TAIError(0, "ok"));
    }

    public void stopRecordAndEvaluation(TAIOralEvaluationCallback callback) {
        if (!recording) {
            callback.onResult(new TAIError(2, "not recording"));
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        recorder.stop();
        recorder.release();
        final byte[] audio = pcm.toByteArray();
        final TAIOralEvaluationParam p = param;
        callback.onResult(new TAIError(0, "ok"));
        new Thread(() -> deliver(p, audio, toWav(audio))).start();
    }

    /** Evaluates audio the caller recorded itself (fileType 2: a WAV file's bytes, else 16 kHz PCM). */
    public void oralEvaluation(TAIOralEvaluationParam param, TAIOralEvaluationData data, TAIOralEvaluationCallback callback) {
        byte[] bytes = data.audio == null ? new byte[0] : data.audio;
        byte[] pcmBytes = param.fileType == 2 && bytes.length >= 44 ? java.util.Arrays.copyOfRange(bytes, 44, bytes.length) : bytes;
        callback.onResult(new TAIError(0, "ok"));
        // Only the piece marked bEnd is scored, and it is scored on its own: earlier pieces are
        // not kept, whereas the SDK evaluates all pieces of a session together.
        if (data.bEnd) new Thread(() -> deliver(param, pcmBytes, bytes)).start();
    }

    private void deliver(TAIOralEvaluationParam p, byte[] pcmBytes, byte[] audio) {
        TAIOralEvaluationData data = new TAIOralEvaluationData();
        // The whole recording is delivered once, as a single final piece, after recording stops,
        // whereas the SDK reports each piece during recording with a rising seqId.
        data.seqId = 1;
        data.bEnd = true;
        data.audio = audio;
        if (listener != null) listener.onEvaluationData(data, score(pcmBytes, p), new TAIError(0, "ok"));
    }

    static TAIOralEvaluationRet score(byte[] pcmBytes, TAIOralEvaluationParam p) {
        short[] s = new short[pcmBytes.length / 2];
        ByteBuffer.wrap(pcmBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        String text = p.refText == null ? "" : p.refText.trim();
        String[] words = p.textMode == 1 || text.isEmpty() ? new String[]{text} : text.split("\\s+");
        int frame = RATE / 50;
        int frames = s.length / frame;
        boolean[] voiced = new boolean[frames];
        double loudSum = 0;
        int voicedCount = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) sum += (double) s[i] * s[i];
            double rms = Math.sqrt(sum / frame);
            if (rms >= 500) {
                voiced[f] = true;
                voicedCount++;
                loudSum += rms;
            }
        }
        double framesPerWord = 0.4 * 50;
        double completion = Math.min(1, voicedCount / (framesPerWord * words.length));
        double loudness = voicedCount == 0 ? 0 : Math.min(1, loudSum / voicedCount / 4000);
        double accuracy = 100 * Math.pow(loudness, 1 / Math.max(1, p.scoreCoeff));
        TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
        ret.sessionId = p.sessionId;
        ret.pronCompletion = completion;
        ret.pronAccuracy = accuracy;
        ret.pronFluency = completion;
        ret.suggestedScore = accuracy * completion * (2 - completion);
        for (int w = 0; w < words.length; w++) {
            int from = frames * w / words.length, to = frames * (w + 1) / words.length, v = 0;
            for (int f = from; f < to; f++) if (voiced[f]) v++;
            TAIOralEvaluationWord word = new TAIOralEvaluationWord();
            word.word = words[w];
            word.beginTime = from * 20;
            word.endTime = to * 20;
            word.pronAccuracy = accuracy * Math.min(1, v / framesPerWord);
            word.pronFluency = Math.min(1, v / framesPerWord);
            ret.words.add(word);
        }
        return ret;
    }

    private static int volume(byte[] buf, int n) {
        double sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            short v = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
            sum += (double) v * v;
        }
        return (int) (20 * Math.log10(Math.max(1, Math.sqrt(sum / Math.max(1, n / 2)))));
    }

    private static byte[] toWav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        return b.array();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
