// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. CourseApi answers the main course's Retrofit interfaces (module_maincourse): units,
// the unit menu, cartoons, songs, parent class, games (practice, treasure, dubbing), pronunciation
// correction, picture books, word cards, the trial course, parent-child games, puppet shows and
// payment orders. Every answer comes from course.json and what the account stored; a level is
// open only after the billing event StubServer.markLevelPaid, and orders always stay unpaid.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Api.obj;

final class CourseApi extends Part {

    /** UnitMainAdapter's unit states. */
    private static final int MESSAGE = 0, OPEN = 1, CARTOON_ONLY = 2, BUY = 3, NOT_YET = 4;

    CourseApi(Store store, StubServer server, Map<String, Api.Route> routes) {
        super(store, server, routes);
        // UnitApi, UnitModeSelectService (getUserInfo is Api's)
        open("/api/starkid_v2/level/getUnits", this::getUnits);
        user("/api/starkid/level/baseInfo", this::baseInfo);
        user("/api/starkid_v2/level/punchShare", this::punchShare);
        // WatchCartoonsService (saveCollection is Api's)
        user("/api/starkid_v2/level/getAnimation", this::animation);
        user("/api/starkid/level/getAnimation", this::animation);
        user("/api/starkid/level/saveUserUnitAnimation", this::saveUserUnitAnimation);
        // ListenSongApi (uploadVoice is FreeZoneApi's)
        user("/api/starkid/level/getChildrenSong", this::childrenSong);
        user("/api/starkid/level/saveUnitSong", this::saveUnitSong);
        user("/api/starkid/level/submitUnitSong", this::submitUnitSong);
        // ParentClassApi
        user("/api/starkid/level/parentClass", this::parentClass);
        // PlayApi
        user("/api/starkid/unitPlay/v2/getUnitPlay", this::unitPlay);
        user("/api/starkid/level/play/answer", this::practiceAnswer);
        user("/api/starkid/unitPlay/v2/getUnitTreasureChest", this::treasureChest);
        user("/api/starkid/unitPlay/v2/saveUnitTreasureChest", this::saveTreasureChest);
        user("/api/starkid/unitPlay/v2/getPlayOpenTreasureChest", r -> puzzle(r.user, r.needInt("level", "级别")));
        user("/api/starkid/unitPlay/v2/getUnitPlayOpenTreasureChest", this::puzzleState);
        user("/api/starkid/unitPlay/v2/getUnitPlayDubbing", this::dubbingList);
        user("/api/starkid/unitPlay/v2/getDubbingInfo", this::dubbingInfo);
        user("/api/starkid/unitPlay/v2/getCOSCredentials",
                r -> cosCredentials(r, "dubbing/" + dubbingUnit(r, r.needInt("unitPlayDubbingId", "配音")) + "/"));
        user("/api/starkid/unitPlay/v2/saveRecordVideo", this::saveRecordVideo);
        // CorrectSoundDetailService; reports and resource URLs: CorrectSoundReportService
        user("/api/starkid/correctionClass/getCorrectionClass", this::correctionClass);
        user("/api/starkid/correctionClass/getCOSCredentials",
                r -> cosCredentials(r, "correction/" + unitFor(r, r.needInt("correctionClassId", "纠音课")).get("id") + "/"));
        user("/api/starkid/correctionClass/saveCorrectionClass", this::saveCorrectionClass);
        user("/api/starkid/correctionClass/getCorrectionReports", this::correctionReports);
        user("/api/starkid/correctionClass/getResourceUrl", this::resourceUrl);
        // PictureBookApi, WordCardApi
        open("/api/starkid/levelCartoonbooks/getCartoonbooksByLevel", this::bookList);
        user("/api/starkid/levelCartoonbooks/getCartoonbooksInfo", r -> bookDetail(r, true));
        open("/api/starkid/common/getLevelLiveAddress", r -> bookDetail(r, false));
        open("/api/starkid/common/getBuyClassConfig", r -> buyConfig());
        open("/api/starkid/wordCard/findWordCardListBylevel", this::wordCards);
        open("/api/starkid/common/getWordLiveAddress", this::wordCard);
        // ExperienceApi
        user("/api/starkid/level/getUserSell", this::userSell);
        user("/api/starkid/experienceClass/getAllUnitV2", this::experienceUnits);
        user("/api/starkid/experienceClass/submitExperienceClassTime", this::submitExperienceTime);
        user("/api/starkid/experienceClass/eClassPunchShare", this::experiencePunch);
        // FamilyGameService; FamilyGameVideoService is missing from the tree, paths chosen here
        open("/parentChildGame/getParentChildGameList", this::familyGames);
        user("/parentChildGame/getVideo", this::familyGameVideo);
        user("/parentChildGame/saveVideoProgress", this::saveFamilyGameProgress);
        // HandPuppetsApi; the episode list (HandPuppetsShowMovieModel) and EnjoyHandPuppetsShowService
        // are missing from the tree, paths chosen here
        open("/handPuppets/getHandPuppetsSeries", this::puppetSeries);
        user("/handPuppets/getHandPuppetsVideoList", this::puppetEpisodes);
        user("/handPuppets/getVideo", this::puppetVideo);
        user("/handPuppets/saveVideoProgress", this::savePuppetProgress);
        // PurchaseApi: orders are made, never paid (billing is StubServer.markLevelPaid)
        user("/api/starkid/order/weixinPay", r -> courseOrder(r, "wechat"));
        user("/api/starkid/order/zhifubaoPay", r -> courseOrder(r, "alipay"));
        user("/api/starkid/order/weixinPaySuccess", this::confirmCourseOrder);
        user("/api/starkid/order/zhifubaoPaySuccess", this::confirmCourseOrder);
        user("/api/starkid/star/starAndWechatPay", r -> starOrder(r, "wechat"));
        user("/api/starkid/star/zhifubaoStarPay", r -> starOrder(r, "alipay"));
        user("/api/starkid/star/starOrderQuery", this::confirmStarOrder);
        user("/api/starkid/star/zhifubaoStarPaySuccess", this::confirmStarOrder);
    }

    // ---- units and their states ----------------------------------------------------------

    private JsonObject settings() {
        return store.course.getAsJsonObject("course");
    }

    private static List<JsonObject> units(JsonObject level) {
        return objects(level.getAsJsonArray("units"));
    }

