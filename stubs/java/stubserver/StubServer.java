// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. StubServer listens on 127.0.0.1 only and serves:
//   POST <any route in Api>  -> {"msgCode":0,"msg":"success","data":...} (+ total/pages for pages)
//   GET  /files/<path>       -> a data-set file (stubdata/files/), one Media makes from the data set, or an upload
//   PUT  /files/upload/<key> -> the Tencent COS stand-in's upload, with the temporary credentials
//                               getCOSCredentials issued (key under their prefix)
//   GET  /web/<Page>         -> an HTML page (Web)
// The test-only methods at the end change or read state that no HTTP path may reach.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The backend stand-in: start it, point the app at {@link #baseUrl()}, stop it. */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Store store = new Store();
    private final Media media = new Media(store);
    private final Api api;
    private final Web web;
    private final HttpServer http;
    private final ExecutorService pool;

    private StubServer(int port) throws IOException {
        api = new Api(store, this);
        web = new Web(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:PORT (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            System.out.println("[stubserver] listening on " + s.baseUrl() + " (uploads in " + s.store.uploadDir + ")");
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs until killed; the port is args[0], default 8089. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    // ---- dispatch ----------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Api.Route route = api.routes.get(path);
            if (route != null) {
                serveApi(ex, route);
            } else if (path.startsWith("/api/")) {
                sendJson(ex, 404, envelope(ApiError.NOT_FOUND, "接口不存在: " + path, null));
            } else if (path.startsWith("/files/") && ex.getRequestMethod().equalsIgnoreCase("PUT")) {
                putObject(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/web/")) {
                serveWeb(ex, path.substring("/web/".length()));
            } else {
                sendText(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            sendText(ex, 500, "text/plain", "stub server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void serveApi(HttpExchange ex, Api.Route route) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
            sendJson(ex, 405, envelope(ApiError.BAD_REQUEST, "请使用 POST 请求", null));
            return;
        }
        Map<String, Object> answer;
        try {
            Req r = Req.parse(ex);
            synchronized (store) {
                resolveUser(r);
                if (route.needsLogin && r.user == null) {
                    throw new ApiError(ApiError.TOKEN_EXPIRED, store.whyNoSession(r.header("token")));
                }
                Object data = route.handler.handle(r);
                if (data instanceof Api.Page) {
                    Api.Page p = (Api.Page) data;
                    answer = envelope(0, "success", p.items);
                    answer.put("total", p.total);
                    answer.put("pages", p.pages);
                } else {
                    answer = envelope(0, "success", data);
                }
            }
        } catch (ApiError e) {
            answer = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = envelope(500, "服务器内部错误: " + e.getMessage(), null);
        }
        System.out.println("[stubserver] POST " + ex.getRequestURI().getPath() + " -> " + answer.get("msgCode")
                + (answer.get("msgCode").equals(0) ? "" : " " + answer.get("msg")));
        sendJson(ex, 200, answer);
    }

    /** Sets r.user/r.session when the token header names a live session (every route, login or not). */
    private void resolveUser(Req r) {
        Store.Session s = store.sessions.get(r.header("token"));
        if (s == null || s.expired()) return;
        Store.Account a = store.accounts.get(s.userId);
        if (a == null) return;
        r.session = s;
        r.user = a;
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgCode", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private void serveFile(HttpExchange ex, String relative) throws IOException {
        if (!isRead(ex)) return;
        byte[] bytes = null;
        if (!relative.contains("..")) {
            if (relative.startsWith("upload/")) {
                Path p = store.uploadDir.resolve(relative.substring("upload/".length())).normalize();
                if (p.startsWith(store.uploadDir) && Files.isRegularFile(p)) bytes = Files.readAllBytes(p);
            } else {
                bytes = Store.resource("files/" + relative);
                if (bytes == null) bytes = media.file(relative);
            }
        }
        if (bytes == null) {
            sendText(ex, 404, "text/plain", "no such file: " + relative);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty()) && bytes.length > 0) {
            long from;
            long to;
            if (m.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Long.parseLong(m.group(2)));
                to = bytes.length - 1;
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(m.group(2)));
            }
            if (from >= bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                sendBytes(ex, 416, contentType(relative), new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            sendBytes(ex, 206, contentType(relative), java.util.Arrays.copyOfRange(bytes, (int) from, (int) to + 1));
            return;
        }
        sendBytes(ex, 200, contentType(relative), bytes);
    }

    /** A file Media makes from the data set, or null. */
    byte[] media(String relative) {
        return media.file(relative);
    }

    /** A COS upload: Authorization names the credential (q-ak=...), x-cos-security-token its token. */
    private void putObject(HttpExchange ex, String relative) throws IOException {
        Matcher m = Pattern.compile("q-ak=([^&]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String ak = m.find() ? m.group(1) : "";
        String key = relative.startsWith("upload/") ? relative.substring("upload/".length()) : "";
        String prefix = cosUploadPrefix(ak);
        Path p = store.uploadDir.resolve(key).normalize();
        if (!cosCredentialValid(ak, ex.getRequestHeaders().getFirst("x-cos-security-token")) || prefix == null
                || !key.startsWith(prefix) || key.length() == prefix.length() || !p.startsWith(store.uploadDir)) {
            sendText(ex, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>");
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        Files.createDirectories(p.getParent());
        Files.write(p, body);
        try {
            ex.getResponseHeaders().set("ETag", "\"" + String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(body))) + "\"");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        sendBytes(ex, 200, "text/plain", new byte[0]);
    }

    private void serveWeb(HttpExchange ex, String name) throws IOException {
        if (!isRead(ex)) return;
        Map<String, String> query = new LinkedHashMap<>();
        Req.parseForm(ex.getRequestURI().getRawQuery(), query);
        String html;
        synchronized (store) {
            html = web.page(name.endsWith("/") ? name.substring(0, name.length() - 1) : name, query);
        }
        if (html == null) {
            sendText(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>页面不存在</h1></body></html>");
        } else {
            sendText(ex, 200, "text/html; charset=utf-8", html);
        }
    }

    private static boolean isRead(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        if (method.equals("GET") || method.equals("HEAD")) return true;
        sendText(ex, 405, "text/plain", "use GET");
        return false;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".lrc") || n.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        sendText(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void sendText(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    // ---- test-only Java methods (no HTTP path reaches these) ---------------------------

    /** The last SMS code sent to PHONE, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.smsCodes.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** Billing event: the account of PHONE has bought LEVEL. */
    public void markLevelPaid(String phone, int level) {
        synchronized (store) {
            if (store.level(level) == null) throw new IllegalArgumentException("no level " + level + " in stubdata/course.json");
            account(phone).paidLevels.add(level);
            account(phone).course.paidAt.putIfAbsent(level, System.currentTimeMillis());
        }
    }

    /** Billing event: the account of PHONE has bought phonics LEVEL (1-4). */
    public void markPhonicsPaid(String phone, int level) {
        synchronized (store) {
            if (level < 1 || level > 4) throw new IllegalArgumentException("no phonics level " + level + " in stubdata/phonics.json");
            account(phone).course.phonicsPaid.add(level);
        }
    }

    public boolean isLevelPaid(String phone, int level) {
        synchronized (store) {
            return account(phone).paidLevels.contains(level);
        }
    }

    /** Makes TOKEN expired: its next call that needs a login answers msgCode 1004. */
    public void expireToken(String token) {
        synchronized (store) {
            Store.Session s = store.sessions.get(token);
            if (s != null) s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** Expires every token of the account of PHONE. */
    public void expireTokensOf(String phone) {
        synchronized (store) {
            for (Store.Session s : store.sessionsOf(account(phone))) s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** The newest live token of the account of PHONE, or null. */
    public String tokenOf(String phone) {
        synchronized (store) {
            List<Store.Session> list = store.sessionsOf(account(phone));
            return list.isEmpty() ? null : list.get(list.size() - 1).token;
        }
    }

    public boolean hasAccount(String phone) {
        synchronized (store) {
            return store.byMobile(phone) != null;
        }
    }

    /** Puts an unread message (type 0 activity, 1/2/3/5 notices) into the account of PHONE; answers its id. */
    public int sendMessage(String phone, int type, String title, String content) {
        synchronized (store) {
            return store.addMessage(account(phone), type, title, content, "", "").id;
        }
    }

    /**
     * A practice of UNIT by the account of PHONE ended with these right and wrong answers (the
     * practice calls of the course screens are not served yet); getWrongs lists it.
     */
    public void recordPractice(String phone, int unitId, int rightNum, int wrongNum) {
        synchronized (store) {
            if (store.unit(unitId) == null) throw new IllegalArgumentException("no unit " + unitId + " in stubdata/course.json");
            account(phone).wrongs.add(Api.obj("unitId", unitId, "level", store.levelOfUnit(unitId),
                    "unitNum", store.unit(unitId).get("serial").getAsInt(), "rightNum", rightNum, "wrongNum", wrongNum));
        }
    }

    /**
     * The account of PHONE sang the song of UNIT, recorded at VOICEPATH (relative to the file
     * host; the song calls of the course screens are not served yet); getMySongs lists it.
     */
    public void recordSong(String phone, int unitId, String voicePath, int seconds) {
        synchronized (store) {
            JsonObject song = store.collectable("listenSong", store.unit(unitId).getAsJsonObject("listenSong").get("id").getAsInt());
            Store.Account a = account(phone);
            a.songs.add(Api.obj("objectId", song.get("id").getAsInt(), "unitId", unitId, "name", Store.text(song, "name"),
                    "img", Store.text(song, "img"), "voiceUrl", voicePath, "playTime", seconds,
                    "userSingSongId", a.songs.size() + 1, "type", "listenSong"));
        }
    }

    /** The RSA public key (X.509, Base64) the app must encrypt mobile numbers and passwords with. */
    public String rsaPublicKey() {
        synchronized (store) {
            return store.config.getAsJsonObject("rsa").get("publicKey").getAsString();
        }
    }

    /** The open-mouth count submitOpenNum has added up for the account of PHONE. */
    public int openNum(String phone) {
        synchronized (store) {
            return account(phone).openNum;
        }
    }

    /** The stars the account of PHONE got in phonics resource RESOURCE_ID (submitStudyInfo), or null when never finished. */
    public Integer phonicsStars(String phone, int resourceId) {
        synchronized (store) {
            return account(phone).course.phonicsStars.get(resourceId);
        }
    }

    /**
     * Release event: app version VERSION_CODE (VERSION) is out. getCommonParameter answers it from
     * now on; with APK, that file goes to the file host (upload/apk/starkid-VERSION.apk) and
     * androidApkUrl points at it. FORCED sets androidVersionIsUpdate.
     */
    public void publishRelease(int versionCode, String version, boolean forced, byte[] apk) {
        synchronized (store) {
            com.google.gson.JsonObject c = store.config.getAsJsonObject("commonParameter");
            c.addProperty("androidVersionCode", versionCode);
            c.addProperty("androidVersion", version);
            c.addProperty("androidVersionIsUpdate", forced ? 1 : 0);
            if (apk != null) {
                String name = "apk/starkid-" + version + ".apk";
                try {
                    Files.createDirectories(store.uploadDir.resolve("apk"));
                    Files.write(store.uploadDir.resolve(name), apk);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                c.addProperty("androidApkUrl", "upload/" + name);
            }
        }
    }

    /** Where uploads are stored; /files/upload/X is uploadDir()/X. */
    public Path uploadDir() {
        return store.uploadDir;
    }

    /** True while the COS credential pair was issued here and has not expired (for a cloud-storage stand-in). */
    public boolean cosCredentialValid(String tmpSecretId, String sessionToken) {
        synchronized (store) {
            Store.Credential c = store.credentials.get(tmpSecretId);
            return c != null && c.sessionToken.equals(sessionToken) && System.currentTimeMillis() / 1000 < c.expiresAtSeconds;
        }
    }

    /** The upload key prefix a COS credential allows, or null. */
    public String cosUploadPrefix(String tmpSecretId) {
        synchronized (store) {
            Store.Credential c = store.credentials.get(tmpSecretId);
            return c == null ? null : c.uploadPrefix;
        }
    }

    private Store.Account account(String phone) {
        Store.Account a = store.byMobile(phone);
        if (a == null) throw new IllegalArgumentException("no account for " + phone);
        return a;
    }
}
