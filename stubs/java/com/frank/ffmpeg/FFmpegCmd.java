/*
 * Stand-in for FFmpegAndroid's FFmpegCmd (the native ffmpeg library is not served). execute runs
 * the command on a new thread, as the library does, with a small audio engine in Java: inputs
 * are WAV files (16- or 8-bit PCM, whatever their file name says), and -filter_complex graphs of
 * aformat (sample rate, mono/stereo), volume, adelay, amerge, amix and concat are computed for
 * real; -ac folds channels; the output is a 16-bit WAV. An MP4 input (jcodec's demuxer, its AAC
 * decoder) gives its audio as N:a; with -map N:v -c:v copy the output is an MP4 that holds that
 * input's video stream as it was and the mixed audio as a 16-bit PCM track. Anything else (video
 * filters or encoding, a compressed input jcodec can't read, another filter) ends with result 1,
 * as a failed ffmpeg run would.
 */
package com.frank.ffmpeg;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inputs are decoded whole into float tracks held in memory, and each chain of the graph runs over
 * whole tracks in turn. ffmpeg streams frames through its graph, so memory here grows with input
 * length.
 */
public class FFmpegCmd {

    public interface OnHandleListener {
        void onBegin();

        void onEnd(int resultCode);
    }

    public static void execute(final String[] commands, final OnHandleListener listener) {
        new Thread(() -> {
            if (listener != null) listener.onBegin();
            int result;
            try {
                result = run(commands);
            } catch (Exception e) {
                e.printStackTrace();
                result = 1;
            }
            if (listener != null) listener.onEnd(result);
        }, "FFmpegCmd").start();
    }

    /** An audio stream: samples per channel in [-1, 1]. */
    private static final class Track {
        final float[][] ch;
        final int rate;

        Track(float[][] ch, int rate) {
            this.ch = ch;
            this.rate = rate;
        }

        int length() {
            return ch[0].length;
        }
    }

    private static final Pattern LABEL = Pattern.compile("^\\s*\\[([^\\]]+)\\]");
    private static final Pattern TRAILING = Pattern.compile("\\[([^\\]]+)\\]\\s*$");

    static int run(String[] args) throws IOException {
        List<String> inputs = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        String graph = null;
        int channels = 0;
        String video = null;
        for (int i = 1; i < args.length - 1; i++) {
            String a = args[i];
            // Any option other than those read here ends the run with 1, including ones ffmpeg
            // accepts for audio work, such as -y or -ar.
            if (a.equals("-i")) inputs.add(args[++i]);
            else if (a.equals("-filter_complex")) graph = args[++i];
            else if (a.equals("-map") && args[i + 1].endsWith(":v")) video = args[++i].replace(":v", "");
            else if (a.equals("-map")) maps.add(args[++i]);
            else if (a.equals("-c:v") && args[i + 1].equals("copy")) i++;
            else if (a.equals("-ac")) channels = Integer.parseInt(args[++i]);
            else if (a.startsWith("-")) return 1; // codec or stream options of video work
        }
        String output = args[args.length - 1];
        Map<String, Track> labels = new HashMap<>();
        for (int i = 0; i < inputs.size(); i++) {
            Track t = readWav(new File(inputs.get(i)));
            if (t == null && new File(inputs.get(i)).isFile()) t = readMp4(new File(inputs.get(i)));
            if (t == null) return 1;
            labels.put(i + ":a", t);
            labels.put(i + ":0", t);
        }
        String last = "0:a";
        if (graph != null) {
            for (String chain : graph.split(";")) {
                List<Track> in = new ArrayList<>();
                Matcher m;
                while ((m = LABEL.matcher(chain)).find()) {
                    Track t = labels.get(m.group(1));
                    if (t == null) return 1;
                    in.add(t);
                    chain = chain.substring(m.end());
                }
                m = TRAILING.matcher(chain);
                String out = m.find() ? m.group(1) : "out";
                if (m.find(0)) chain = chain.substring(0, m.start());
                for (String filter : chain.trim().split(",")) {
                    Track t = filter(filter.trim(), in);
                    if (t == null) return 1;
                    in = new ArrayList<>();
                    in.add(t);
                }
                labels.put(out, in.get(0));
                last = out;
            }
        }
        // ffmpeg can write several mapped streams to one output; more than one audio -map gives 1
        // here.
        if (maps.size() > 1) return 1;
        Track result = labels.get(maps.isEmpty() ? last : maps.get(0).replaceAll("[\\[\\]]", ""));
        if (result == null) return 1;
        if (channels > 0) result = fold(result, channels);
        // The container follows from a video -map, not from the output's extension as in ffmpeg,
        // so an output named .mp3 or .m4a still gets WAV bytes.
        if (video != null) writeMp4(new File(inputs.get(Integer.parseInt(video))), result, new File(output));
        else writeWav(new File(output), result);
        return 0;
    }

