// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Part is the shared base of the route groups that live outside Api.java (CourseApi,
// FreeZoneApi, PhonicsApi): they put their routes into Api's route map and share these helpers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

abstract class Part {

    final Store store;
    final StubServer server;
    private final Map<String, Api.Route> routes;

    Part(Store store, StubServer server, Map<String, Api.Route> routes) {
        this.store = store;
        this.server = server;
        this.routes = routes;
    }

    /** Puts the routes of every group into Api's map (called once from Api's constructor). */
    static void addAll(Store store, StubServer server, Map<String, Api.Route> routes) {
        new CourseApi(store, server, routes);
        new FreeZoneApi(store, server, routes);
        new PhonicsApi(store, server, routes);
    }

    void open(String path, Api.Handler h) {
        routes.put(path, new Api.Route(false, h));
    }

    void user(String path, Api.Handler h) {
        routes.put(path, new Api.Route(true, h));
    }

    String fileUrl(String relative) {
        return server.baseUrl() + "files/" + relative;
    }

    static CourseState state(Req r) {
        return r.user == null ? new CourseState() : r.user.course;
    }

    /** 1 when the account collected item ID of TYPE (saveCollection), else 0. */
    static int collected(Req r, String type, int id) {
        return r.user != null && r.user.collections.getOrDefault(type, new LinkedHashSet<>()).contains(id) ? 1 : 0;
    }

    static Api.Page page(List<?> all, Req r) {
        int pageNo = Math.max(1, r.intOr("pageNo", 1));
        int pageSize = Math.min(100, Math.max(1, r.intOr("pageSize", 10)));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new Api.Page(new ArrayList<>(all.subList(from, to)), all.size(), (all.size() + pageSize - 1) / pageSize);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    static List<String> strings(JsonArray a) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsString());
        return list;
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /** The item of ARRAY whose "id" is ID, or a NOT_FOUND refusal naming WHAT. */
    static JsonObject byId(JsonArray array, int id, String what) {
        for (JsonElement e : array) {
            if (id(e.getAsJsonObject()) == id) return e.getAsJsonObject();
        }
        throw new ApiError(ApiError.NOT_FOUND, what + "不存在");
    }

    /** Stores an uploaded part under uploads/TYPE/USER/ and records it; answers its relative path. */
    String saveUpload(Req r, String type, Req.Part part) {
        if (!type.matches("[A-Za-z0-9_]{1,32}")) throw new ApiError(ApiError.BAD_REQUEST, "上传类型不正确");
        if (part.bytes.length > store.server("uploadMaxBytes")) throw new ApiError(ApiError.REFUSED, "文件太大");
        String name = part.fileName == null ? "" : part.fileName;
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "bin";
        String relative = type + "/" + r.user.userId + "/" + store.randomHex(8) + "." + ext;
        Path target = store.uploadDir.resolve(relative);
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, part.bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        r.user.uploads.add(new Store.Upload(type, "upload/" + relative, part.bytes.length));
        return "upload/" + relative;
    }

    /** Short-lived COS credentials for uploads under PREFIX, recorded like Api's getCOSCredentials. */
    Object cosCredentials(Req r, String prefix) {
        JsonObject cos = store.config.getAsJsonObject("cos");
        long start = System.currentTimeMillis() / 1000;
        long expires = start + cos.get("minutes").getAsInt() * 60L;
        String full = prefix + r.user.userId + "/";
        Store.Credential c = new Store.Credential(r.user.userId, "AKIDstub" + store.randomHex(12), store.randomHex(24), full, expires);
        store.credentials.put(c.secretId, c);
        return Api.obj("tmpSecretId", c.secretId, "tmpSecretKey", store.randomHex(16), "sessionToken", c.sessionToken,
                "startTime", start, "expiredTime", expires, "bucketName", Store.text(cos, "bucketName"),
                "region", Store.text(cos, "region"), "uploadPrefix", full);
    }

    /** A recording uploaded before (uploadVoice) joins the account's "my songs"; answers its id there. */
    int addSong(Req r, int objectId, int unitId, String name, String img, String type) {
        String url = r.need("songUrl", "录音");
        boolean mine = false;
        for (Store.Upload u : r.user.uploads) mine |= u.relativePath.equals(url);
        if (!mine) throw new ApiError(ApiError.REFUSED, "录音还没有上传");
        int playTime = r.intOr("playTime", 0);
        if (playTime < 0) throw new ApiError(ApiError.BAD_REQUEST, "录音时长不正确");
        int id = r.user.songs.size() + 1;
        r.user.songs.add(0, Api.obj("objectId", objectId, "unitId", unitId, "name", name, "img", img, "voiceUrl", url,
                "playTime", playTime, "userSingSongId", id, "type", type));
        return id;
    }
}