    private static boolean paid(Store.Account a, int levelId) {
        return a != null && a.paidLevels.contains(levelId);
    }

    /** Days left of a bought level (validDays from the billing event), 0 when not bought. */
    private int daysLeft(Store.Account a, int levelId) {
        if (!paid(a, levelId)) return 0;
        long since = a.course.paidAt.getOrDefault(levelId, a.createdAt);
        return settings().get("validDays").getAsInt() - (int) ((System.currentTimeMillis() - since) / 86_400_000L);
    }

    /** A bought, unexpired level opens its units in order: a unit opens once the cartoon before it was watched. */
    private int status(Store.Account a, JsonObject level, int index) {
        int levelId = id(level);
        if (!paid(a, levelId)) return index == 0 ? CARTOON_ONLY : BUY;
        if (daysLeft(a, levelId) <= 0) return MESSAGE;
        return index == 0 || a.course.watched.contains(id(units(level).get(index - 1))) ? OPEN : NOT_YET;
    }

    private String statusMessage(int status, JsonObject level, int index) {
        switch (status) {
            case MESSAGE: return "课程已到期，请联系老师续费";
            case NOT_YET: return "先看完 Unit " + index + " 的动画，Unit " + (index + 1) + " 就开放啦";
            case BUY: return "购买 " + Store.text(level, "name") + " 后才能学习这个单元";
            default: return "";
        }
    }

    /** Trial units (experience.units) open day by day: a day opens once the previous day's cartoon was watched. */
    private boolean trialOpen(Store.Account a, int unitId) {
        List<Integer> trial = trialUnits();
        int day = trial.indexOf(unitId);
        return a != null && day >= 0 && (day == 0 || a.course.watched.contains(trial.get(day - 1)));
    }

