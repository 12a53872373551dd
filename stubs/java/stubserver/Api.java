// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. Api maps each REST path the app's Retrofit interfaces declare to one small handler
// that computes its answer from the request, the data set and the state in Store.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The route table and its handlers. Handlers run while the caller holds the Store's monitor. */
final class Api {

    interface Handler {
        /** The envelope's data: a Map, List, String, Number, null, or a {@link Page}. */
        Object handle(Req r);
    }

    static final class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    /** One page of a list; the envelope carries total and pages beside data. */
    static final class Page {
        final List<?> items;
        final int total;
        final int pages;

        Page(List<?> items, int total, int pages) {
            this.items = items;
            this.total = total;
            this.pages = pages;
        }
    }

    final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private final StubServer server;

    Api(Store store, StubServer server) {
        this.store = store;
        this.server = server;

        // CommonService (module_library/retrofit/service)
        open("/api/starkid/common/getCommonParameter", this::getCommonParameter);
        user("/api/starkid_v2/getUserInfo", this::getUserInfo);
        user("/api/starkid/level/savePlayTime", this::savePlayTime);
        open("/api/starkid/common/getAppShare", this::getAppShare);
        user("/api/starkid/bindOrUnbindAccount", this::bindOrUnbindAccount);
        open("/api/starkid_v2/thirdlogin", this::thirdLogin);
        user("/api/starkid/level/studyTime", this::studyTime);
        // StarKidApi (starkid/net/api); getUserInfo is above, uploadImg is shared with LoginApi
        user("/api/starkid/getCoupons", this::getCoupons);
        user("/api/starkid/getMessage", this::getMessage);
        user("/api/starkid/common/uploadImg", this::uploadImage);
        user("/api/starkid/getUnreadMessagesCount", this::getUnreadMessagesCount);
        // MessageApi (module_user/message): the list and delete paths are chosen here; getMessage is above
        user("/api/starkid/getMessages", this::getMessages);
        user("/api/starkid/deleteMessage", this::deleteMessage);
        user("/api/starkid/partner/partnerCondition", this::partnerCondition);
        user("/api/starkid/partner/getQrCode", this::partnerQrCode);
        // LoginApi (module_user/login/api)
        open("/api/starkid/common/getValidateCode", this::getValidateCode);
        open("/api/starkid_v2/register", this::registerOrCodeLogin);
        open("/api/starkid_v2/duiaLogin", this::duiaLogin);
        open("/api/starkid_v2/login", this::passwordLogin);
        open("/api/starkid_v2/codeLogin", this::registerOrCodeLogin);
        user("/api/starkid/bindMobile", this::bindMobile);
        user("/api/starkid_v2/bindMobileByTrd", this::bindMobileByThirdParty);
        open("/api/starkid/verifyMobile", this::verifyMobile);
        user("/api/starkid/updateBaby", this::updateBaby);
        open("/api/starkid/updatePassword", this::updatePassword);
        user("/api/starkid/verifyMobileByCancellation", this::verifyMobileForCancellation);
        user("/api/starkid/cancellation", this::cancelAccount);
        // ParentApi (module_user/parentcenter/eyeprotect); bindOrUnbindAccount, getUserInfo and
        // getUnreadMessagesCount share the paths above
        user("/api/parents/studySituation", this::studySituation);
        user("/api/parents/wrongs", this::wrongs);
        user("/api/parents/collection", this::collection);
        user("/api/starkid/exit", this::exit);
        user("/api/parents/mySongs", this::mySongs);
        user("/api/starkid/isCancellation", this::isCancellation);
        user("/api/starkid/level/getTeacherWechat", this::teacherWechat);
        // OnlineDeviceService and EyeProtectionModeService: interfaces missing from the tree, paths chosen here
        user("/api/starkid/getOnlineDevices", this::onlineDevices);
        open("/api/starkid/eyeProtection/getSongs", this::eyeProtectionSongs);
        // AudioUploadService, SubmitOpenNumService (module_library/utils)
        user("/api/starkid/level/getCOSCredentials", r -> cosCredentials(r, "level"));
        user("/api/starkid/naturalSpell/getCOSCredentials", r -> cosCredentials(r, "naturalSpell"));
        user("/api/starkid_v2/level/submitOpenNum", this::submitOpenNum);
        // The write side of getCollection (WatchCartoonsService, ListenSongApi, SingSongApi, OralApi)
        user("/api/starkid/level/saveCollection", this::saveCollection);
        Part.addAll(store, server, routes); // course, free zone and phonics: CourseApi, FreeZoneApi, PhonicsApi
    }

