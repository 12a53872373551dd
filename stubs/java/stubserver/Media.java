// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Media makes the files under /files/ that the data set names but does not ship, from
// the data set itself: placeholder pictures, sounds and videos (media/NAME.png|wav|mp4), lyrics
// (lrc/...) and the resource zips the app unpacks (zip/...), each holding the JSON file and the
// files the app's code reads from it:
//   zip/play_UNIT.zip      play.json (practice game: questions, rules, animations, sounds)
//   zip/treasure_UNIT.zip  play.json (treasure chest: the unit's sentences to speak)
//   zip/book_ID.zip        cartoonBook.json + baseFile/ (picture book pages and their audio)
//   zip/phonics_ID.zip, zip/phonics_common_LEVEL.zip   naturalSpell.json (phonics resources)
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private static final Pattern MEDIA = Pattern.compile("media/([a-z0-9_]+)\\.(png|wav|mp4)");
    private static final Pattern LRC = Pattern.compile("lrc/(cartoon|song|sing)_(\\d+)(_en|_cn)?\\.lrc");
    private static final Pattern ZIP = Pattern.compile("zip/(play|treasure|book|phonics|phonics_common)_(\\d+)\\.zip");

    private final Store store;
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    Media(Store store) {
        this.store = store;
    }

    /** The generated file at RELATIVE (under /files/), or null when the data set names no such file. */
    byte[] file(String relative) {
        byte[] b = made.get(relative);
        if (b != null) return b;
        b = make(relative);
        if (b != null) made.put(relative, b);
        return b;
    }

    private byte[] make(String relative) {
        Matcher m = MEDIA.matcher(relative);
        if (m.matches() && m.group(1).startsWith("dub_")) {
            Integer seconds;
            synchronized (store) {
                seconds = CourseApi.dubSeconds(store, Integer.parseInt(m.group(1).split("_")[1]));
            }
            return seconds == null ? null : slowed(placeholder(m.group(1), m.group(2)), seconds);
        }
        if (m.matches()) return placeholder(m.group(1), m.group(2));
        m = LRC.matcher(relative);
        if (m.matches()) return lyrics(m.group(1), Integer.parseInt(m.group(2)), m.group(3));
        m = ZIP.matcher(relative);
        if (!m.matches()) return null;
        int id = Integer.parseInt(m.group(2));
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonObject json;
        synchronized (store) {
            switch (m.group(1)) {
                case "play": json = CourseApi.playJson(store, id, false, entries); break;
                case "treasure": json = CourseApi.playJson(store, id, true, entries); break;
                case "book": json = CourseApi.bookJson(store, id, entries); break;
                case "phonics": json = PhonicsApi.resourceJson(store, id, entries); break;
                default: json = PhonicsApi.commonJson(id, entries);
            }
        }
        if (json == null) return null;
        String name = m.group(1).equals("play") || m.group(1).equals("treasure") ? "play.json"
                : m.group(1).equals("book") ? "cartoonBook.json" : "naturalSpell.json";
        entries.put(name, new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /** Adds the placeholder file for NAME (a png, wav, mp4 or Lottie json file name) to a zip's entries. */
    static String put(Map<String, byte[]> entries, String name) {
        int dot = name.lastIndexOf('.');
        entries.put(name, placeholder(name.substring(0, dot), name.substring(dot + 1)));
        return name;
    }

    static byte[] placeholder(String name, String type) {
        switch (type) {
            case "png": return png(name);
            case "wav": return wav();
            case "json": return lottie(name.equals("allMotion") ? 1500 : 30);
            default:
                byte[] mp4 = Store.resource("files/media/placeholder.mp4");
                if (mp4 == null) throw new IllegalStateException("data set file missing: files/media/placeholder.mp4");
                return mp4;
        }
    }

    /** The one-second placeholder video made to last SECONDS: the time scales of the movie (mvhd) and its tracks (mdhd) divided. */
    private static byte[] slowed(byte[] mp4, int seconds) {
        ByteBuffer b = ByteBuffer.wrap(mp4.clone());
        String text = new String(mp4, StandardCharsets.ISO_8859_1);
        for (String box : new String[]{"mvhd", "mdhd"}) {
            for (int at = text.indexOf(box); at >= 0; at = text.indexOf(box, at + 4)) {
                int timescale = at + 8 + (b.get(at + 4) == 1 ? 16 : 8); // after version, flags, creation and modification times
                b.putInt(timescale, Math.max(1, b.getInt(timescale) / seconds));
            }
        }
        return b.array();
    }

    /** A 48x48 picture in a colour of its own for each name. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) img.setRGB(x, y, x < 4 || y < 4 || x > 43 || y > 43 ? 0xffffff : rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A Lottie animation of FRAMES frames (30 a second; the word game's animal plays its steps as frame ranges of 1500) with nothing drawn. */
    private static byte[] lottie(int frames) {
        return ("{\"v\":\"5.5.0\",\"fr\":30,\"ip\":0,\"op\":" + frames + ",\"w\":100,\"h\":100,\"nm\":\"placeholder\",\"ddd\":0,\"assets\":[],\"layers\":[]}")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** 0.3 s of silence, 8 kHz 16-bit mono PCM. */
    private static byte[] wav() {
        int samples = 2400;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }

    /** Lyrics of a unit cartoon or song (its sentences), or of a free-zone song (_en / _cn), 4 s a line. */
    private byte[] lyrics(String kind, int id, String lang) {
        List<String> lines;
        synchronized (store) {
            if (kind.equals("sing")) {
                if (lang == null) return null;
                JsonObject song;
                try {
                    song = Part.byId(store.course.getAsJsonArray("singSongs"), id, "歌曲");
                } catch (ApiError e) {
                    return null;
                }
                lines = new ArrayList<>();
                for (JsonElement e : song.getAsJsonArray("lyrics")) lines.add(e.getAsJsonArray().get(lang.equals("_en") ? 0 : 1).getAsString());
            } else {
                JsonObject unit = store.unit(id);
                if (unit == null || lang != null) return null;
                lines = Part.strings(unit.getAsJsonArray("sentences"));
            }
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) b.append(String.format("[%02d:%02d.00]%s%n", i * 4 / 60, i * 4 % 60, lines.get(i)));
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
