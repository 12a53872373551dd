// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. FreeZoneApi answers the free zone's Retrofit interfaces: word cartoons (WordVideoApi),
// dialogues (OralListApi, OralApi), sing-along songs (SingSongApi, SongListService) and the voice
// upload both song screens use. The first freeZone.freeCount items of each list are open; the
// others open for an account once it shared them (clearVideo, clearOral, clearSingSong).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Api.obj;

final class FreeZoneApi extends Part {

    FreeZoneApi(Store store, StubServer server, Map<String, Api.Route> routes) {
        super(store, server, routes);
        // WordVideoApi
        open("/api/starkid/oral/getVideoList", this::videoList);
        user("/api/starkid/oral/getFreeAnimation", this::freeAnimation);
        user("/api/starkid/oral/clearVideo", r -> unlock(r, "wordCartoons", "video", "animationId"));
        // OralListApi, OralApi (saveCollection is Api's)
        open("/api/starkid/oral/getOralList", this::oralList);
        user("/api/starkid/oral/clearOral", r -> unlock(r, "orals", "oral", "oralId"));
        user("/api/starkid/oral/getTalkListById", this::talks);
        // SingSongApi, SongListService
        open("/api/starkid/singSong/getSongs", this::songs);
        open("/api/starkid/singSong/getSongDetail", this::songDetail);
        user("/api/starkid/singSong/clearSingSong", r -> unlock(r, "singSongs", "song", "songId"));
        user("/api/starkid/singSong/saveSingSongUrl", this::saveSongUrl);
        user("/api/starkid/singSong/submitSingSong", this::submitSong);
        // ListenSongApi, SingSongApi
        user("/api/starkid/common/uploadVoice", this::uploadVoice);
    }

    private JsonArray items(String key) {
        return store.course.getAsJsonArray(key);
    }

    /** Locked unless among the first freeCount items of its list or shared by this account. */
    private boolean locked(Req r, String key, String kind, JsonObject item) {
        int index = objects(items(key)).indexOf(item);
        int free = store.course.getAsJsonObject("freeZone").get("freeCount").getAsInt();
        return index >= free && !state(r).unlocked.contains(kind + ":" + id(item));
    }

    private JsonObject openItem(Req r, String key, String kind, String param, String what) {
        JsonObject item = byId(items(key), r.needInt(param, what), what);
        if (locked(r, key, kind, item)) throw new ApiError(ApiError.REFUSED, "分享给好友后就能解锁啦");
        return item;
    }

    /** Share-to-unlock: the shared item opens for this account. */
    private Object unlock(Req r, String key, String kind, String param) {
        JsonObject item = byId(items(key), r.needInt(param, "解锁内容"), "解锁内容");
        r.user.course.unlocked.add(kind + ":" + id(item));
        return null;
    }


    // ---- word cartoons -------------------------------------------------------------------

    private Object videoList(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject w : objects(items("wordCartoons"))) {
            list.add(obj("id", id(w), "animationId", id(w), "unitId", w.get("unitId").getAsInt(), "name", Store.text(w, "name"),
                    "icon", "media/word_cartoon_" + id(w) + ".png", "isLock", locked(r, "wordCartoons", "video", w) ? 1 : 0));
        }
        return list;
    }

    /** The word cartoon of unit UNIT_ID (the list's unitId). */
    private Object freeAnimation(Req r) {
        int unitId = r.needInt("unitId", "单元");
        for (JsonObject w : objects(items("wordCartoons"))) {
            if (w.get("unitId").getAsInt() != unitId) continue;
            if (locked(r, "wordCartoons", "video", w)) throw new ApiError(ApiError.REFUSED, "分享给好友后就能解锁啦");
            int id = id(w);
            return obj("id", id, "animationId", id, "unitId", unitId, "name", Store.text(w, "name"), "img", "media/word_cartoon_" + id + ".png",
                    "videoUrl", "media/word_cartoon_" + id + ".mp4", "videoBakUrl", "media/word_cartoon_" + id + "_bak.mp4",
                    "playTime", r.user.progress.getOrDefault("wordCartoon:" + id, 0), "englishLyric", "lrc/cartoon_" + unitId + ".lrc");
        }
        throw new ApiError(ApiError.NOT_FOUND, "单词动画不存在");
    }

    // ---- dialogues -----------------------------------------------------------------------

    private Object oralList(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject o : objects(items("orals"))) {
            list.add(obj("id", id(o), "name", Store.text(o, "name"), "icon", Store.text(o, "img"),
                    "isLock", locked(r, "orals", "oral", o) ? 1 : 0, "isCollect", collected(r, "oralLanguage", id(o))));
        }
        return list;
    }

    /** A dialogue's lines with their reference text and audio; the recording time grows with the line. */
    private Object talks(Req r) {
        JsonObject o = openItem(r, "orals", "oral", "oralId", "对话");
        List<Object> talks = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("talks")) {
            String en = e.getAsJsonArray().get(0).getAsString();
            talks.add(obj("english", en, "chinese", e.getAsJsonArray().get(1).getAsString(),
                    "englishVoice", "media/oral_" + id(o) + "_" + (talks.size() + 1) + ".wav", "countDown", 3 + en.split(" ").length / 2));
        }
        return obj("id", id(o), "name", Store.text(o, "name"), "sence", Store.text(o, "sence"),
                "isCollect", collected(r, "oralLanguage", id(o)), "talks", talks);
    }

    // ---- sing-along songs ----------------------------------------------------------------

    private Map<String, Object> song(Req r, JsonObject s) {
        boolean locked = locked(r, "singSongs", "song", s);
        int id = id(s);
        return obj("id", id, "name", Store.text(s, "name"), "img", Store.text(s, "img"), "songElement", s.get("songElement").getAsInt(),
                "isLock", locked ? 1 : 0, "isCollect", collected(r, "singSong", id),
                "songUrl", "media/sing_" + id + "_original.wav", "musicUrl", "media/sing_" + id + "_accompany.wav",
                "englishLrc", "lrc/sing_" + id + "_en.lrc", "chineseLrc", "lrc/sing_" + id + "_cn.lrc");
    }

    private Object songs(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject s : objects(items("singSongs"))) list.add(song(r, s));
        return page(list, r);
    }

    /** Answered for locked songs too (the detail screen shares to unlock a locked neighbour; the list's shells carry the audio the detail plays once unlocked). */
    private Object songDetail(Req r) {
        return song(r, byId(items("singSongs"), r.needInt("songId", "歌曲"), "歌曲"));
    }

    private Object saveSongUrl(Req r) {
        JsonObject s = openItem(r, "singSongs", "song", "songId", "歌曲");
        return obj("type", "singSong", "userSingSongId", addSong(r, id(s), 0, Store.text(s, "name"), Store.text(s, "img"), "singSong"));
    }

    private Object submitSong(Req r) {
        JsonObject s = openItem(r, "singSongs", "song", "songId", "歌曲");
        int times = r.user.course.positions.merge("singSong:" + id(s), 1, Integer::sum);
        return obj("songId", id(s), "times", times);
    }

    private Object uploadVoice(Req r) {
        String relative = saveUpload(r, r.need("type", "录音类型"), r.needFile());
        return obj("relativePath", relative, "webPath", fileUrl(relative));
    }
}