    private void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void user(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    // ---- CommonService -------------------------------------------------------------------

    private Object getCommonParameter(Req r) {
        JsonObject c = store.config.getAsJsonObject("commonParameter");
        Map<String, Object> m = obj(
                "androidVersionIsUpdate", c.get("androidVersionIsUpdate").getAsInt(),
                "androidVersionCode", c.get("androidVersionCode").getAsInt(),
                "androidVersion", Store.text(c, "androidVersion"),
                "androidVersionContent", Store.text(c, "androidVersionContent"),
                "androidApkUrl", Store.text(c, "androidApkUrl"),
                "duiaLogin", c.get("duiaLogin").getAsInt(),
                "happyNationalDay", c.get("happyNationalDay").getAsInt(),
                "isOpenButton", c.get("isOpenButton").getAsInt(),
                "miniProgramId", Store.text(c, "miniProgramId"),
                "miniProgramPath", Store.text(c, "miniProgramPath"),
                "mobileReg", store.mobilePattern.pattern(),
                "passwordReg", store.passwordPattern.pattern(),
                "fileServiceUrl", fileUrl(""),
                "webServiceUrl", webUrl(""),
                "experienceShareImage", Store.text(c, "experienceShareImage"),
                "qrCodeURL", fileUrl(Store.text(c, "qrCode")),
                "viewConfig", c.getAsJsonObject("viewConfig"));
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("shares").entrySet()) {
            JsonObject s = e.getValue().getAsJsonObject();
            m.put(e.getKey(), obj(
                    "img", Store.text(s, "img"),
                    "title", personal(Store.text(s, "title"), r.user),
                    "subtitle", personal(Store.text(s, "subtitle"), r.user),
                    "doubleImg", Store.text(s, "doubleImg")));
        }
        return m;
    }

    private Object getUserInfo(Req r) {
        return userInfo(r.user, r.session.token);
    }

    private Object savePlayTime(Req r) {
        String type = r.need("type", "播放类型");
        int objectId = r.needInt("objectId", "播放对象");
        int playTime = r.needInt("playTime", "播放时长");
        if (playTime < 0) throw new ApiError(ApiError.BAD_REQUEST, "播放时长不能为负数");
        r.user.progress.put(type + ":" + objectId, playTime);
        return null;
    }

    private Object getAppShare(Req r) {
        String type = r.need("appShareType", "分享类型");
        JsonObject s = store.config.getAsJsonObject("appShares").getAsJsonObject(type);
        if (s == null) throw new ApiError(ApiError.NOT_FOUND, "分享内容不存在");
        String image = Store.text(s, "image");
        return obj("image", image, "imgUrl", fileUrl(image),
                "title", personal(Store.text(s, "title"), r.user),
                "content", personal(Store.text(s, "content"), r.user));
    }

