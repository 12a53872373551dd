// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Store holds the shipped data set (stubdata/*.json) and everything earlier requests
// stored: accounts, sessions (tokens), SMS codes, coupons, messages, collections, study records,
// uploads and the levels a billing event marked paid. All in memory, for as long as it runs.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/** Data set plus server state. Callers hold the Store's monitor while they use it. */
final class Store {

    // ---- state records -----------------------------------------------------------------

    static final class Account {
        final int userId;
        String mobile = "";
        String passwordSalt;
        String passwordHash;
        String babyName = "";
        String babyBirthday = "";
        String babySex = "";
        String babyImg = "";
        String junior = "";
        String wxOpenid = "";
        String duiaOpenid = "";
        String qqOpenid = "";
        final long createdAt = System.currentTimeMillis();
        final Set<Integer> paidLevels = new TreeSet<>();
        int starNum;
        int starCoin;
        int totalAmount;
        int preAmount;
        int withdrawAmount;
        int bamboos;
        int openNum;
        final List<Coupon> coupons = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        /** Collection type ("animation", "listenSong", "singSong", "oralLanguage") to object ids, newest last. */
        final Map<String, LinkedHashSet<Integer>> collections = new HashMap<>();
        /** "type:objectId" to the last reported play position (seconds). */
        final Map<String, Integer> progress = new HashMap<>();
        final List<Study> studies = new ArrayList<>();
        final List<Upload> uploads = new ArrayList<>();
        /** Practice results per unit ({unitId, level, unitNum, rightNum, wrongNum}), filled by practice calls. */
        final List<Map<String, Object>> wrongs = new ArrayList<>();
        /** Recorded songs ({objectId, unitId, name, img, voiceUrl, playTime, userSingSongId, type}), filled by song calls. */
        final List<Map<String, Object>> songs = new ArrayList<>();
        String cancelCode;
        long cancelCodeExpiresAt;
        /** Course, free-zone and phonics state (CourseApi, FreeZoneApi, PhonicsApi). */
        final CourseState course = new CourseState();

        Account(int userId) {
            this.userId = userId;
        }

        boolean hasPassword() {
            return passwordHash != null;
        }

        boolean isPaid() {
            return !paidLevels.isEmpty();
        }
    }

    static final class Session {
        final String token;
        final int userId;
        final String device;
        final long issuedAt = System.currentTimeMillis();
        long expiresAt;

        Session(String token, int userId, String device, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.device = device;
            this.expiresAt = expiresAt;
        }

        boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    static final class Sms {
        final String code;
        final long sentAt = System.currentTimeMillis();
        final long expiresAt;
        int wrongAttempts;

        Sms(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static final class Coupon {
        final int id;
        final String name;
        final int amount;
        final int miniCost;
        final long start;
        final long end;
        boolean shown;

        Coupon(int id, String name, int amount, int miniCost, long start, long end) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.miniCost = miniCost;
            this.start = start;
            this.end = end;
        }
    }

    static final class Message {
        final int id;
        final int type;
        final String title;
        final String content;
        final String img;
        final String url;
        final long sendTime = System.currentTimeMillis();
        boolean read;

        Message(int id, int type, String title, String content, String img, String url) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.content = content;
            this.img = img;
            this.url = url;
        }
    }

    static final class Study {
        final long time = System.currentTimeMillis();
        final LocalDate day = LocalDate.now(ZoneId.systemDefault());
        final int unitId;
        final int type;
        final int seconds;

        Study(int unitId, int type, int seconds) {
            this.unitId = unitId;
            this.type = type;
            this.seconds = seconds;
        }
    }

    static final class Upload {
        final String type;
        final String relativePath;
        final long size;

        Upload(String type, String relativePath, long size) {
            this.type = type;
            this.relativePath = relativePath;
            this.size = size;
        }
    }

    static final class Credential {
        final int userId;
        final String secretId;
        final String sessionToken;
        final String uploadPrefix;
        final long expiresAtSeconds;

        Credential(int userId, String secretId, String sessionToken, String uploadPrefix, long expiresAtSeconds) {
            this.userId = userId;
            this.secretId = secretId;
            this.sessionToken = sessionToken;
            this.uploadPrefix = uploadPrefix;
            this.expiresAtSeconds = expiresAtSeconds;
        }
    }