    private static Track filter(String filter, List<Track> in) {
        int eq = filter.indexOf('=');
        String name = eq < 0 ? filter : filter.substring(0, eq);
        Map<String, String> opt = new HashMap<>();
        if (eq >= 0) {
            String[] parts = filter.substring(eq + 1).split(":");
            for (int i = 0; i < parts.length; i++) {
                int e = parts[i].indexOf('=');
                opt.put(e < 0 ? String.valueOf(i) : parts[i].substring(0, e), e < 0 ? parts[i] : parts[i].substring(e + 1));
            }
        }
        Track t = in.get(0);
        switch (name) {
            case "aformat": {
                // Only the first listed rate and a mono or stereo layout take effect; other listed
                // rates, other layouts and sample_fmts are ignored here, though ffmpeg's aformat
                // applies them.
                int rate = opt.containsKey("sample_rates") ? Integer.parseInt(opt.get("sample_rates").split("\\|")[0]) : t.rate;
                String layout = opt.getOrDefault("channel_layouts", "");
                t = resample(t, rate);
                return layout.startsWith("stereo") ? fold(t, 2) : layout.startsWith("mono") ? fold(t, 1) : t;
            }
            case "volume": {
                // Only a bare factor is read. A named volume= option or a dB value, both accepted
                // by ffmpeg, throw here and the run ends with 1.
                float v = Float.parseFloat(opt.get("0"));
                float[][] ch = new float[t.ch.length][];
                for (int c = 0; c < ch.length; c++) {
                    ch[c] = t.ch[c].clone();
                    for (int i = 0; i < ch[c].length; i++) ch[c][i] *= v;
                }
                return new Track(ch, t.rate);
            }
            case "adelay": {
                String[] ms = opt.get("0").split("\\|");
                float[][] ch = new float[t.ch.length][];
                for (int c = 0; c < ch.length; c++) {
                    // Channels past the listed delays take the last one, where ffmpeg leaves them
                    // undelayed unless all=1. A delay with a unit suffix, which ffmpeg accepts,
                    // fails to parse here.
                    int d = (int) (Long.parseLong(ms[Math.min(c, ms.length - 1)]) * t.rate / 1000);
                    ch[c] = new float[t.ch[c].length + d];
                    System.arraycopy(t.ch[c], 0, ch[c], d, t.ch[c].length);
                }
                return pad(ch, t.rate);
            }
            case "amerge": {
                int len = Integer.MAX_VALUE, n = 0;
                for (Track x : in) {
                    len = Math.min(len, resample(x, t.rate).length());
                    n += x.ch.length;
                }
                float[][] ch = new float[n][];
                int c = 0;
                for (Track x : in) for (float[] s : resample(x, t.rate).ch) ch[c++] = java.util.Arrays.copyOf(s, len);
                return new Track(ch, t.rate);
            }
            case "amix": {
                // Options such as duration, inputs and weights are ignored. The mix always lasts
                // as long as the longest input, and each input is scaled by 1/count throughout,
                // whereas ffmpeg raises the remaining inputs after one ends.
                int len = 0, chs = 0;
                for (Track x : in) {
                    len = Math.max(len, resample(x, t.rate).length());
                    chs = Math.max(chs, x.ch.length);
                }
                float[][] ch = new float[chs][len];
                for (Track x : in) {
                    Track r = fold(resample(x, t.rate), chs);
                    for (int c = 0; c < chs; c++)
                        for (int i = 0; i < r.length(); i++) ch[c][i] += r.ch[c][i] / in.size();
                }
                return new Track(ch, t.rate);
            }
            case "concat": {
                if (!"0".equals(opt.getOrDefault("v", "0"))) return null;
                int len = 0, chs = 0;
                for (Track x : in) {
                    len += resample(x, t.rate).length();
                    chs = Math.max(chs, x.ch.length);
                }
                float[][] ch = new float[chs][len];
                int at = 0;
                for (Track x : in) {
                    Track r = fold(resample(x, t.rate), chs);
                    for (int c = 0; c < chs; c++) System.arraycopy(r.ch[c], 0, ch[c], at, r.length());
                    at += r.length();
                }
                return new Track(ch, t.rate);
            }
            default:
                return null;
        }
    }