    private List<Integer> trialUnits() {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : store.course.getAsJsonObject("experience").getAsJsonArray("units")) list.add(e.getAsInt());
        return list;
    }

    /** The unit UNIT_ID, refused unless the account may study it (an open unit, or an open trial day). */
    private JsonObject unitFor(Req r, int unitId) {
        return unitFor(r, unitId, false);
    }

    private JsonObject unitFor(Req r, int unitId, boolean cartoon) {
        JsonObject unit = store.unit(unitId);
        if (unit == null) throw new ApiError(ApiError.NOT_FOUND, "单元不存在");
        if (r.intOr("isExperienceClass", 1) == 1 && trialOpen(r.user, unitId)) return unit; // calls that say 0 are not trial calls
        JsonObject level = store.level(store.levelOfUnit(unitId));
        int index = units(level).indexOf(unit);
        int status = status(r.user, level, index);
        if (status == OPEN || cartoon && status == CARTOON_ONLY) return unit;
        throw new ApiError(ApiError.REFUSED, statusMessage(status == CARTOON_ONLY ? BUY : status, level, index));
    }

    private static int serial(JsonObject unit) {
        return unit.get("serial").getAsInt();
    }

    private Object getUnits(Req r) {
        JsonObject level = store.level(r.needInt("levelId", "级别"));
        if (level == null) throw new ApiError(ApiError.NOT_FOUND, "级别不存在");
        List<Object> list = new ArrayList<>();
        List<JsonObject> units = units(level);
        for (int i = 0; i < units.size(); i++) {
            JsonObject u = units.get(i);
            int status = status(r.user, level, i);
            list.add(obj("id", id(u), "unitSerialNumber", serial(u), "title", Store.text(u, "name"), "img", Store.text(u, "img"),
                    "status", status, "message", statusMessage(status, level, i), "isShowYellow", status == OPEN || status == CARTOON_ONLY,
                    "getPuzzle", state(r).puzzlePieces.contains(id(u))));
        }
        int[] learning = learning(r.user);
        return obj("levelLastDays", daysLeft(r.user, id(level)), "leaningLevel", learning[0], "leaningUnit", learning[1], "units", list);
    }

    /** {level, unit serial} being learned: the first unwatched open unit of the level last studied, else of the lowest bought level. */
    private int[] learning(Store.Account a) {
        if (a == null) return new int[] {0, 0};
        int levelId = 0;
        for (int i = a.studies.size() - 1; i >= 0 && levelId == 0; i--) levelId = store.levelOfUnit(a.studies.get(i).unitId);
        if (levelId == 0 && a.isPaid()) levelId = a.paidLevels.iterator().next();
        JsonObject level = store.level(levelId);
        if (level == null) return new int[] {0, 0};
        List<JsonObject> units = units(level);
        for (int i = 0; i < units.size(); i++) {
            int s = status(a, level, i);
            if ((s == OPEN || s == CARTOON_ONLY) && !a.course.watched.contains(id(units.get(i)))) return new int[] {levelId, serial(units.get(i))};
        }
        return new int[] {levelId, serial(units.get(units.size() - 1))};
    }

    /** Modules done in order: 1 cartoon, 2 song, 3 games, 4 pronunciation correction. */
    private static int nextModule(CourseState s, int unitId) {
        if (!s.watched.contains(unitId)) return 1;
        if (!s.sung.contains(unitId)) return 2;
        return s.practiceStars.containsKey(unitId) ? 4 : 3;
    }

    private Object baseInfo(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int unitId = id(unit);
        CourseState s = r.user.course;
        int submitted = s.corrections.getOrDefault(unitId, List.of()).size();
        int max = settings().get("correctionSubmitMax").getAsInt();
        boolean studied = false;
        for (Store.Study st : r.user.studies) studied |= st.unitId == unitId;
        return obj("unitName", Store.text(unit, "name"), "animationIcon", Store.text(unit.getAsJsonObject("animation"), "img"),
                "songIcon", Store.text(unit.getAsJsonObject("listenSong"), "img"), "totalBamboo", 3,
                "winBamboo", s.practiceStars.getOrDefault(unitId, 0), "isCorrectionClass", 1,
                "correctionClassMessage", submitted >= max ? "本单元的纠音课已提交" + max + "次，请查看纠音报告" : "",
                "nextModule", nextModule(s, unitId), "isDisplayStudyReport", studied ? 1 : 0);
    }

    /** Clock-in card: minutes on this unit and in all, speaking turns, words learned, and the share of learners studied less. */
    private Object punchShare(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int unitSeconds = 0;
        int all = total(r.user);
        for (Store.Study s : r.user.studies) if (s.unitId == id(unit)) unitSeconds += s.seconds;
        int less = 0;
        for (Store.Account other : store.accounts.values()) if (other != r.user && total(other) < all) less++;
        int others = store.accounts.size() - 1;
        int words = 0;
        for (int id : r.user.course.watched) if (store.unit(id) != null) words += store.unit(id).getAsJsonArray("words").size();
        return obj("unitStudyTime", unitSeconds / 60, "allStudyTime", all / 60, "openNum", r.user.openNum,
                "beatNum", others == 0 ? 100 : less * 100 / others, "vocabulary", words, "unitImage", Store.text(unit, "img"),
                "sellImage", Store.text(store.course.getAsJsonObject("experience"), "sellImage"));
    }

    private static int total(Store.Account a) {
        int sum = 0;
        for (Store.Study s : a.studies) sum += s.seconds;
        return sum;
    }

    // ---- cartoon, song, parent class -----------------------------------------------------

    private Object animation(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"), true);
        JsonObject a = unit.getAsJsonObject("animation");
        return obj("id", id(a), "unitId", id(unit), "name", Store.text(a, "name"), "img", Store.text(a, "img"),
                "videoUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl(Store.text(a, "videoUrl"))), "videoBakUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl(Store.text(a, "videoBakUrl"))),
                "isCollect", collected(r, "animation", id(a)), "playTime", r.user.progress.getOrDefault("animation:" + id(a), 0),
                "englishLyric", "lrc/cartoon_" + id(unit) + ".lrc");
    }


    private Object saveUserUnitAnimation(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"), true);
        if (r.needInt("unitAnimationId", "动画") != id(unit.getAsJsonObject("animation"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "动画不属于该单元");
        }
        r.user.course.watched.add(id(unit));
        return null;
    }

    private Object childrenSong(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        JsonObject s = unit.getAsJsonObject("listenSong");
        return obj("id", id(s), "name", Store.text(s, "name"), "img", Store.text(s, "img"), "videoUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl(Store.text(s, "videoUrl"))),
                "videoBakUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl(Store.text(s, "videoBakUrl"))), "isCollect", collected(r, "listenSong", id(s)),
                "voice", "media/unit_" + id(unit) + "_accompany.wav", "englishLyric", "lrc/song_" + id(unit) + ".lrc");
    }

    private JsonObject unitSong(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        if (r.needInt("unitChildrenSongId", "儿歌") != id(unit.getAsJsonObject("listenSong"))) {
            throw new ApiError(ApiError.BAD_REQUEST, "儿歌不属于该单元");
        }
        return unit;
    }

    /** A sing-along recording (uploaded before through uploadVoice) joins "my songs". */
    private Object saveUnitSong(Req r) {
        JsonObject unit = unitSong(r);
        JsonObject song = unit.getAsJsonObject("listenSong");
        int id = addSong(r, id(song), id(unit), Store.text(song, "name"), Store.text(song, "img"), "listenSong");
        return obj("type", "listenSong", "userUnitSongId", id);
    }

    private Object submitUnitSong(Req r) {
        r.user.course.sung.add(id(unitSong(r)));
        return null;
    }

    private Object parentClass(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        List<String> en = strings(unit.getAsJsonArray("sentences"));
        List<String> cn = strings(unit.getAsJsonArray("sentencesCn"));
        List<Object> words = new ArrayList<>();
        for (String w : strings(unit.getAsJsonArray("words"))) {
            JsonArray dict = store.course.getAsJsonObject("dictionary").getAsJsonArray(w);
            List<String> wordEn = new ArrayList<>();
            List<String> wordCn = new ArrayList<>();
            for (int i = 0; i < en.size(); i++) {
                if (en.get(i).toLowerCase(Locale.ROOT).contains(w)) {
                    wordEn.add(en.get(i));
                    wordCn.add(cn.get(i));
                }
            }
            if (wordEn.isEmpty()) {
                wordEn.addAll(en);
                wordCn.addAll(cn);
            }
            words.add(obj("word", w, "phoneticAlphabet", dict.get(0).getAsString(), "img", "media/word_" + w + ".png",
                    "pronunciationFile", com.evdanix.module_library.media.util.XorStringUtil.xorString("media/word_" + w + ".wav"), "countdown", "3",
                    "englishSentenceList", wordEn, "chineseSentenceList", wordCn,
                    "wordMeaningList", List.of(obj("chixing", dict.get(1).getAsString(), "chiyi", dict.get(2).getAsString()))));
        }
        return obj("id", id(unit), "name", "家长课堂 · " + Store.text(unit, "name"), "description", Store.text(unit, "parentTip"),
                "videoUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/unit_" + id(unit) + "_parent.mp4")), "videoBakUrl", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/unit_" + id(unit) + "_parent_bak.mp4")),
                "parentsClassroomWords", words);
    }

    // ---- games: practice, treasure chest, dubbing ----------------------------------------

    private JsonObject nextUnit(JsonObject unit) {
        List<JsonObject> units = units(store.level(store.levelOfUnit(id(unit))));
        int i = units.indexOf(unit);
        return i + 1 < units.size() ? units.get(i + 1) : null;
    }

    private Object unitPlay(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int id = id(unit);
        CourseState s = r.user.course;
        JsonObject next = nextUnit(unit);
        return obj("id", id, "unitId", id, "isFirst", s.practiceStars.containsKey(id) ? 0 : 1,
                "lastWinStar", s.practiceStars.getOrDefault(id, 0), "starNumber", r.user.bamboos,
                "nextUnitId", next == null ? 0 : id(next), "zipUrl", "zip/play_" + id + ".zip",
                "nextZipUrl", next == null ? "" : "zip/play_" + id(next) + ".zip");
    }

    /** Stars for CORRECT right answers: the best winBamboo of the rules whose minimum is reached. */
    private int stars(int correct) {
        int stars = 0;
        for (JsonElement e : settings().getAsJsonArray("practiceRules")) {
            if (correct >= e.getAsJsonArray().get(0).getAsInt()) stars = Math.max(stars, e.getAsJsonArray().get(2).getAsInt());
        }
        return stars;
    }

    /** The server counts the stars from the wrong answers (the app's winBaboo is not trusted beyond them). */
    private Object practiceAnswer(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitPlayId", "练习"));
        int id = id(unit);
        int questions = unit.getAsJsonArray("words").size();
        int wrong = r.needInt("wrong", "答错次数");
        if (wrong < 0) throw new ApiError(ApiError.BAD_REQUEST, "答错次数不正确");
        int right = Math.max(0, questions - wrong);
        int stars = Math.min(stars(right), Math.max(0, r.intOr("winBaboo", 3)));
        CourseState s = r.user.course;
        int before = s.practiceStars.getOrDefault(id, -1);
        if (stars > before) {
            r.user.bamboos += stars - Math.max(0, before);
            s.practiceStars.put(id, stars);
        }
        r.user.wrongs.removeIf(w -> w.get("unitId").equals(id));
        if (wrong > 0) {
            r.user.wrongs.add(0, obj("unitId", id, "level", store.levelOfUnit(id), "unitNum", serial(unit), "rightNum", right, "wrongNum", wrong));
        }
        return obj("bamboo", r.user.bamboos, "isFirst", stars > before ? 1 : 0, "showBamboo", s.practiceStars.get(id));
    }

    private int chestStars() {
        return settings().get("treasureStarsPerUnit").getAsInt();
    }

    private Object treasureChest(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int id = id(unit);
        List<Object> configs = new ArrayList<>();
        int[][] bands = {{0, 59, 1}, {60, 84, 2}, {85, 100, 3}};
        for (int[] b : bands) {
            configs.add(obj("minScore", b[0], "maxScore", b[1], "starNum", b[2], "voice", "media/treasure_voice_" + b[2] + ".wav"));
        }
        return obj("id", id, "unitId", id, "zipUrl", "zip/treasure_" + id + ".zip",
                "playNum", units(store.level(store.levelOfUnit(id))).size(),
                "allStarNum", String.valueOf(chestStars()), "nowStarNum", String.valueOf(r.user.course.treasureStars.getOrDefault(id, 0)),
                "speechTimes", 0, "thisTimeScore", 0, "treasureConfigs", configs);
    }

    /** Stars won are capped at what the chest still holds; opening the chest wins the unit's puzzle piece. */
    private Object saveTreasureChest(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int id = id(unit);
        int stars = r.needInt("starNum", "星星数");
        if (stars < 0) throw new ApiError(ApiError.BAD_REQUEST, "星星数不正确");
        CourseState s = r.user.course;
        int now = s.treasureStars.getOrDefault(id, 0);
        s.treasureStars.put(id, now + Math.min(stars, chestStars() - now));
        r.user.starNum += Math.min(stars, chestStars() - now);
        s.puzzlePieces.add(id);
        return puzzle(r.user, store.levelOfUnit(id));
    }

    /** The level's puzzle picture as far as its pieces were won (no image before the first piece). */
    private Object puzzle(Store.Account a, int levelId) {
        JsonObject level = store.level(levelId);
        if (level == null) throw new ApiError(ApiError.NOT_FOUND, "级别不存在");
        int pieces = 0;
        for (JsonObject u : units(level)) if (a.course.puzzlePieces.contains(id(u))) pieces++;
        String image = pieces == 0 ? null : "media/puzzle_level" + levelId + "_" + pieces + ".png";
        String name = a.babyName.isEmpty() ? "宝贝" : a.babyName;
        return obj("image", image, "imgUrl", image == null ? null : fileUrl(image),
                "title", name + "在星星英语拼出了第" + pieces + "块拼图",
                "content", Store.text(level, "name") + " 拼图 " + pieces + "/" + units(level).size());
    }

    private Object puzzleState(Req r) {
        int unitId = r.needInt("unitId", "单元");
        if (store.unit(unitId) == null) throw new ApiError(ApiError.NOT_FOUND, "单元不存在");
        return obj("isPuzzle", r.user.course.puzzlePieces.contains(unitId) ? 1 : 0);
    }

    /** One dubbing clip per unit: id UNIT*10+3, its lines are the unit's sentences. */
    private int dubbingUnit(Req r, int dubId) {
        if (dubId % 10 != 3) throw new ApiError(ApiError.NOT_FOUND, "配音不存在");
        return id(unitFor(r, dubId / 10));
    }

    private Object dubbingList(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int dubId = id(unit) * 10 + 3;
        Object[] rec = r.user.course.dubs.get(dubId);
        return List.of(obj("id", String.valueOf(dubId), "title", Store.text(unit, "name") + " 配音", "videoCover", Store.text(unit, "img"),
                "recordVideo", rec == null ? "" : rec[1], "userVideoId", rec == null ? 0 : rec[0]));
    }

    private Object dubbingInfo(Req r) {
        int dubId = r.needInt("unitPlayDubbingId", "配音");
        JsonObject unit = store.unit(dubbingUnit(r, dubId));
        List<Object> clips = new ArrayList<>();
        List<String> lines = strings(unit.getAsJsonArray("sentences"));
        for (int i = 0; i < lines.size(); i++) {
            int start = 2 + i * 4; // a line every 4 s from the 2nd; the clip's videos last dubSeconds
            clips.add(obj("countdown", 3000, "suspensionTime", String.format("%02d:%02d:000", start / 60, start % 60), "word", lines.get(i), "showTime", 3000));
        }
        String silent = fileUrl("media/dub_" + dubId + "_silent.mp4");
        String original = fileUrl("media/dub_" + dubId + ".mp4");
        // The app reads the silent download and both player URLs through its own XorCipher.
        return obj("id", dubId, "title", Store.text(unit, "name") + " 配音", "videoCover", Store.text(unit, "img"),
                "noOriginalVideoCc", com.evdanix.module_library.utils.XorCipher.xorCrypt(silent), "noOriginalVideoWangyi", silent, "originalVideoCc", com.evdanix.module_library.utils.XorCipher.xorCrypt(original), "originalVideoWangyi", com.evdanix.module_library.utils.XorCipher.xorCrypt(original),
                "videoClips", clips);
    }

    /** How long dubbing clip DUB_ID's videos last: 2 s, then 4 s for each line (null: no such clip). */
    static Integer dubSeconds(Store store, int dubId) {
        JsonObject unit = store.unit(dubId / 10);
        return dubId % 10 != 3 || unit == null ? null : 2 + 4 * unit.getAsJsonArray("sentences").size();
    }

    /** The dub must have been uploaded under a COS prefix issued to this account for this clip. */
    private Object saveRecordVideo(Req r) {
        int dubId = r.needInt("unitPlayDubbingId", "配音");
        String prefix = "dubbing/" + dubbingUnit(r, dubId) + "/" + r.user.userId + "/";
        String video = r.need("recordVideo", "配音录像");
        boolean issued = false;
        for (Store.Credential c : store.credentials.values()) issued |= c.userId == r.user.userId && c.uploadPrefix.equals(prefix);
        if (!issued || !video.contains(prefix) || !java.nio.file.Files.isRegularFile(store.uploadDir.resolve(video))) throw new ApiError(ApiError.REFUSED, "配音录像还没有上传");
        Object[] rec = r.user.course.dubs.computeIfAbsent(dubId, k -> new Object[] {r.user.course.dubs.size() + 1, ""});
        rec[1] = video;
        return obj("userVideoId", rec[0]);
    }

    /** The zip's play.json: practice questions from the unit's words, or treasure questions from its sentences. */
    static JsonObject playJson(Store store, int unitId, boolean treasure, Map<String, byte[]> files) {
        JsonObject unit = store.unit(unitId);
        if (unit == null) return null;
        List<String> words = strings(unit.getAsJsonArray("words"));
        List<String> sentences = strings(unit.getAsJsonArray("sentences"));
        List<Object> questions = new ArrayList<>();
        List<String> items = treasure ? sentences : words;
        for (int i = 0; i < items.size(); i++) {
            String w = words.get(i % words.size());
            String other = words.get((i + 1) % words.size());
            String right = Media.put(files, "pic_" + w + ".png");
            String wrong = Media.put(files, "pic_" + other + ".png");
            String say = treasure ? sentences.get(i) : w;
            for (JsonElement s : unit.getAsJsonArray("sentences")) {
                if (!treasure && s.getAsString().toLowerCase(Locale.ROOT).contains(w)) say = s.getAsString();
            }
            questions.add(obj("correntChoice", i % 2, "wordFile", Media.put(files, "say_" + i + ".wav"), "word", items.get(i),
                    "choiceA", i % 2 == 0 ? right : wrong, "choiceB", i % 2 == 0 ? wrong : right, "appraisalSentence", say,
                    "recordAudioFile", Media.put(files, "record_" + i + ".wav")));
        }
        List<Object> rules = new ArrayList<>();
        for (JsonElement e : store.course.getAsJsonObject("course").getAsJsonArray("practiceRules")) {
            JsonArray a = e.getAsJsonArray();
            rules.add(obj("minCorrent", a.get(0).getAsInt(), "maxCorrent", a.get(1).getAsInt(), "winBamboo", a.get(2).getAsInt()));
        }
        Map<String, Object> play = obj("unitId", unitId, "level", store.levelOfUnit(unitId), "speakCountdown", 8,
                "waitingChoose", Media.put(files, "waiting.png"), "readingAnimation", Media.put(files, "reading.png"),
                "wrongChoose", Media.put(files, "wrong_1.png") + "," + Media.put(files, "wrong_2.png"),
                "rightChoose", Media.put(files, "right_1.png") + "," + Media.put(files, "right_2.png"),
                "openingAnimation", Media.put(files, "opening.png"), "beginAudioFile", Media.put(files, "begin.wav"),
                "obtainStar", Media.put(files, "star.wav"), "recordObjOne", Media.put(files, "great.wav"),
                "recordObjTwo", Media.put(files, "right.wav"),
                "rightChooseAudio", Media.put(files, "right_1.wav") + "," + Media.put(files, "right_2.wav"),
                "wrongChooseAudio", Media.put(files, "wrong_1.wav") + "," + Media.put(files, "wrong_2.wav"),
                "question", questions, "rules", rules);
        return new Gson().toJsonTree(play).getAsJsonObject();
    }

    // ---- pronunciation correction --------------------------------------------------------

    private int correctionMax() {
        return settings().get("correctionSubmitMax").getAsInt();
    }

    private Object correctionClass(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        int id = id(unit);
        int submitted = r.user.course.corrections.getOrDefault(id, List.of()).size();
        if (submitted >= correctionMax()) throw new ApiError(ApiError.REFUSED, "本单元的纠音课已提交" + submitted + "次");
        List<Object> groups = new ArrayList<>();
        List<String> lines = strings(unit.getAsJsonArray("sentences"));
        for (int i = 0; i < lines.size(); i++) {
            // The app reads the two video fields through its own XorStringUtil, so they go out in that form.
            String video = com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/cs_" + id + "_" + (i + 1) + ".mp4"));
            groups.add(obj("groupNum", i + 1, "word", lines.get(i), "image", "media/cs_" + id + "_" + (i + 1) + ".png",
                    "audio", "media/cs_" + id + "_" + (i + 1) + ".wav", "tencentUrl", video, "wangyiUrl", video));
        }
        return obj("id", id, "unitId", id, "submitNum", submitted, "correctionClassGroupDtos", groups);
    }

    /** The JSON body of a submitted class: every group must be one of the unit's sentences, with a recording. */
    private Object saveCorrectionClass(Req r) {
        if (r.json == null || !r.json.isJsonObject()) throw new ApiError(ApiError.BAD_REQUEST, "请提交纠音数据");
        JsonObject body = r.json.getAsJsonObject();
        JsonObject unit = unitFor(r, r.needInt("correctionClassId", "纠音课"));
        int id = id(unit);
        if (r.intOr("unitId", id) != id) throw new ApiError(ApiError.BAD_REQUEST, "单元与纠音课不一致");
        List<JsonObject> done = r.user.course.corrections.computeIfAbsent(id, k -> new ArrayList<>());
        if (done.size() >= correctionMax()) throw new ApiError(ApiError.REFUSED, "本单元的纠音课已提交" + done.size() + "次");
        JsonArray groups = body.getAsJsonArray("correctionClassGroups");
        int lines = unit.getAsJsonArray("sentences").size();
        if (groups == null || groups.size() == 0) throw new ApiError(ApiError.BAD_REQUEST, "还没有录制任何句子");
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            int n = g.has("groupNum") ? g.get("groupNum").getAsInt() : 0;
            if (n < 1 || n > lines) throw new ApiError(ApiError.BAD_REQUEST, "题目序号不正确: " + n);
            if (Store.text(g, "babySound").isEmpty() && Store.text(g, "babyVideo").isEmpty()) {
                throw new ApiError(ApiError.BAD_REQUEST, "第" + n + "题没有录音或视频");
            }
        }
        done.add(body.deepCopy());
        return null;
    }

    /** One report per submission, reviewed at once: a star for each third of the sentences recorded with both sound and video. */
    private Object correctionReports(Req r) {
        JsonObject unit = unitFor(r, r.needInt("unitId", "单元"));
        List<String> lines = strings(unit.getAsJsonArray("sentences"));
        List<Object> reports = new ArrayList<>();
        for (JsonObject sub : r.user.course.corrections.getOrDefault(id(unit), List.of())) {
            List<Object> topics = new ArrayList<>();
            int both = 0;
            for (JsonElement e : sub.getAsJsonArray("correctionClassGroups")) {
                JsonObject g = e.getAsJsonObject();
                int n = g.get("groupNum").getAsInt();
                String sound = Store.text(g, "babySound");
                String video = Store.text(g, "babyVideo");
                if (!sound.isEmpty() && !video.isEmpty()) both++;
                String review = sound.isEmpty() ? "请补录这句话的声音，老师才能听清发音。"
                        : video.isEmpty() ? "声音很清楚！下次也录一段视频，老师可以看看口型。" : "声音和口型都很棒，继续保持！";
                topics.add(obj("word", lines.get(n - 1), "teacherSound", "media/cs_" + id(unit) + "_" + n + ".wav",
                        "teacherVideo", "media/cs_" + id(unit) + "_" + n + ".mp4", "babySound", sound, "babyVideo", video, "teacherReview", review));
            }
            reports.add(obj("id", reports.size() + 1, "levelNum", store.levelOfUnit(id(unit)), "unitNum", serial(unit),
                    "title", Store.text(unit, "name"), "starNum", Math.min(3, both * 3 / lines.size()), "isCorrect", 1, "topic", topics));
        }
        return reports;
    }

    /** A playable address for a report's file: a data-set or generated file, one of the account's uploads, or an object it stored on COS. */
    private Object resourceUrl(Req r) {
        String path = r.need("relativePath", "资源路径");
        boolean mine = false;
        for (Store.Upload u : r.user.uploads) mine |= u.relativePath.equals(path);
        if (mine || !path.startsWith("upload/") && (Store.resource("files/" + path) != null || server.media(path) != null)) return fileUrl(path);
        boolean cos = false;
        for (Store.Credential c : store.credentials.values()) cos |= c.userId == r.user.userId && path.startsWith(c.uploadPrefix);
        if (cos && !path.contains("..") && java.nio.file.Files.isRegularFile(store.uploadDir.resolve(path))) return fileUrl("upload/" + path);
        throw new ApiError(ApiError.NOT_FOUND, "资源不存在");
    }

    // ---- picture books and word cards ----------------------------------------------------

    private boolean bookOpen(Store.Account a, JsonObject book) {
        return paid(a, book.get("levelId").getAsInt()) || book.get("free").getAsBoolean();
    }

    private Map<String, Object> book(Store.Account a, JsonObject b) {
        int id = id(b);
        return obj("levelCartoonbooksId", id, "levelId", b.get("levelId").getAsInt(), "title", Store.text(b, "title"),
                "coverPicUrl", "media/book_" + id + "_cover.png", "coverScanPicUrl", "media/book_" + id + "_scan.png",
                "coverVideoUrl", "media/book_" + id + ".mp4", "endConfig", Store.text(b, "endConfig"),
                "isBuy", bookOpen(a, b) ? 1 : 0, "isPayUser", a != null && a.isPaid() ? 1 : 0, "zipUrl", "zip/book_" + id + ".zip");
    }

    private Object bookList(Req r) {
        int levelId = r.needInt("levelId", "级别");
        if (store.level(levelId) == null) throw new ApiError(ApiError.NOT_FOUND, "级别不存在");
        List<Object> list = new ArrayList<>();
        for (JsonObject b : objects(store.course.getAsJsonArray("pictureBooks"))) {
            if (b.get("levelId").getAsInt() == levelId) list.add(book(r.user, b));
        }
        return page(list, r);
    }

    /** Reading (getCartoonbooksInfo) needs the bought level or a free book; the scan answer (getLevelLiveAddress) does not. */
    private Object bookDetail(Req r, boolean reading) {
        JsonObject b = byId(store.course.getAsJsonArray("pictureBooks"), r.needInt("id", "绘本"), "绘本");
        if (reading && !bookOpen(r.user, b)) throw new ApiError(ApiError.REFUSED, "购买课程后才能阅读这本绘本");
        return book(r.user, b);
    }

    static JsonObject bookJson(Store store, int bookId, Map<String, byte[]> files) {
        JsonObject book;
        try {
            book = byId(store.course.getAsJsonArray("pictureBooks"), bookId, "绘本");
        } catch (ApiError e) {
            return null;
        }
        List<Object> pages = new ArrayList<>();
        for (JsonElement u : book.getAsJsonArray("units")) {
            JsonObject unit = store.unit(u.getAsInt());
            List<String> cn = strings(unit.getAsJsonArray("sentencesCn"));
            List<String> en = strings(unit.getAsJsonArray("sentences"));
            for (int i = 0; i < en.size(); i++) {
                int p = pages.size() + 1;
                // The app keeps the last path segment and reads the file from the zip's baseFile folder.
                pages.add(obj("image", Media.put(files, "baseFile/page_" + p + ".png"), "video", Media.put(files, "baseFile/page_" + p + ".wav"),
                        "recordTime", 3, "english", en.get(i), "chinese", cn.get(i)));
            }
        }
        return new Gson().toJsonTree(obj("cartoonBookList", pages)).getAsJsonObject();
    }

    private Object buyConfig() {
        JsonObject c = settings().getAsJsonObject("buyConfig");
        return obj("advertisingCopywriter1", Store.text(c, "advertisingCopywriter1"),
                "advertisingCopywriter2", Store.text(c, "advertisingCopywriter2"), "qrCode", Store.text(c, "qrCode"));
    }

    /** Word cards of a level: two words a card, unit by unit; the level's first card is free, the rest need the bought level. */
    private List<Map<String, Object>> cards(Store.Account a, JsonObject level) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (JsonObject unit : units(level)) {
            List<String> words = strings(unit.getAsJsonArray("words"));
            for (int i = 0; i < words.size(); i += 2) {
                int cardId = id(unit) * 10 + i / 2 + 1;
                int isBuy = paid(a, id(level)) || cards.isEmpty() ? 1 : 0;
                List<Object> configs = new ArrayList<>();
                for (String w : words.subList(i, Math.min(i + 2, words.size()))) {
                    configs.add(obj("word", w, "wordMeaning", store.course.getAsJsonObject("dictionary").getAsJsonArray(w).get(2).getAsString(),
                            "image", "media/word_" + w + ".png", "wordVideo", "media/word_" + w + ".wav", "isBuy", isBuy, "levelId", id(level)));
                }
                cards.add(obj("levelWordCardId", cardId, "levelId", id(level), "coverImage", "media/card_" + cardId + ".png",
                        "isBuy", isBuy, "levelWordCardConfigDtos", configs));
            }
        }
        return cards;
    }

    private Object wordCards(Req r) {
        JsonObject level = store.level(r.needInt("levelId", "级别"));
        if (level == null) throw new ApiError(ApiError.NOT_FOUND, "级别不存在");
        return page(cards(r.user, level), r);
    }

    private Object wordCard(Req r) {
        int cardId = r.needInt("id", "单词卡");
        JsonObject level = store.level(store.levelOfUnit(cardId / 10));
        if (level != null) {
            for (Map<String, Object> c : cards(r.user, level)) if (c.get("levelWordCardId").equals(cardId)) return c.get("levelWordCardConfigDtos");
        }
        throw new ApiError(ApiError.NOT_FOUND, "单词卡不存在");
    }

    // ---- trial course --------------------------------------------------------------------

    private Object userSell(Req r) {
        List<JsonElement> teachers = new ArrayList<>();
        store.config.getAsJsonArray("teachers").forEach(teachers::add);
        return obj("sellName", Store.text(store.course.getAsJsonObject("experience"), "sellName"),
                "wechatId", teachers.get(r.user.userId % teachers.size()).getAsString());
    }

    private Object experienceUnits(Req r) {
        CourseState s = r.user.course;
        if (s.experienceStart == 0) s.experienceStart = System.currentTimeMillis();
        List<Object> days = new ArrayList<>();
        List<Integer> trial = trialUnits();
        for (int i = 0; i < trial.size(); i++) {
            JsonObject unit = store.unit(trial.get(i));
            boolean open = trialOpen(r.user, id(unit));
            days.add(obj("id", id(unit), "img", Store.text(unit, "img"), "isOpen", open ? 1 : 0, "isFree", r.user.isPaid() ? 0 : 1,
                    "message", open ? "" : "看完第" + i + "天的动画后开放", "songNum", 1,
                    "wordAndSentenceNum", unit.getAsJsonArray("words").size() + unit.getAsJsonArray("sentences").size(),
                    "unitSerialNumber", serial(unit), "levelSerialNumber", store.levelOfUnit(id(unit))));
        }
        boolean learned = s.watched.contains(trial.get(0));
        return obj("experienceClassDtos", days, "showDto", obj("isClock", learned ? 1 : 0,
                "isCounselingCourse", store.course.getAsJsonObject("experience").get("isCounselingCourse").getAsInt()));
    }

    private Object submitExperienceTime(Req r) {
        r.user.course.experienceSessions++;
        return obj("sessions", r.user.course.experienceSessions);
    }

    private Object experiencePunch(Req r) {
        int days = 0;
        int songs = 0;
        int words = 0;
        for (int id : trialUnits()) {
            if (!r.user.course.watched.contains(id)) continue;
            days++;
            songs += r.user.course.sung.contains(id) ? 1 : 0;
            words += store.unit(id).getAsJsonArray("words").size() + store.unit(id).getAsJsonArray("sentences").size();
        }
        return obj("learnedDay", days, "todayTotalSongNum", songs, "todayTotalWordSentenceNum", words,
                "todayOpenMouthNum", r.user.openNum, "sellImage", Store.text(store.course.getAsJsonObject("experience"), "sellImage"));
    }

    // ---- parent-child games and puppet shows ---------------------------------------------

    private Object familyGames(Req r) {
        int level = r.needInt("level", "级别");
        if (store.level(level) == null) throw new ApiError(ApiError.NOT_FOUND, "级别不存在");
        List<Object> list = new ArrayList<>();
        for (JsonObject g : objects(store.course.getAsJsonArray("familyGames"))) {
            if (g.get("level").getAsInt() == level) {
                list.add(obj("id", id(g), "title", Store.text(g, "title"), "image", "media/game_" + id(g) + ".png", "type", g.get("type").getAsInt()));
            }
        }
        return obj("isLock", paid(r.user, level) ? 0 : 1, "list", list);
    }

    private JsonObject familyGame(Req r) {
        JsonObject g = byId(store.course.getAsJsonArray("familyGames"), r.needInt("id", "亲子游戏"), "亲子游戏");
        if (!paid(r.user, g.get("level").getAsInt())) throw new ApiError(ApiError.REFUSED, "购买 Level " + g.get("level") + " 后才能观看");
        return g;
    }

    private Object familyGameVideo(Req r) {
        JsonObject g = familyGame(r);
        return obj("id", id(g), "title", Store.text(g, "title"), "url", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/game_" + id(g) + ".mp4")),
                "playTime", r.user.course.positions.getOrDefault("familyGame:" + id(g), 0));
    }

    private Object saveFamilyGameProgress(Req r) {
        JsonObject g = familyGame(r);
        int progress = r.needInt("progress", "播放进度");
        if (progress < 0) throw new ApiError(ApiError.BAD_REQUEST, "播放进度不正确");
        r.user.course.positions.put("familyGame:" + id(g), progress);
        return null;
    }

    /** A free series is open to everyone; the others to accounts that bought any level. */
    private boolean seriesOpen(Store.Account a, JsonObject series) {
        return series.get("free").getAsBoolean() || a != null && a.isPaid();
    }

    private Object puppetSeries(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject s : objects(store.course.getAsJsonArray("handPuppets"))) {
            list.add(obj("id", id(s), "title", Store.text(s, "title"), "image", "media/puppet_" + id(s) + ".png",
                    "videoNum", s.getAsJsonArray("episodes").size(), "isLock", seriesOpen(r.user, s) ? 0 : 1));
        }
        return list;
    }

    /** Episodes open one by one: the first, then each after the one before was answered. */
    private Object puppetEpisodes(Req r) {
        JsonObject s = byId(store.course.getAsJsonArray("handPuppets"), r.needInt("seriesId", "木偶剧"), "木偶剧");
        if (!seriesOpen(r.user, s)) throw new ApiError(ApiError.REFUSED, "购买课程后才能观看这部木偶剧");
        List<Object> list = new ArrayList<>();
        boolean open = true;
        for (JsonElement e : s.getAsJsonArray("episodes")) {
            int id = e.getAsJsonArray().get(0).getAsInt();
            list.add(obj("id", id, "title", e.getAsJsonArray().get(1).getAsString(), "image", "media/puppet_" + id + ".png",
                    "isLock", open ? 0 : 1, "isAnswer", r.user.course.puppetsAnswered.contains(id) ? 1 : 0));
            open = r.user.course.puppetsAnswered.contains(id);
        }
        return list;
    }

    /** The episode ID with its quiz words, refused while it is locked. */
    private JsonArray episode(Req r) {
        int id = r.needInt("id", "木偶剧视频");
        for (JsonObject s : objects(store.course.getAsJsonArray("handPuppets"))) {
            boolean open = seriesOpen(r.user, s);
            for (JsonElement e : s.getAsJsonArray("episodes")) {
                if (e.getAsJsonArray().get(0).getAsInt() == id) {
                    if (!open) throw new ApiError(ApiError.REFUSED, "请先看完上一集并答对问题");
                    return e.getAsJsonArray();
                }
                open = r.user.course.puppetsAnswered.contains(e.getAsJsonArray().get(0).getAsInt());
            }
        }
        throw new ApiError(ApiError.NOT_FOUND, "木偶剧视频不存在");
    }

    private Object puppetVideo(Req r) {
        JsonArray e = episode(r);
        int id = e.get(0).getAsInt();
        String right = e.get(2).getAsString();
        String wrong = e.get(3).getAsString();
        return obj("id", id, "url", com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/puppet_" + id + ".mp4")), "playTime", r.user.course.positions.getOrDefault("puppet:" + id, 0),
                "correctWordVoice", "media/word_" + right + ".wav", "correctWordImage", "media/word_" + right + ".png",
                "wrongWordImage", "media/word_" + wrong + ".png", "isAnswer", r.user.course.puppetsAnswered.contains(id) ? 1 : 0);
    }

    private Object savePuppetProgress(Req r) {
        int id = episode(r).get(0).getAsInt();
        int progress = r.needInt("progress", "播放进度");
        if (progress < 0) throw new ApiError(ApiError.BAD_REQUEST, "播放进度不正确");
        r.user.course.positions.put("puppet:" + id, progress);
        if (r.intOr("isAnswer", 0) == 1) r.user.course.puppetsAnswered.add(id);
        return null;
    }

    // ---- payment orders (billing stand-in: always unpaid) --------------------------------

    private Map<String, Object> order(Req r, String channel, String kind, int target, int price) {
        String id = kind + "_" + r.user.userId + "_" + (r.user.course.orders.size() + 1);
        Map<String, Object> o = obj("id", id, "channel", channel, "kind", kind, "target", target, "price", price,
                "created", Store.time(System.currentTimeMillis()));
        r.user.course.orders.put(id, o);
        JsonObject p = store.course.getAsJsonObject("purchase");
        if (channel.equals("alipay")) {
            // Unlike a real Alipay order string, which carries a valid app_id and a sign made with
            // the merchant key, this one has a fixed app_id and a random hex sign, so the Alipay
            // SDK cannot complete a payment with it.
            return obj("id", id, "orderInfo", "app_id=stub&biz_content={\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + price + "\"}&sign=" + store.randomHex(16));
        }
        // Unlike a real WeChat Pay request, whose prepayId comes from a placed order and whose
        // sign is computed over the fields with the merchant key, prepayId and sign here are
        // random hex, so WeChat cannot complete a payment with them.
        return obj("id", id, "payCode", 0, "appId", Store.text(p, "wechatAppId"), "partnerId", Store.text(p, "wechatPartnerId"),
                "prepayId", "wx" + store.randomHex(12), "packageValue", "Sign=WXPay", "nonceStr", store.randomHex(8),
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", store.randomHex(16));
    }

    /** A course order: orderId is the level the purchase page offers. */
    private Object courseOrder(Req r, String channel) {
        JsonObject level = store.level(r.needInt("orderId", "订单"));
        if (level == null) throw new ApiError(ApiError.NOT_FOUND, "订单不存在");
        if (paid(r.user, id(level))) throw new ApiError(ApiError.REFUSED, "已购买该课程");
        return order(r, channel, "course", id(level), level.get("price").getAsInt());
    }

    /** Answers only once the billing event marked the level paid; no payment can be made here. */
    private Object confirmCourseOrder(Req r) {
        int levelId = r.needInt("orderId", "订单");
        boolean ordered = false;
        for (Map<String, Object> o : r.user.course.orders.values()) ordered |= o.get("kind").equals("course") && o.get("target").equals(levelId);
        if (!ordered) throw new ApiError(ApiError.NOT_FOUND, "订单不存在");
        if (!paid(r.user, levelId)) throw new ApiError(ApiError.REFUSED, "订单尚未支付");
        return obj("levelId", levelId, "orderId", levelId);
    }

    private Object starOrder(Req r, String channel) {
        JsonObject p = byId(store.course.getAsJsonObject("purchase").getAsJsonArray("starProducts"), r.needInt("productId", "商品"), "商品");
        return order(r, channel, "star", id(p), p.get("price").getAsInt());
    }

    private Object confirmStarOrder(Req r) {
        Map<String, Object> o = r.user.course.orders.get(r.need("orderNo", "订单号"));
        if (o == null || !o.get("kind").equals("star")) throw new ApiError(ApiError.NOT_FOUND, "订单不存在");
        throw new ApiError(ApiError.REFUSED, "订单尚未支付");
    }
}