    // ---- data set ----------------------------------------------------------------------

    final JsonObject config;
    final JsonObject course;
    final Path uploadDir;
    private final PrivateKey rsaPrivateKey;
    private final int rsaBytes;
    final Pattern mobilePattern;
    final Pattern passwordPattern;

    // ---- state -------------------------------------------------------------------------

    final Map<Integer, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Tokens that stopped working, with the reason the app is told (msgCode 1004). */
    final Map<String, String> endedSessions = new HashMap<>();
    final Map<String, Sms> smsCodes = new HashMap<>();
    final Map<String, Credential> credentials = new HashMap<>();
    private int nextUserId;
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    Store() {
        config = json("config.json");
        course = json("course.json");
        JsonObject common = config.getAsJsonObject("commonParameter");
        mobilePattern = Pattern.compile(common.get("mobileReg").getAsString());
        passwordPattern = Pattern.compile(common.get("passwordReg").getAsString());
        nextUserId = server("firstUserId");
        try {
            byte[] der = Base64.getDecoder().decode(config.getAsJsonObject("rsa").get("privateKey").getAsString());
            rsaPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
            rsaBytes = (((RSAPrivateKey) rsaPrivateKey).getModulus().bitLength() + 7) / 8;
            uploadDir = Files.createTempDirectory("stubserver-uploads");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("bad RSA key in stubdata/config.json", e);
        }
        for (JsonElement e : json("accounts.json").getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = createAccount(o.get("mobile").getAsString());
            setPassword(a, o.get("password").getAsString());
            a.babyName = text(o, "babyName");
            a.babySex = text(o, "babySex");
            a.babyBirthday = text(o, "babyBirthday");
            a.junior = text(o, "junior");
        }
    }

    int server(String key) {
        return config.getAsJsonObject("server").get(key).getAsInt();
    }

    /** Bytes of a data-set file: the class-path resource /stubdata/NAME, else the data folder. */
    static byte[] resource(String name) {
        if (name.contains("..") || name.contains("\\")) return null;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            if (in != null) return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path dir : dataDirs()) {
            Path p = dir.resolve(name).normalize();
            if (p.startsWith(dir) && Files.isRegularFile(p)) {
                try {
                    return Files.readAllBytes(p);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return null;
    }

    /** File-system fallback for running without the class-path folder: -Dstubserver.data, ./data, ./stubdata. */
    private static List<Path> dataDirs() {
        List<Path> dirs = new ArrayList<>();
        String prop = System.getProperty("stubserver.data");
        if (prop != null) dirs.add(Paths.get(prop).toAbsolutePath().normalize());
        dirs.add(Paths.get("data").toAbsolutePath().normalize());
        dirs.add(Paths.get("stubdata").toAbsolutePath().normalize());
        return dirs;
    }

    static JsonObject json(String name) {
        byte[] b = resource(name);
        if (b == null) throw new IllegalStateException("data set file missing: stubdata/" + name);
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---- accounts ----------------------------------------------------------------------

    Account createAccount(String mobile) {
        Account a = new Account(nextUserId++);
        a.mobile = mobile == null ? "" : mobile;
        JsonObject fresh = config.getAsJsonObject("newAccount");
        a.starNum = fresh.get("starNum").getAsInt();
        a.babyImg = text(fresh, "babyImg");
        a.babySex = text(fresh, "babySex");
        long day = 24L * 3600 * 1000;
        for (JsonElement e : fresh.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            a.coupons.add(new Coupon(nextId++, text(c, "name"), c.get("amount").getAsInt(), c.get("miniCost").getAsInt(),
                    a.createdAt, a.createdAt + c.get("validDays").getAsInt() * day));
        }
        for (JsonElement e : fresh.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            addMessage(a, m.get("type").getAsInt(), text(m, "title"), text(m, "content"), text(m, "img"), text(m, "url"));
        }
        accounts.put(a.userId, a);
        System.out.println("[stubserver] account " + a.userId + " created" + (a.mobile.isEmpty() ? "" : " for " + a.mobile));
        return a;
    }

    Message addMessage(Account a, int type, String title, String content, String img, String url) {
        Message m = new Message(nextId++, type, title, content, img, url);
        a.messages.add(m);
        return m;
    }

    Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) return a;
        }
        return null;
    }