    private static Track pad(float[][] ch, int rate) {
        int len = 0;
        for (float[] c : ch) len = Math.max(len, c.length);
        for (int c = 0; c < ch.length; c++) ch[c] = java.util.Arrays.copyOf(ch[c], len);
        return new Track(ch, rate);
    }

    /** Linear interpolation to another sample rate. */
    private static Track resample(Track t, int rate) {
        if (t.rate == rate) return t;
        int len = (int) ((long) t.length() * rate / t.rate);
        float[][] ch = new float[t.ch.length][len];
        for (int c = 0; c < ch.length; c++) {
            for (int i = 0; i < len; i++) {
                double pos = (double) i * t.rate / rate;
                int p = (int) pos;
                float a = t.ch[c][Math.min(p, t.length() - 1)], b = t.ch[c][Math.min(p + 1, t.length() - 1)];
                ch[c][i] = (float) (a + (b - a) * (pos - p));
            }
        }
        return new Track(ch, rate);
    }

    /** Mono is copied to every channel; more channels than wanted are summed into channel i % n. */
    private static Track fold(Track t, int n) {
        if (t.ch.length == n) return t;
        float[][] ch = new float[n][t.length()];
        for (int c = 0; c < Math.max(n, t.ch.length); c++) {
            float[] src = t.ch[t.ch.length == 1 ? 0 : c % t.ch.length];
            float[] dst = ch[c % n];
            for (int i = 0; i < src.length; i++) dst[i] += src[i];
            if (t.ch.length == 1 && c >= n - 1) break;
        }
        return new Track(ch, t.rate);
    }