    private Object bindOrUnbindAccount(Req r) {
        String type = thirdPartyType(r.need("type", "账号类型"));
        int isBind = r.needInt("isBind", "绑定操作");
        Store.Account a = r.user;
        if (isBind == 1) {
            String code = r.need("code", "授权码");
            String openid = Store.deriveOpenid(type, type.equals("duia") ? duiaUser(code) : code);
            Store.Account holder = store.byOpenid(type, openid);
            if (holder != null && holder != a) throw new ApiError(ApiError.REFUSED, "该第三方账号已绑定其他星星英语账号");
            if (!Store.openidOf(a, type).isEmpty() && !Store.openidOf(a, type).equals(openid)) {
                throw new ApiError(ApiError.REFUSED, "当前账号已绑定其他第三方账号，请先解绑");
            }
            Store.setOpenid(a, type, openid);
        } else if (isBind == 0) {
            if (Store.openidOf(a, type).isEmpty()) throw new ApiError(ApiError.REFUSED, "当前账号未绑定该第三方账号");
            if (a.mobile.isEmpty()) throw new ApiError(ApiError.REFUSED, "请先绑定手机号再解绑，否则将无法登录");
            Store.setOpenid(a, type, "");
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "绑定操作不正确");
        }
        return null;
    }

    private Object thirdLogin(Req r) {
        String type = thirdPartyType(r.need("loginType", "登录类型"));
        return thirdPartySession(type, r.need("code", "授权码"), r);
    }

    private Object studyTime(Req r) {
        int seconds = r.needInt("studyTime", "学习时长");
        int unitId = r.needInt("unitId", "单元");
        int type = r.needInt("type", "学习类型");
        if (type < 0 || type > 5) throw new ApiError(ApiError.BAD_REQUEST, "学习类型不正确");
        if (seconds < 0 || seconds > 24 * 3600) throw new ApiError(ApiError.BAD_REQUEST, "学习时长不正确");
        r.user.studies.add(new Store.Study(unitId, type, seconds));
        int today = 0;
        for (Store.Study s : r.user.studies) {
            if (s.day.equals(LocalDate.now())) today += s.seconds;
        }
        return obj("todayStudyTime", today);
    }

    // ---- StarKidApi ----------------------------------------------------------------------

    /** Coupons not yet shown and still valid; each is answered once, as the home screen pops them up. */
    private Object getCoupons(Req r) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Store.Coupon c : r.user.coupons) {
            if (c.shown || c.end < now) continue;
            c.shown = true;
            list.add(obj("id", c.id, "name", c.name, "amount", c.amount, "miniCost", c.miniCost,
                    "useStartTime", Store.time(c.start), "useEndTime", Store.time(c.end)));
        }
        return list;
    }

    private Object getMessage(Req r) {
        int id = r.needInt("id", "消息ID");
        int type = r.intOr("type", -1);
        for (Store.Message m : r.user.messages) {
            if (m.id == id && (type < 0 || type == m.type)) {
                m.read = true;
                return message(m);
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "消息不存在或已删除");
    }

    /** Newest first, one page. */
    private Object getMessages(Req r) {
        List<Object> list = new ArrayList<>();
        for (int i = r.user.messages.size() - 1; i >= 0; i--) list.add(message(r.user.messages.get(i)));
        return page(list, r);
    }

    private Object deleteMessage(Req r) {
        int id = r.needInt("id", "消息ID");
        int type = r.intOr("type", -1);
        if (!r.user.messages.removeIf(m -> m.id == id && (type < 0 || type == m.type))) {
            throw new ApiError(ApiError.NOT_FOUND, "消息不存在或已删除");
        }
        return null;
    }

    private Object uploadImage(Req r) {
        String type = r.need("type", "图片类型");
        if (!type.matches("[A-Za-z0-9_]{1,32}")) throw new ApiError(ApiError.BAD_REQUEST, "图片类型不正确");
        Req.Part part = r.needFile();
        if (part.bytes.length > store.server("uploadMaxBytes")) throw new ApiError(ApiError.REFUSED, "图片太大，请选择小于5M的图片");
        String ext = extension(part.fileName, part.contentType);
        String name = type + "/" + r.user.userId + "/" + store.randomHex(8) + "." + ext;
        Path target = store.uploadDir.resolve(name);
        try {
            Files.createDirectories(target.getParent());
            Files.write(target, part.bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String relative = "upload/" + name;
        r.user.uploads.add(new Store.Upload(type, relative, part.bytes.length));
        return obj("relativePath", relative, "webPath", fileUrl(relative));
    }

    private Object getUnreadMessagesCount(Req r) {
        int count = 0;
        for (Store.Message m : r.user.messages) {
            if (!m.read) count++;
        }
        return obj("count", count);
    }

    /** isApply: the user uploaded a partner image; status: commission state once a level is paid. */
    private Object partnerCondition(Req r) {
        boolean applied = false;
        for (Store.Upload u : r.user.uploads) {
            if (u.type.equalsIgnoreCase("partner")) applied = true;
        }
        int status = r.user.isPaid() ? store.config.getAsJsonObject("partner").get("commissionStatus").getAsInt() : 0;
        return obj("isApply", applied ? 1 : 0, "status", status);
    }

    private Object partnerQrCode(Req r) {
        if (!r.user.isPaid()) throw new ApiError(ApiError.REFUSED, "购买系统课后才能成为合伙人");
        String qr = Store.text(store.config.getAsJsonObject("partner"), "qrCode");
        return obj("qrCode", qr, "qrCodeUrl", fileUrl(qr), "inviteCode", "SK" + r.user.userId);
    }

    // ---- LoginApi ------------------------------------------------------------------------

    private Object getValidateCode(Req r) {
        store.sendSms(mobile(r));
        return null;
    }

    /** register and codeLogin: a right SMS code logs in, creating the account for a new number. */
    private Object registerOrCodeLogin(Req r) {
        String mobile = mobile(r);
        store.checkSms(mobile, r.str("msgCode"));
        Store.Account a = store.byMobile(mobile);
        if (a == null) a = store.createAccount(mobile);
        return store.login(a, device(r)).token;
    }

    private Object duiaLogin(Req r) {
        return thirdPartySession("duia", duiaUser(r.need("value", "登录凭证")), r);
    }

    private Object passwordLogin(Req r) {
        String mobile = mobile(r);
        String password = password(r.need("password", "密码"));
        Store.Account a = store.byMobile(mobile);
        if (a == null) throw new ApiError(ApiError.REFUSED, "该手机号还没有注册");
        if (!a.hasPassword()) throw new ApiError(ApiError.REFUSED, "该账号还没有设置密码，请使用验证码登录");
        if (!store.checkPassword(a, password)) throw new ApiError(ApiError.REFUSED, "手机号或密码错误");
        return store.login(a, device(r)).token;
    }

    private Object bindMobile(Req r) {
        String mobile = mobile(r);
        store.checkSms(mobile, r.str("msgCode"));
        Store.Account holder = store.byMobile(mobile);
        if (holder != null && holder != r.user) throw new ApiError(ApiError.REFUSED, "该手机号已绑定其他账号");
        r.user.mobile = mobile;
        return null;
    }

    /**
     * A third-party account binds a phone. When the phone already has an account, the third-party
     * ids move to it, the phone-less account goes away, and the answer is a token for the phone's account.
     */
    private Object bindMobileByThirdParty(Req r) {
        String mobile = mobile(r);
        store.checkSms(mobile, r.str("msgCode"));
        Store.Account me = r.user;
        Store.Account holder = store.byMobile(mobile);
        if (holder == null || holder == me) {
            me.mobile = mobile;
            return r.session.token;
        }
        for (String type : new String[]{"wx", "duia", "qq"}) {
            String mine = Store.openidOf(me, type);
            String theirs = Store.openidOf(holder, type);
            if (!mine.isEmpty() && !theirs.isEmpty() && !theirs.equals(mine)) {
                throw new ApiError(ApiError.REFUSED, "该手机号已绑定其他第三方账号");
            }
        }
        for (String type : new String[]{"wx", "duia", "qq"}) {
            String mine = Store.openidOf(me, type);
            if (!mine.isEmpty()) {
                Store.setOpenid(me, type, "");
                Store.setOpenid(holder, type, mine);
            }
        }
        if (me.mobile.isEmpty()) store.removeAccount(me, "账号已合并到手机号账号，请重新登录");
        return store.login(holder, device(r)).token;
    }

    /** Forgot-password check: a right code for a registered number answers its user id. */
    private Object verifyMobile(Req r) {
        String mobile = mobile(r);
        store.checkSms(mobile, r.str("msgCode"));
        Store.Account a = store.byMobile(mobile);
        if (a == null) throw new ApiError(ApiError.NOT_FOUND, "该手机号还没有注册");
        return a.userId;
    }

    /** Partial update: only the fields sent change (updateBabyInfo or updateBabyImage). */
    private Object updateBaby(Req r) {
        Store.Account a = r.user;
        String babyId = r.str("babyId");
        if (babyId != null && !babyId.isBlank() && !babyId.equals(String.valueOf(a.userId))) {
            throw new ApiError(ApiError.NOT_FOUND, "宝宝信息不存在");
        }
        String name = r.str("babyName");
        String birthday = r.str("babyBirthday");
        String sex = r.str("babySex");
        String img = r.str("babyImg");
        if (name != null && (name.trim().isEmpty() || name.trim().length() > 20)) {
            throw new ApiError(ApiError.BAD_REQUEST, "宝宝昵称需为1-20个字");
        }
        if (birthday != null && !birthday.isBlank()) {
            try {
                // The app sends the birthday as yyyy.MM.dd.
                if (LocalDate.parse(birthday.trim(), DateTimeFormatter.ofPattern("yyyy.MM.dd")).isAfter(LocalDate.now())) {
                    throw new DateTimeParseException("future", birthday, 0);
                }
            } catch (DateTimeParseException e) {
                throw new ApiError(ApiError.BAD_REQUEST, "宝宝生日格式不正确");
            }
        }
        if (sex != null && !sex.equals("0") && !sex.equals("1")) throw new ApiError(ApiError.BAD_REQUEST, "宝宝性别不正确");
        if (img != null && !knownFile(a, img)) throw new ApiError(ApiError.BAD_REQUEST, "头像地址无效，请重新上传");
        if (name != null) a.babyName = name.trim();
        if (birthday != null) a.babyBirthday = birthday.trim();
        if (sex != null) a.babySex = sex;
        if (img != null) a.babyImg = img;
        if (r.str("junior") != null) a.junior = r.str("junior").trim();
        return null;
    }

    /**
     * Reset (forgot password: userId from verifyMobile plus the SMS code) or first password (the
     * logged-in user without a password, no code).
     */
    private Object updatePassword(Req r) {
        int userId = r.needInt("userId", "用户ID");
        Store.Account a = store.accounts.get(userId);
        if (a == null) throw new ApiError(ApiError.NOT_FOUND, "用户不存在");
        String password = password(r.need("password", "密码"));
        String code = r.str("msgCode");
        if (code != null && !code.isBlank() && !code.equals("null")) {
            store.checkSms(a.mobile, code);
        } else {
            if (r.user == null) throw new ApiError(ApiError.TOKEN_EXPIRED, "请先登录");
            if (r.user != a) throw new ApiError(ApiError.REFUSED, "不能修改其他账号的密码");
            if (a.hasPassword()) throw new ApiError(ApiError.BAD_SMS_CODE, "修改密码需要短信验证码");
        }
        if (!store.passwordPattern.matcher(password).matches()) {
            throw new ApiError(ApiError.BAD_REQUEST, "密码需为8-20位，且包含字母和数字");
        }
        store.setPassword(a, password);
        return null;
    }

    /** Step one of account cancellation: the right code for the account's own phone answers a cancellation code. */
    private Object verifyMobileForCancellation(Req r) {
        String mobile = mobile(r);
        if (!mobile.equals(r.user.mobile)) throw new ApiError(ApiError.REFUSED, "手机号与当前账号绑定的手机号不一致");
        store.checkSms(mobile, r.str("msgCode"));
        if (r.user.isPaid()) throw new ApiError(ApiError.REFUSED, cancellationText("blockedContent"));
        r.user.cancelCode = store.randomHex(6);
        r.user.cancelCodeExpiresAt = System.currentTimeMillis() + store.server("cancelCodeMinutes") * 60_000L;
        return r.user.cancelCode;
    }

    private Object cancelAccount(Req r) {
        String code = r.need("code", "注销凭证");
        Store.Account a = r.user;
        if (a.cancelCode == null || !a.cancelCode.equals(code) || System.currentTimeMillis() >= a.cancelCodeExpiresAt) {
            throw new ApiError(ApiError.REFUSED, "注销验证已失效，请重新验证手机号");
        }
        store.removeAccount(a, "账号已注销");
        System.out.println("[stubserver] account " + a.userId + " cancelled");
        return null;
    }

    // ---- ParentApi -----------------------------------------------------------------------

    private Object studySituation(Req r) {
        Store.Account a = r.user;
        Set<LocalDate> days = new TreeSet<>();
        int seconds = 0;
        for (Store.Study s : a.studies) {
            days.add(s.day);
            seconds += s.seconds;
        }
        int words = 0;
        int sentences = 0;
        Set<Integer> units = studiedUnits(a);
        for (int unitId : units) {
            JsonObject u = store.unit(unitId);
            words += u.getAsJsonArray("words").size();
            sentences += u.getAsJsonArray("sentences").size();
        }
        return obj("studyDays", days.size(), "studyMinutes", seconds / 60,
                "studyHours", Math.round(seconds / 360.0) / 10.0, "unitNum", units.size(),
                "sentenceNum", sentences, "wordsNum", words, "songsNum", a.songs.size(),
                "starCoins", a.starNum, "bamboos", a.bamboos, "babyImg", a.babyImg, "babyName", a.babyName);
    }

    private Object wrongs(Req r) {
        return page(r.user.wrongs, r);
    }

    private Object collection(Req r) {
        String type = r.need("type", "收藏类型");
        store.collectable(type, -1); // refuses an unknown type
        List<Integer> ids = new ArrayList<>(r.user.collections.getOrDefault(type, new LinkedHashSet<>()));
        Collections.reverse(ids);
        List<Object> list = new ArrayList<>();
        for (int id : ids) {
            JsonObject item = store.collectable(type, id);
            if (item == null) continue;
            list.add(obj("img", Store.text(item, "img"), "name", Store.text(item, "name"),
                    "videoUrl", Store.text(item, "videoUrl"), "videoBakUrl", Store.text(item, "videoBakUrl"),
                    "videoTime", item.get("videoTime").getAsInt(), "unitId", item.get("unitId").getAsInt(),
                    "isCollection", 1, "playTime", r.user.progress.getOrDefault(type + ":" + id, 0), "objectId", id));
        }
        return page(list, r);
    }

    private Object exit(Req r) {
        store.sessions.remove(r.session.token);
        store.endedSessions.put(r.session.token, "已退出登录，请重新登录");
        return null;
    }

    private Object mySongs(Req r) {
        return page(r.user.songs, r);
    }

    private Object isCancellation(Req r) {
        boolean allowed = !r.user.isPaid();
        return obj("isCancellation", allowed ? 1 : 0,
                "title", cancellationText(allowed ? "allowedTitle" : "blockedTitle"),
                "content", cancellationText(allowed ? "allowedContent" : "blockedContent"));
    }

    private Object teacherWechat(Req r) {
        List<JsonElement> teachers = new ArrayList<>();
        store.config.getAsJsonArray("teachers").forEach(teachers::add);
        return obj("wechatId", teachers.get(r.user.userId % teachers.size()).getAsString());
    }

    // ---- services whose interfaces are missing from the tree -------------------------------

    private Object onlineDevices(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Session s : store.sessionsOf(r.user)) {
            list.add(obj("deviceInfo", s.device, "isCurrentDevice", s.token.equals(r.session.token) ? 1 : 0,
                    "loginTime", Store.time(s.issuedAt)));
        }
        return list;
    }

    private Object eyeProtectionSongs(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : store.config.getAsJsonArray("eyeProtectionSongs")) {
            JsonObject s = e.getAsJsonObject();
            list.add(obj("name", Store.text(s, "name"), "songUrl", Store.text(s, "songUrl"),
                    "englishLrc", Store.text(s, "englishLrc"), "chineseLrc", Store.text(s, "chineseLrc")));
        }
        return list;
    }

    // ---- AudioUploadService, SubmitOpenNumService, saveCollection ---------------------------

    /** Short-lived upload credentials, recorded so a cloud-storage stand-in can check them. */
    private Object cosCredentials(Req r, String area) {
        int objectId = r.needInt("objectId", "上传对象");
        int type = r.needInt("type", "上传类型");
        JsonObject cos = store.config.getAsJsonObject("cos");
        long start = System.currentTimeMillis() / 1000;
        long expires = start + cos.get("minutes").getAsInt() * 60L;
        String prefix = area + "/" + type + "/" + r.user.userId + "/" + objectId + "/";
        // The secret id, key and token are random hex made here; a real backend gets temporary
        // keys from the storage provider's token service, since only those are accepted by the
        // storage.
        Store.Credential c = new Store.Credential(r.user.userId, "AKIDstub" + store.randomHex(12), store.randomHex(24), prefix, expires);
        store.credentials.put(c.secretId, c);
        return obj("tmpSecretId", c.secretId, "tmpSecretKey", store.randomHex(16), "sessionToken", c.sessionToken,
                "startTime", start, "expiredTime", expires, "bucketName", Store.text(cos, "bucketName"),
                "region", Store.text(cos, "region"), "uploadPrefix", prefix);
    }

    private Object submitOpenNum(Req r) {
        int n = r.needInt("openNum", "开口次数");
        if (n < 0 || n > 10000) throw new ApiError(ApiError.BAD_REQUEST, "开口次数不正确");
        r.user.openNum += n;
        return obj("openNum", r.user.openNum);
    }

    private Object saveCollection(Req r) {
        String type = r.need("type", "收藏类型");
        int optType = r.needInt("optType", "收藏操作");
        int objId = r.needInt("objId", "收藏对象");
        if (store.collectable(type, objId) == null) throw new ApiError(ApiError.NOT_FOUND, "收藏的内容不存在");
        LinkedHashSet<Integer> set = r.user.collections.computeIfAbsent(type, k -> new LinkedHashSet<>());
        if (optType == 1) {
            set.remove(objId);
            set.add(objId);
        } else if (optType == 0) {
            set.remove(objId);
        } else {
            throw new ApiError(ApiError.BAD_REQUEST, "收藏操作不正确");
        }
        return null;
    }

    // ---- shared pieces -------------------------------------------------------------------

    Map<String, Object> userInfo(Store.Account a, String token) {
        boolean paid = a.isPaid();
        boolean newUser = System.currentTimeMillis() - a.createdAt < 7L * 24 * 3600 * 1000;
        List<Object> levels = new ArrayList<>();
        Set<Integer> studied = studiedUnits(a);
        for (JsonObject level : store.levels()) {
            int levelId = level.get("id").getAsInt();
            List<JsonElement> units = new ArrayList<>();
            level.getAsJsonArray("units").forEach(units::add);
            int maxUnit = 0;
            int done = 0;
            for (JsonElement u : units) {
                int id = u.getAsJsonObject().get("id").getAsInt();
                if (studied.contains(id)) {
                    maxUnit = id;
                    done++;
                }
            }
            if (maxUnit == 0 && !a.paidLevels.contains(levelId)) continue;
            levels.add(obj("maxUnitId", maxUnit == 0 ? units.get(0).getAsJsonObject().get("id").getAsInt() : maxUnit,
                    "levelId", levelId, "isFinish", done == units.size() ? 1 : 0,
                    "zipUrl", Store.text(level, "zipUrl"), "unitNumber", units.size()));
        }
        return obj("starkidId", String.valueOf(a.userId), "token", token, "userId", a.userId,
                "babyName", a.babyName, "babyImg", a.babyImg, "babyBirthday", a.babyBirthday, "babySex", a.babySex,
                "junior", a.junior, "wxOpenid", a.wxOpenid, "qqOpenid", a.qqOpenid, "userType", paid ? 1 : 0,
                "babyId", a.userId, "hasBabyInfo", a.babyName.isEmpty() ? 0 : 1, "currentLevel", currentLevel(a),
                "hasPassword", a.hasPassword() ? 1 : 0,
                "isAdvertising", paid ? 1 : 0, "isAdvertisingNatural", paid ? 1 : 0,
                "isNewAdvertising", newUser ? 1 : 0, "isNewAdvertisingNatural", newUser ? 1 : 0,
                "partnerQualification", paid ? 1 : 0, "mobile", a.mobile, "duiaOpenid", a.duiaOpenid,
                "maxUnitAndLevelDto", levels,
                "cancellationDto", obj("starNum", a.starNum, "totalmount", a.totalAmount, "starcoin", a.starCoin,
                        "preAmount", a.preAmount, "withdrawAmount", a.withdrawAmount),
                "voiceEvaluationInterface", 0);
    }

    /** Highest paid level, else the level last studied, else 1. */
    private int currentLevel(Store.Account a) {
        if (a.isPaid()) return Collections.max(a.paidLevels);
        for (int i = a.studies.size() - 1; i >= 0; i--) {
            int level = store.levelOfUnit(a.studies.get(i).unitId);
            if (level > 0) return level;
        }
        return 1;
    }

    /** Catalogue units with study time of the kinds that report a unit id (cartoon, song, parent class). */
    private Set<Integer> studiedUnits(Store.Account a) {
        Set<Integer> units = new TreeSet<>();
        for (Store.Study s : a.studies) {
            if ((s.type == 0 || s.type == 1 || s.type == 5) && store.unit(s.unitId) != null) units.add(s.unitId);
        }
        return units;
    }

    Map<String, Object> message(Store.Message m) {
        String url = m.url.isEmpty() || m.url.contains("://") ? m.url : webUrl(m.url);
        return obj("id", m.id, "type", m.type, "title", m.title, "content", m.content, "img", m.img,
                "url", url, "sendTime", Store.time(m.sendTime), "isRead", m.read ? 1 : 0);
    }

    private String thirdPartySession(String type, String code, Req r) {
        String openid = Store.deriveOpenid(type, code);
        Store.Account a = store.byOpenid(type, openid);
        if (a == null) {
            a = store.createAccount(null);
            Store.setOpenid(a, type, openid);
        }
        return store.login(a, device(r)).token;
    }

    /** A Duia login's value: the Duia user the Duia login SDK signed in, as JSON; without one nobody signed in. */
    private static String duiaUser(String value) {
        JsonElement user;
        try {
            user = JsonParser.parseString(value);
        } catch (RuntimeException e) {
            user = null;
        }
        if (user == null || !user.isJsonObject() || user.getAsJsonObject().size() == 0) {
            throw new ApiError(ApiError.REFUSED, "对啊账号未登录");
        }
        return value;
    }

    private static String thirdPartyType(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "wx":
            case "weixin":
            case "wechat":
                return "wx";
            case "duia":
                return "duia";
            case "qq":
                return "qq";
            default:
                throw new ApiError(ApiError.BAD_REQUEST, "不支持的第三方类型: " + type);
        }
    }

    /** The mobile field, decrypted when the app RSA-encrypted it, and checked against mobileReg. */
    private String mobile(Req r) {
        String m = store.reveal(r.need("mobile", "手机号"), "手机号");
        if (!store.mobilePattern.matcher(m).matches()) throw new ApiError(ApiError.BAD_REQUEST, "手机号格式不正确");
        return m;
    }

    /** A password field; an encrypted one carries the 13-digit send time after the password, which is dropped. */
    private String password(String raw) {
        boolean encrypted = store.isEncrypted(raw);
        String p = store.reveal(raw, "密码");
        if (encrypted && p.length() > 13 && p.substring(p.length() - 13).chars().allMatch(Character::isDigit)) {
            p = p.substring(0, p.length() - 13);
        }
        return p;
    }

    private static String device(Req r) {
        String name = URLDecoder.decode(r.header("deviceName"), StandardCharsets.UTF_8).trim();
        String model = URLDecoder.decode(r.header("deviceModel"), StandardCharsets.UTF_8).trim();
        String d = (name + " " + model).trim();
        return d.isEmpty() ? "未知设备" : d;
    }

    private boolean knownFile(Store.Account a, String path) {
        for (Store.Upload u : a.uploads) {
            if (u.relativePath.equals(path)) return true;
        }
        return !path.startsWith("upload/") && Store.resource("files/" + path) != null;
    }

    private String personal(String text, Store.Account a) {
        String name = a == null || a.babyName.isEmpty() ? "宝贝" : a.babyName;
        return text.replace("{babyName}", name);
    }

    private String cancellationText(String key) {
        return Store.text(store.config.getAsJsonObject("cancellation"), key);
    }

    private Page page(List<?> all, Req r) {
        int pageNo = Math.max(1, r.intOr("pageNo", 1));
        int pageSize = Math.min(100, Math.max(1, r.intOr("pageSize", 10)));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        return new Page(new ArrayList<>(all.subList(from, to)), all.size(), (all.size() + pageSize - 1) / pageSize);
    }

    private static String extension(String fileName, String contentType) {
        String ext = "";
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        if (ext.matches("[a-z0-9]{1,5}")) return ext;
        String t = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (t.contains("png")) return "png";
        if (t.contains("jpeg") || t.contains("jpg")) return "jpg";
        return "bin";
    }

    String fileUrl(String relative) {
        return server.baseUrl() + "files/" + relative;
    }

    String webUrl(String relative) {
        return server.baseUrl() + "web/" + relative;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