    Account byOpenid(String type, String openid) {
        for (Account a : accounts.values()) {
            if (openid.equals(openidOf(a, type))) return a;
        }
        return null;
    }

    static String openidOf(Account a, String type) {
        switch (type) {
            case "wx": return a.wxOpenid;
            case "duia": return a.duiaOpenid;
            case "qq": return a.qqOpenid;
            default: throw new ApiError(ApiError.BAD_REQUEST, "不支持的第三方类型: " + type);
        }
    }

    static void setOpenid(Account a, String type, String openid) {
        switch (type) {
            case "wx": a.wxOpenid = openid; break;
            case "duia": a.duiaOpenid = openid; break;
            case "qq": a.qqOpenid = openid; break;
            default: throw new ApiError(ApiError.BAD_REQUEST, "不支持的第三方类型: " + type);
        }
    }

    /**
     * The third-party id an authorisation code stands for. No WeChat or Duia service can be asked
     * here, so a code maps to a stable id: the same code (or ticket) is always the same person.
     */
    static String deriveOpenid(String type, String code) {
        return type + "_" + sha256(type + ":" + code).substring(0, 24);
    }

    /** Deletes the account; its tokens then answer 1004 with WHY. */
    void removeAccount(Account a, String why) {
        accounts.remove(a.userId);
        sessions.values().removeIf(s -> {
            if (s.userId == a.userId) endedSessions.put(s.token, why);
            return s.userId == a.userId;
        });
        credentials.values().removeIf(c -> c.userId == a.userId);
        smsCodes.remove(a.mobile);
    }

    void setPassword(Account a, String password) {
        a.passwordSalt = randomHex(8);
        a.passwordHash = sha256(a.passwordSalt + ":" + password);
    }

    boolean checkPassword(Account a, String password) {
        return a.hasPassword() && a.passwordHash.equals(sha256(a.passwordSalt + ":" + password));
    }

    // ---- sessions ----------------------------------------------------------------------

    /** A new token for the account on this device; the oldest session goes past the device limit. */
    Session login(Account a, String device) {
        long days = server("tokenDays");
        Session s = new Session(randomHex(16), a.userId, device, System.currentTimeMillis() + days * 24 * 3600 * 1000);
        sessions.put(s.token, s);
        List<Session> mine = sessionsOf(a);
        int max = server("maxDevicesPerUser");
        for (int i = 0; i < mine.size() - max; i++) {
            sessions.remove(mine.get(i).token);
            endedSessions.put(mine.get(i).token, "账号已在其他设备登录，请重新登录");
        }
        return s;
    }

    /** Live sessions of the account, oldest first. */
    List<Session> sessionsOf(Account a) {
        List<Session> list = new ArrayList<>();
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            Session s = it.next();
            if (s.userId != a.userId) continue;
            if (s.expired()) {
                it.remove();
                endedSessions.put(s.token, "登录已过期，请重新登录");
            } else {
                list.add(s);
            }
        }
        return list;
    }

    /** Why TOKEN does not name a live session: expired, replaced, cancelled, or never issued. */
    String whyNoSession(String token) {
        Session s = sessions.get(token);
        if (s != null && s.expired()) {
            sessions.remove(token);
            endedSessions.put(token, "登录已过期，请重新登录");
        }
        return endedSessions.getOrDefault(token, "请先登录");
    }

    // ---- SMS codes ---------------------------------------------------------------------

    String sendSms(String mobile) {
        Sms old = smsCodes.get(mobile);
        long now = System.currentTimeMillis();
        long wait = server("smsResendSeconds") * 1000L;
        if (old != null && now - old.sentAt < wait) {
            throw new ApiError(ApiError.REFUSED, "验证码发送过于频繁，请" + ((wait - (now - old.sentAt)) / 1000 + 1) + "秒后再试");
        }
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(mobile, new Sms(code, now + server("smsCodeMinutes") * 60_000L));
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }

    /** Refuses unless {@code code} is the live code sent to {@code mobile}. A code stays usable until it expires. */
    void checkSms(String mobile, String code) {
        Sms sms = smsCodes.get(mobile);
        if (code == null || code.isBlank()) throw new ApiError(ApiError.BAD_SMS_CODE, "请输入验证码");
        if (sms == null) throw new ApiError(ApiError.BAD_SMS_CODE, "请先获取验证码");
        if (System.currentTimeMillis() >= sms.expiresAt) {
            smsCodes.remove(mobile);
            throw new ApiError(ApiError.BAD_SMS_CODE, "验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code.trim())) {
            sms.wrongAttempts++;
            if (sms.wrongAttempts >= server("smsMaxAttempts")) {
                smsCodes.remove(mobile);
                throw new ApiError(ApiError.BAD_SMS_CODE, "验证码错误次数过多，请重新获取");
            }
            throw new ApiError(ApiError.BAD_SMS_CODE, "验证码错误");
        }
    }

    // ---- secrets -----------------------------------------------------------------------

    /**
     * A value the app may have RSA-encrypted with this server's public key: Base64 of exactly one
     * key-sized block is decrypted (line-wrapped Base64, as RsaUtils sends it, too); anything else
     * is taken as the plain value.
     */
    String reveal(String value, String what) {
        if (value == null) return null;
        String v = value.trim();
        byte[] block;
        try {
            block = Base64.getMimeDecoder().decode(v);
        } catch (IllegalArgumentException e) {
            return v;
        }
        if (block.length != rsaBytes) return v;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsaPrivateKey);
            return new String(c.doFinal(block), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            throw new ApiError(ApiError.BAD_REQUEST, what + "无法解密（请用服务器公钥加密）");
        }
    }

    boolean isEncrypted(String value) {
        try {
            return value != null && Base64.getMimeDecoder().decode(value.trim()).length == rsaBytes;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---- course catalogue --------------------------------------------------------------

    List<JsonObject> levels() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : course.getAsJsonArray("levels")) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject unit(int unitId) {
        for (JsonObject level : levels()) {
            for (JsonElement u : level.getAsJsonArray("units")) {
                if (u.getAsJsonObject().get("id").getAsInt() == unitId) return u.getAsJsonObject();
            }
        }
        return null;
    }

    int levelOfUnit(int unitId) {
        for (JsonObject level : levels()) {
            for (JsonElement u : level.getAsJsonArray("units")) {
                if (u.getAsJsonObject().get("id").getAsInt() == unitId) return level.get("id").getAsInt();
            }
        }
        return 0;
    }

    JsonObject level(int levelId) {
        for (JsonObject level : levels()) {
            if (level.get("id").getAsInt() == levelId) return level;
        }
        return null;
    }

    /**
     * The catalogue item a collection entry points at, with "unitId" added for unit content:
     * animation and listenSong items live in units, singSong and oralLanguage in the free zone.
     */
    JsonObject collectable(String type, int objectId) {
        switch (type) {
            case "animation":
            case "listenSong":
                for (JsonObject level : levels()) {
                    for (JsonElement u : level.getAsJsonArray("units")) {
                        JsonObject unit = u.getAsJsonObject();
                        JsonObject item = unit.getAsJsonObject(type);
                        if (item != null && item.get("id").getAsInt() == objectId) {
                            JsonObject copy = item.deepCopy();
                            copy.addProperty("unitId", unit.get("id").getAsInt());
                            return copy;
                        }
                    }
                }
                return null;
            case "singSong":
            case "oralLanguage":
                JsonArray items = course.getAsJsonArray(type.equals("singSong") ? "singSongs" : "orals");
                for (JsonElement e : items) {
                    if (e.getAsJsonObject().get("id").getAsInt() == objectId) {
                        JsonObject copy = e.getAsJsonObject().deepCopy();
                        copy.addProperty("unitId", 0);
                        return copy;
                    }
                }
                return null;
            default:
                throw new ApiError(ApiError.BAD_REQUEST, "不支持的收藏类型: " + type);
        }
    }

    // ---- helpers -----------------------------------------------------------------------

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