    private static Track readWav(File f) throws IOException {
        if (!f.isFile()) return null;
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return null; // RIFF, WAVE
        int channels = 0, rate = 0, bits = 0, pos = 12;
        while (pos + 8 <= b.limit()) {
            int id = b.getInt(pos), size = b.getInt(pos + 4);
            if (id == 0x20746d66) { // "fmt "
                // A WAV whose format tag is not 1, such as an extensible or float one, is refused
                // here though ffmpeg reads it; so is PCM of other than 8 or 16 bits.
                if (b.getShort(pos + 8) != 1) return null;
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (id == 0x61746164 && channels > 0 && (bits == 16 || bits == 8)) { // "data"
                int bytes = bits / 8, frames = Math.min(size, b.limit() - pos - 8) / (bytes * channels);
                float[][] ch = new float[channels][frames];
                for (int i = 0; i < frames; i++) {
                    for (int c = 0; c < channels; c++) {
                        int at = pos + 8 + (i * channels + c) * bytes;
                        ch[c][i] = bits == 16 ? b.getShort(at) / 32768f : ((b.get(at) & 0xff) - 128) / 128f;
                    }
                }
                return new Track(ch, rate);
            }
            pos += 8 + size + (size & 1);
        }
        return null;
    }

    /** The first audio track of an MP4 file: AAC decoded, PCM as it is. */
    private static Track readMp4(File f) throws IOException {
        try (SeekableByteChannel in = NIOUtils.readableChannel(f)) {
            MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(in);
            if (mp4.getAudioTracks().isEmpty()) return null;
            DemuxerTrack track = mp4.getAudioTracks().get(0);
            AudioFormat format = track.getMeta().getAudioCodecMeta().getFormat();
            AACDecoder aac = track.getMeta().getCodec() == Codec.AAC ? new AACDecoder(track.getMeta().getCodecPrivate()) : null;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            for (Packet p; (p = track.nextFrame()) != null; ) {
                ByteBuffer data = p.getData();
                if (aac != null) {
                    AudioBuffer decoded = aac.decodeFrame(data, ByteBuffer.allocate(1 << 16));
                    data = decoded.getData();
                    format = new AudioFormat(format.getSampleRate(), 16, decoded.getFormat().getChannels(), true, decoded.getFormat().isBigEndian());
                }
                pcm.write(NIOUtils.toArray(data));
            }
            if (format.getSampleSizeInBits() != 16) return null;
            ByteBuffer b = ByteBuffer.wrap(pcm.toByteArray()).order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            int n = format.getChannels(), frames = b.limit() / (2 * n);
            float[][] ch = new float[n][frames];
            for (int i = 0; i < frames; i++) for (int c = 0; c < n; c++) ch[c][i] = b.getShort((i * n + c) * 2) / 32768f;
            return new Track(ch, format.getSampleRate());
        }
    }

    /** VIDEO's video stream copied as it is, with AUDIO as a 16-bit PCM track. */
    private static void writeMp4(File video, Track audio, File f) throws IOException {
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (SeekableByteChannel in = NIOUtils.readableChannel(video); SeekableByteChannel out = NIOUtils.writableChannel(f)) {
            DemuxerTrack v = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
            MP4Muxer mp4 = MP4Muxer.createMP4MuxerToChannel(out);
            MuxerTrack copy = mp4.addVideoTrack(v.getMeta().getCodec(), v.getMeta().getVideoCodecMeta());
            ByteBuffer params = v.getMeta().getCodecPrivate();
            for (Packet p; (p = v.nextFrame()) != null; params = null) {
                if (params != null) { // the stream's parameter sets lead its first frame, where the muxer looks for them
                    ByteBuffer first = ByteBuffer.allocate(params.remaining() + p.getData().remaining());
                    first.put(params.duplicate()).put(p.getData()).flip();
                    p = Packet.createPacketWithData(p, first);
                }
                copy.addFrame(p);
            }
            int n = audio.ch.length;
            ByteBuffer pcm = ByteBuffer.allocate(audio.length() * n * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < audio.length(); i++) {
                for (float[] c : audio.ch) pcm.putShort((short) Math.round(Math.max(-1f, Math.min(1f, c[i])) * 32767));
            }
            pcm.flip();
            mp4.addPCMAudioTrack(new AudioFormat(audio.rate, 16, n, true, false)).addSamples(pcm);
            mp4.finish();
        }
    }

    private static void writeWav(File f, Track t) throws IOException {
        int n = t.ch.length, data = t.length() * n * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + data).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1)
                .putShort((short) n).putInt(t.rate).putInt(t.rate * n * 2).putShort((short) (n * 2)).putShort((short) 16)
                .putInt(0x61746164).putInt(data);
        for (int i = 0; i < t.length(); i++) {
            for (float[] c : t.ch) b.putShort((short) Math.round(Math.max(-1f, Math.min(1f, c[i])) * 32767));
        }
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
    }
}
