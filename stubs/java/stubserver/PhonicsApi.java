// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. PhonicsApi answers module_phonics' Retrofit interfaces (GalaxyListService,
// PlanetListService, PlanetContentService) and the phonics services missing from the tree
// (PhonicsLevelService, UnionExperienceEntranceService, PhonicsApiService, the study-result and
// card-bag calls; paths chosen here). Balls (plates) open in order as their steps are finished;
// an account that has not bought the level (billing event StubServer.markPhonicsPaid) gets the
// first freeBalls balls only.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.obj;

final class PhonicsApi extends Part {

    private static final JsonObject DATA = Store.json("phonics.json");

    PhonicsApi(Store store, StubServer server, Map<String, Api.Route> routes) {
        super(store, server, routes);
        user("/api/starkid/naturalSpell/getGalaxy", this::galaxy);
        user("/api/starkid/naturalSpell/getStarInfo", this::starInfo);
        user("/api/starkid/naturalSpell/getStarInternalInfo", this::planetContent);
        user("/api/starkid/naturalSpell/getResource", this::resources);
        // PhonicsLevelService.getCommonResources and UnionExperienceEntranceService.commonResources
        open("/api/starkid/naturalSpell/getCommonResources", r -> commonResources());
        user("/api/starkid/naturalSpell/levelInfo", r -> r.user.course.phonicsPaid.isEmpty() ? 0 : highestPaid(r));
        user("/api/starkid/naturalSpell/formalLevel", r -> r.user.course.phonicsPaid.isEmpty() ? 1 : highestPaid(r));
        user("/api/starkid/naturalSpell/submitStudyInfo", this::submitStudyInfo);
        user("/api/starkid/naturalSpell/cardInfo", this::cardInfo);
        user("/api/starkid/naturalSpell/getCardList", this::cardList);
        user("/api/starkid/naturalSpell/getUserVoices", r -> r.user.course.phonicsVoices.getOrDefault(r.needInt("unitId", "学习内容"), List.of()));
    }

    private static int highestPaid(Req r) {
        return r.user.course.phonicsPaid.last();
    }

    // ---- the catalogue -------------------------------------------------------------------

    private static JsonObject level(int level) {
        for (JsonElement e : DATA.getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("level").getAsInt() == level) return e.getAsJsonObject();
        }
        throw new ApiError(ApiError.NOT_FOUND, "自然拼读级别不存在");
    }

    private static List<JsonArray> rows(JsonObject level) {
        List<JsonArray> rows = new ArrayList<>();
        for (JsonElement e : level.getAsJsonArray("rows")) rows.add(e.getAsJsonArray());
        return rows;
    }

    /** The level holding planet STAR. */
    private static JsonObject levelOfStar(int star) {
        for (JsonElement e : DATA.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            int row = star - l.get("firstStar").getAsInt();
            if (row >= 0 && row < rows(l).size()) return l;
        }
        throw new ApiError(ApiError.NOT_FOUND, "星球不存在");
    }

    /** {level, ball index in the level, column in the planet} of plate PLATE on planet STAR. */
    private static int[] ball(int star, String plate) {
        JsonObject l = levelOfStar(star);
        List<JsonArray> rows = rows(l);
        int row = star - l.get("firstStar").getAsInt();
        int before = 0;
        for (int i = 0; i < row; i++) before += rows.get(i).size();
        List<String> plates = strings(rows.get(row));
        int col = plates.indexOf(plate);
        if (col < 0) throw new ApiError(ApiError.NOT_FOUND, "星球上没有这个碎片: " + plate);
        return new int[] {l.get("level").getAsInt(), before + col, col};
    }

    private static JsonArray steps(JsonObject level, String plate) {
        JsonObject steps = level.getAsJsonObject("steps");
        return steps.getAsJsonArray(steps.has(plate) ? plate : "letter");
    }

    /** The most stars step S (template, content) gives: mostStars in phonics.json, else 3. */
    private static int mostStars(JsonArray s) {
        JsonObject most = DATA.getAsJsonObject("mostStars");
        String key = s.get(0).getAsString() + s.get(1).getAsInt();
        return most.has(key) ? most.get(key).getAsInt() : 3;
    }

    /** Resource ids: STAR*1000 + column*100 + step. */
    private static int resourceId(int star, int col, int step) {
        return star * 1000 + col * 100 + step;
    }

    private Map<String, Object> resource(int star, String plate, int col, int step, JsonArray s) {
        int id = resourceId(star, col, step);
        return obj("id", id, "plate", plate, "template", s.get(0).getAsString(), "content", s.get(1).getAsInt(),
                "videoUrl", video("phonics_" + id), "videoBakUrl", video("phonics_" + id + "_bak"),
                "canGetStarNum", mostStars(s), "zipUrl", "zip/phonics_" + id + ".zip");
    }

    // ---- progress ------------------------------------------------------------------------

    /** The level-1 letter-picking games (LetterSoundPlayActivity, LetterPhoneticPlayActivity): they end without reporting stars. */
    private static final Set<String> UNREPORTED = Set.of("play2", "play1");

    /** Step STEP is done: its game reported stars, or it reports none and the step before it (the learn game that opens it) is done. */
    private static boolean stepDone(CourseState s, int star, int col, JsonArray steps, int step) {
        if (s.phonicsStars.containsKey(resourceId(star, col, step))) return true;
        JsonArray kind = steps.get(step).getAsJsonArray();
        return step > 0 && UNREPORTED.contains(kind.get(0).getAsString() + kind.get(1).getAsInt()) && stepDone(s, star, col, steps, step - 1);
    }

    private static boolean ballDone(CourseState s, int star, int col, JsonArray steps) {
        for (int i = 0; i < steps.size(); i++) if (!stepDone(s, star, col, steps, i)) return false;
        return true;
    }

    /** Balls finished in a row from the level's first one. */
    private static int lightNum(CourseState s, JsonObject level) {
        int n = 0;
        int star = level.get("firstStar").getAsInt();
        for (JsonArray row : rows(level)) {
            for (int col = 0; col < row.size(); col++) {
                if (!ballDone(s, star, col, steps(level, row.get(col).getAsString()))) return n;
                n++;
            }
            star++;
        }
        return n;
    }

    private int freeBalls() {
        return DATA.get("freeBalls").getAsInt();
    }

    /** The last ball this account may open: the next unfinished one, within freeBalls unless the level was bought. */
    private int splashIndex(CourseState s, JsonObject level) {
        int lit = lightNum(s, level);
        return s.phonicsPaid.contains(level.get("level").getAsInt()) ? lit : Math.min(lit, freeBalls() - 1);
    }

    private Object galaxy(Req r) {
        int lit = 0;
        for (JsonElement e : DATA.getAsJsonArray("levels")) lit += lightNum(r.user.course, e.getAsJsonObject());
        return lit;
    }

    private Object starInfo(Req r) {
        JsonObject level = level(r.needInt("level", "级别"));
        CourseState s = r.user.course;
        int lit = lightNum(s, level);
        boolean paid = s.phonicsPaid.contains(level.get("level").getAsInt());
        String notice = !paid && lit >= freeBalls() ? "体验内容已学完，购买后继续学习" : "";
        return obj("lightNum", lit, "splashIndex", splashIndex(s, level), "levelType", paid ? 1 : 0, "notice", notice);
    }

    /** The last step the account has done in this ball (content 0 while none is), and whether it may open it. */
    private Object planetContent(Req r) {
        int star = r.needInt("star", "星球");
        String plate = r.need("plate", "碎片");
        int[] b = ball(star, plate);
        if (r.needInt("level", "级别") != b[0]) throw new ApiError(ApiError.BAD_REQUEST, "星球不在该级别");
        JsonObject level = level(b[0]);
        JsonArray steps = steps(level, plate);
        CourseState s = r.user.course;
        int done = 0;
        while (done < steps.size() && stepDone(s, star, b[2], steps, done)) done++;
        boolean paid = s.phonicsPaid.contains(b[0]);
        JsonArray last = steps.get(Math.max(0, done - 1)).getAsJsonArray();
        return obj("level", b[0], "star", star, "plate", plate, "template", last.get(0).getAsString(),
                "content", done == 0 ? 0 : last.get(1).getAsInt(), "isBuy", paid || b[1] < freeBalls() ? 1 : 0,
                "isUnlock", b[1] <= splashIndex(s, level) ? 1 : 0);
    }

    private int[] openBall(Req r, int star, String plate) {
        int[] b = ball(star, plate);
        if (b[1] > splashIndex(r.user.course, level(b[0]))) {
            throw new ApiError(ApiError.REFUSED, r.user.course.phonicsPaid.contains(b[0]) ? "请按顺序解锁" : "购买自然拼读课程后才能学习");
        }
        return b;
    }

    private Object resources(Req r) {
        int star = r.needInt("star", "星球");
        String plate = r.need("plate", "碎片");
        int[] b = openBall(r, star, plate);
        JsonArray steps = steps(level(b[0]), plate);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) list.add(resource(star, plate, b[2], i, steps.get(i).getAsJsonArray()));
        return list;
    }

    /** A finished game (unitId = resource id): keeps the best stars, up to the resource's most. */
    private Object submitStudyInfo(Req r) {
        int id = r.needInt("unitId", "学习内容");
        int star = id / 1000;
        int col = id / 100 % 10;
        int step = id % 100;
        JsonObject l = levelOfStar(star);
        List<JsonArray> rows = rows(l);
        JsonArray row = rows.get(star - l.get("firstStar").getAsInt());
        if (col >= row.size() || step >= steps(l, row.get(col).getAsString()).size()) throw new ApiError(ApiError.NOT_FOUND, "学习内容不存在");
        openBall(r, star, row.get(col).getAsString());
        JsonArray kind = steps(l, row.get(col).getAsString()).get(step).getAsJsonArray();
        int stars = Math.max(0, Math.min(mostStars(kind), r.intOr("starNum", r.intOr("star", 0))));
        r.user.openNum += Math.max(0, r.intOr("openNum", 0));
        // only a picture-book read sends uploaded recordings; the word games name their recordings on the device
        List<JsonObject> voices = kind.get(0).getAsString().equals("read") && kind.get(1).getAsInt() == 6 ? voices(r) : List.of();
        if (!voices.isEmpty()) r.user.course.phonicsVoices.put(id, voices);
        return r.user.course.phonicsStars.merge(id, stars, Math::max);
    }

    /** The recordings sent with a picture-book read: each must be a file this account uploaded to COS for this resource (naturalSpell/TYPE/USER/ID/). */
    private List<JsonObject> voices(Req r) {
        String text = r.str("voices");
        List<JsonObject> list = new ArrayList<>();
        if (text == null || text.isEmpty()) return list;
        JsonArray array;
        try {
            array = JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(ApiError.BAD_REQUEST, "录音信息格式不正确");
        }
        String key = "naturalSpell/\\d+/" + r.user.userId + "/" + r.needInt("unitId", "学习内容") + "/[^/]+";
        for (JsonElement e : array) {
            JsonObject v = e.getAsJsonObject();
            String url = v.has("voiceUrl") ? v.get("voiceUrl").getAsString() : "";
            if (!url.matches(key) || !Files.isRegularFile(server.uploadDir().resolve(url))) {
                throw new ApiError(ApiError.REFUSED, "录音还没有上传: " + url);
            }
            list.add(obj2(v.has("sentence") ? v.get("sentence").getAsString() : "", url));
        }
        return list;
    }

    private static JsonObject obj2(String sentence, String voiceUrl) {
        JsonObject o = new JsonObject();
        o.addProperty("sentence", sentence);
        o.addProperty("voiceUrl", voiceUrl);
        return o;
    }

    /** Cards collected in the reading game: ids RESOURCE*10+k of the words in that resource. */
    private Object cardInfo(Req r) {
        List<String> added = new ArrayList<>();
        for (String id : r.need("cardIds", "卡片").split(",")) {
            if (!id.trim().matches("\\d{1,9}") || card(store, Integer.parseInt(id.trim())) == null) throw new ApiError(ApiError.BAD_REQUEST, "卡片不存在: " + id);
            if (r.user.course.cards.add(id.trim())) added.add(id.trim());
        }
        return obj("added", added.size(), "total", r.user.course.cards.size());
    }

    private Object cardList(Req r) {
        int level = r.needInt("level", "级别");
        level(level);
        List<Object> list = new ArrayList<>();
        for (String id : r.user.course.cards) {
            Map<String, Object> c = card(store, Integer.parseInt(id));
            if (c != null && c.remove("level").equals(level)) list.add(c); // the card's level only selects it
        }
        return list;
    }

    // ---- resource files ------------------------------------------------------------------

    /** Words of the course dictionary spelled with PLATE ("a_e" as a, any letter, e), then the plate's example words (four at most), else its letters. */
    private static List<String> words(Store store, String plate) {
        String letters = plate.replaceAll("[0-9]", "");
        List<String> words = new ArrayList<>();
        for (String w : store.course.getAsJsonObject("dictionary").keySet()) {
            if (!letters.isEmpty() && words.size() < 4 && w.matches(".*" + letters.replace("_", ".") + ".*")) words.add(w);
        }
        if (DATA.getAsJsonObject("words").has(letters)) {
            for (String w : strings(DATA.getAsJsonObject("words").getAsJsonArray(letters))) if (words.size() < 4 && !words.contains(w)) words.add(w);
        }
        if (words.isEmpty()) words.add(letters.isEmpty() ? plate : letters.replace("_", ""));
        return words;
    }

    private static Map<String, Object> card(Store store, int cardId) {
        try {
            int id = cardId / 10;
            JsonObject l = levelOfStar(id / 1000);
            String plate = rows(l).get(id / 1000 - l.get("firstStar").getAsInt()).get(id / 100 % 10).getAsString();
            String word = words(store, plate).get(cardId % 10);
            // jumpWord: where the word is split on its card, after the plate's first letters ("rain", "ai": 3)
            String letters = plate.replaceAll("[0-9]", "");
            int at = word.indexOf(letters.contains("_") ? letters.substring(0, letters.indexOf('_')) : letters);
            return obj("id", cardId, "level", l.get("level").getAsInt(), "plate", letters, "word", word,
                    "jumpWord", Math.min(word.length(), Math.max(0, at) + letters.length()), "imgUrl", "media/card_" + word.toLowerCase(Locale.ROOT) + ".png");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** naturalSpell.json of resource ID: its game, the words with their cards, pictures and sounds. */
    static JsonObject resourceJson(Store store, int id, Map<String, byte[]> files) {
        if (card(store, id * 10) == null) return null;
        JsonObject l = levelOfStar(id / 1000);
        String plate = rows(l).get(id / 1000 - l.get("firstStar").getAsInt()).get(id / 100 % 10).getAsString();
        JsonArray step = steps(l, plate).get(id % 100).getAsJsonArray();
        List<Object> words = new ArrayList<>();
        List<String> list = words(store, plate);
        for (int k = 0; k < list.size(); k++) {
            words.add(obj("cardId", id * 10 + k, "word", list.get(k), "image", Media.put(files, "word_" + k + ".png"),
                    "audio", Media.put(files, "word_" + k + ".wav"), "wordUrl", "word_" + k + ".png", "wordAudioUrl", "word_" + k + ".wav"));
        }
        Map<String, Object> json = obj("unitId", id, "maxStar", mostStars(step), "level", l.get("level").getAsInt(), "plate", plate,
                "template", step.get(0).getAsString(), "content", step.get(1).getAsInt(), "letter", plate.replaceAll("[0-9]", ""),
                "letterAudio", Media.put(files, "letter.wav"), "letterImage", Media.put(files, "letter.png"),
                "video", Media.put(files, "video.mp4"), "words", words);
        if (step.get(1).getAsInt() == 3) wordGame(store, plate, step.get(0).getAsString(), list, files, json);
        if (step.get(1).getAsInt() == 6 && step.get(0).getAsString().equals("read")) pictureBook(store, rows(l).get(id / 1000 - l.get("firstStar").getAsInt()), files, json);
        if (step.get(1).getAsInt() == 5) json.put("letters", reviewLetters(l, id / 1000, files));
        if (step.get(1).getAsInt() == 5 && READ_ALOUD_REVIEWS.contains(step.get(0).getAsString())) reviewWords(store, step.get(0).getAsString(), rows(l).get(id / 1000 - l.get("firstStar").getAsInt()), json);
        if (step.get(1).getAsInt() == 6 && step.get(0).getAsString().equals("play")) pictureParkPlay(store, rows(l).get(id / 1000 - l.get("firstStar").getAsInt()), files, json);
        if (step.get(1).getAsInt() == 7 && step.get(0).getAsString().equals("spell")) pictureParkSpell(store, id / 1000, rows(l).get(id / 1000 - l.get("firstStar").getAsInt()), files, json);
        else if (step.get(1).getAsInt() == 7) pictureParkWords(store, step.get(0).getAsString(), rows(l).get(id / 1000 - l.get("firstStar").getAsInt()), files, json);
        if (step.get(1).getAsInt() == 8) spelling(store, l, plate, step.get(0).getAsString(), list, files, json);
        if (step.get(1).getAsInt() == 9 && step.get(0).getAsString().equals("read")) examCards(words, json);
        JsonObject tree = new Gson().toJsonTree(json).getAsJsonObject();
        // the files the game of this step reads, named by the fields of its bean
        String[] fields = GAME_FILES.getOrDefault(step.get(0).getAsString() + step.get(1).getAsInt(), new String[0]);
        for (String field : fields) tree.addProperty(field, Media.put(files, field.replace("Url", "") + extension(field)));
        return tree;
    }

    /**
     * The word games of a letter (content 3, WordLearnBean / WordPlayCollectBean): the words with
     * "_" for the letter where the child puts it in (learn), a Lottie picture each (read), and two
     * wrong words a word (other words of the dictionary, without the letter) for the play games.
     */
    private static void wordGame(Store store, String plate, String template, List<String> list, Map<String, byte[]> files, Map<String, Object> json) {
        String letters = plate.replaceAll("[0-9]", "");
        List<Object> dtos = new ArrayList<>();
        for (int k = 0; k < list.size(); k++) {
            String word = template.equals("learn") ? list.get(k).replaceFirst(java.util.regex.Pattern.quote(letters), "_") : list.get(k);
            dtos.add(obj("word", word, "wordUrl", Media.put(files, "word_" + k + (template.equals("read") ? ".json" : ".png")),
                    "wordAudioUrl", "word_" + k + ".wav"));
        }
        List<Object> errors = new ArrayList<>();
        for (String w : store.course.getAsJsonObject("dictionary").keySet()) {
            if (errors.size() == list.size() * 2) break;
            if (w.contains(letters) || w.contains(" ")) continue;
            int k = errors.size();
            errors.add(obj("word", w, "wordUrl", Media.put(files, "error_" + k + ".png"), "wordAudioUrl", Media.put(files, "error_" + k + ".wav")));
        }
        json.put("naturalSpellWordDtoLists", dtos);
        json.put("errorWords", errors);
        json.put("letterUrl", Media.put(files, "letter.png"));
        json.put("letterAudioUrl", "letter.wav");
    }

    /** The picture book read in the picture park (PictureParkReadBean): a page for each letter plate of the planet (ROW), with its first word. */
    private static void pictureBook(Store store, JsonArray row, Map<String, byte[]> files, Map<String, Object> json) {
        JsonObject read = DATA.getAsJsonObject("pictureBook");
        List<String> words = new ArrayList<>();
        for (String p : strings(row)) if (!p.matches("[0-9 ]")) words.add(words(store, p).get(0));
        List<Object> pictures = new ArrayList<>();
        for (int k = 0; k < words.size(); k++) {
            pictures.add(obj("img", Media.put(files, "page_" + k + ".png"), "completeSentences",
                    obj("content", String.format(Locale.ROOT, read.get("sentence").getAsString(), words.get(k)), "sentenceVoice", Media.put(files, "sentence_" + k + ".wav"))));
        }
        List<Object> markAudio = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("markAudio")) {
            markAudio.add(obj("mark", e.getAsJsonArray().get(0).getAsInt(), "result", e.getAsJsonArray().get(1).getAsString()));
        }
        json.put("cover", Media.put(files, "cover.png"));
        json.put("pictures", pictures);
        json.put("readConfig", obj("voiceNum", read.get("voiceNum").getAsString()));
        json.put("primaryMarkConfig", obj("markAudio", markAudio));
        json.put("secondaryMarkConfig", obj("markAudio", markAudio));
    }

    /** The letters a review park game (RocketData) plays: the last four letter plates of the level up to planet STAR, each with its sound. */
    private static List<Object> reviewLetters(JsonObject level, int star, Map<String, byte[]> files) {
        List<String> letters = new ArrayList<>();
        List<JsonArray> rows = rows(level);
        for (int i = 0; i <= star - level.get("firstStar").getAsInt(); i++) {
            for (String p : strings(rows.get(i))) if (!p.matches("[0-9 ]")) letters.add(p.replaceAll("[0-9]", ""));
        }
        List<Object> list = new ArrayList<>();
        for (String letter : letters.subList(Math.max(0, letters.size() - 4), letters.size())) {
            list.add(obj("word", letter, "wordAudioUrl", Media.put(files, "letter_" + letter + ".wav")));
        }
        return list;
    }

    /** The review park games of levels 2-4 whose words are read aloud: delicious ice, drying clothes, honey making. */
    private static final List<String> READ_ALOUD_REVIEWS = List.of("delicacyIceBall", "dryClothes", "crazyHoneyMaker");

    /**
     * The words of a review park game read aloud, three of each letter plate of the planet (ROW; a
     * plate's words over again where it has fewer): a cup a plate, its letters first, in the
     * delicious ice (DelicacyIceBean), a cloth a plate in drying clothes (PhonicsLevel3ClothBean),
     * a round a plate in honey making (PhonicsLevel4HoneyMakeBean).
     */
    private static void reviewWords(Store store, String template, JsonArray row, Map<String, Object> json) {
        List<Object> list = new ArrayList<>();
        for (String p : strings(row)) {
            if (p.matches("[0-9 ]")) continue;
            List<String> w = words(store, p);
            String a = w.get(0), b = w.get(1 % w.size()), c = w.get(2 % w.size());
            if (template.equals("delicacyIceBall")) {
                list.add(obj("naturalSpellWordCommonDtos", List.of(obj("word", p.replaceAll("[0-9]", "")), obj("word", a), obj("word", b), obj("word", c))));
            } else if (template.equals("dryClothes")) {
                list.add(obj("correctWord", a, "correctWord2", b, "correctWord3", c));
            } else {
                list.add(obj("correctWords", List.of(obj("correctWord", a), obj("correctWord", b), obj("correctWord", c))));
            }
        }
        json.put(template.equals("delicacyIceBall") ? "naturalSpellIceDtos" : "naturalSpellWordCommonDtos", list);
    }

    /**
     * The words of a level-1 picture park (learn, practice, spell: PictureParkLearnData,
     * PictureParkPracticeBean), from the letter plates of the planet (ROW) and their first words.
     */
    private static void pictureParkWords(Store store, String template, JsonArray row, Map<String, byte[]> files, Map<String, Object> json) {
        List<String> letters = new ArrayList<>();
        for (String p : strings(row)) if (!p.matches("[0-9 ]")) letters.add(p.replaceAll("[0-9]", ""));
        List<Object> list = new ArrayList<>();
        for (int k = 0; k < letters.size(); k++) {
            String letter = letters.get(k), word = words(store, letter).get(0);
            if (template.equals("learn")) {
                // a turn of the airship: the letter, then its word
                list.add(obj("word", letter, "wordAudioUrl", Media.put(files, "letter_" + k + ".wav")));
                list.add(obj("word", word, "wordAudioUrl", Media.put(files, "word_" + k + ".wav")));
                continue;
            }
            // the wrong letters: the planet's other letters, then the alphabet's, two at least
            List<String> wrong = new ArrayList<>(letters);
            wrong.remove(letter);
            for (char c = 'a'; wrong.size() < 2; c++) if (!letter.equals(String.valueOf(c)) && !wrong.contains(String.valueOf(c))) wrong.add(String.valueOf(c));
            String ending = word.startsWith(letter) ? word.substring(letter.length()) : word;
            list.add(obj("correctLetter", letter, "correctWord", letter + "_" + ending, "rongLetters", String.join(",", wrong),
                    "colorImage", Media.put(files, "color_" + k + ".png"), "grayImage", Media.put(files, "gray_" + k + ".png"),
                    "childVoice", Media.put(files, "child_" + k + ".wav"), "rightVoice", Media.put(files, "right_" + k + ".wav"),
                    "adultVoice", Media.put(files, "adult_" + k + ".wav")));
        }
        // nine words a turn of the learn's airship
        for (int n = list.size(); template.equals("learn") && list.size() % 9 != 0; ) list.add(list.get(list.size() % n));
        json.put(template.equals("learn") ? "naturalSpellWordCommonDtos" : "naturalSpellWordPictureBooksDtos", list);
    }

    /**
     * The barrel-and-monster play of a picture park (PictureParkPlayData): the words of the planet's
     * letter plates (ROW) are the monsters; a round a plate, its first word to find among four.
     */
    private static void pictureParkPlay(Store store, JsonArray row, Map<String, byte[]> files, Map<String, Object> json) {
        List<String> words = new ArrayList<>(), targets = new ArrayList<>();
        for (String p : strings(row)) {
            if (p.matches("[0-9 ]")) continue;
            List<String> plate = words(store, p);
            if (!targets.contains(plate.get(0))) targets.add(plate.get(0));
            for (String w : plate) if (!words.contains(w)) words.add(w);
        }
        List<Object> options = new ArrayList<>(), rounds = new ArrayList<>();
        for (int k = 0; k < words.size(); k++) options.add(obj("id", k + 1, "word", words.get(k), "wordAudioUrl", Media.put(files, "monster_" + k + ".wav")));
        for (String target : targets) {
            int t = words.indexOf(target);
            List<Integer> ids = new ArrayList<>(List.of(t + 1));
            for (int k = 1; ids.size() < Math.min(4, words.size()); k++) ids.add((t + k) % words.size() + 1);
            rounds.add(ids);
        }
        json.put("options", options);
        json.put("rounds", rounds);
    }

    /**
     * The cards of a picture park's spell (PictureParkSpellData): the words of the planet's (STAR)
     * letter plates (ROW), each the card of its plate (cardInfo's ids), four (or six) of them.
     */
    private static void pictureParkSpell(Store store, int star, JsonArray row, Map<String, byte[]> files, Map<String, Object> json) {
        List<Object> cards = new ArrayList<>();
        for (int k = 0; cards.size() < 6 && k < 4; k++) {
            for (int b = 0; b < row.size() && cards.size() < 6; b++) {
                String plate = row.get(b).getAsString();
                if (plate.matches("[0-9 ]") || words(store, plate).size() <= k) continue;
                int n = cards.size();
                cards.add(obj("id", (star * 1000 + b * 100) * 10 + k, "word", words(store, plate).get(k),
                        "imageFile", Media.put(files, "card_" + n + ".png"), "audioFile", Media.put(files, "card_" + n + ".wav")));
            }
            if (cards.size() >= 4) break;
        }
        json.put("naturalSpellList", cards.size() == 5 ? cards.subList(0, 4) : cards);
        json.put("guideAudioEnglishUrl", Media.put(files, "guideAudioEnglish.wav"));
    }

    /** WORD split where PLATE's letters start: its onset and its word family ("cat", "a1": "c", "at"). */
    private static String[] split(String word, String plate) {
        String letters = plate.replaceAll("[0-9]", "");
        int at = Math.max(0, word.indexOf(letters.contains("_") ? letters.substring(0, letters.indexOf('_')) : letters));
        return new String[] {word.substring(0, at), word.substring(at)};
    }

    /** Parts (0 onset, 1 family) of the level's other words unlike CORRECT, comma-separated, at least two. */
    private static String wrongParts(Store store, JsonObject level, int part, String correct) {
        Set<String> wrong = new LinkedHashSet<>();
        for (JsonArray row : rows(level)) {
            for (String p : strings(row)) {
                if (p.matches("[0-9 ]")) continue;
                for (String w : words(store, p)) {
                    String x = split(w, p)[part];
                    if (!x.isEmpty() && !x.equals(correct) && wrong.size() < 2) wrong.add(x);
                }
            }
        }
        return String.join(",", wrong);
    }

    /**
     * The level 2-4 learn (PictureParkLearnData: a word's onset, family and the word, nine a turn of the airship),
     * practice (Level2PracticeBean: two rounds of a word family) and spelling (Level2SpellBean: a round per word).
     */
    private static void spelling(Store store, JsonObject level, String plate, String template, List<String> words, Map<String, byte[]> files, Map<String, Object> json) {
        if (template.equals("learn")) {
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < words.size(); k++) {
                String[] parts = split(words.get(k), plate);
                list.add(obj("word", parts[0], "wordAudioUrl", Media.put(files, "onset_" + k + ".wav")));
                list.add(obj("word", parts[1], "wordAudioUrl", Media.put(files, "family_" + k + ".wav")));
                list.add(obj("word", words.get(k), "wordAudioUrl", "word_" + k + ".wav"));
            }
            for (int n = list.size(); list.size() % 9 != 0; ) list.add(list.get(list.size() % n));
            json.put("naturalSpellWordCommonDtos", list);
        } else if (template.equals("practice")) {
            for (int r = 1; r <= 2; r++) {
                String[] parts = split(words.get((r - 1) % words.size()), plate);
                String[] wrong = wrongParts(store, level, 1, parts[1]).split(",");
                json.put("round" + r + "CorrectWordFamily", parts[1]);
                json.put("round" + r + "WrongWordFamily1", wrong[0]);
                json.put("round" + r + "WrongWordFamily2", wrong[wrong.length - 1]);
                json.put("round" + r + "CorrectChildUrl", Media.put(files, "round" + r + "_child.wav"));
                json.put("round" + r + "CorrectUrl", Media.put(files, "round" + r + "_correct.wav"));
                json.put("round" + r + "FlyPic", Media.put(files, "round" + r + "_fly.png"));
            }
        } else if (template.equals("spell")) {
            List<Object> rounds = new ArrayList<>();
            for (int k = 0; k < words.size(); k++) {
                String[] parts = split(words.get(k), plate);
                rounds.add(obj("leftCorrectWord", parts[0], "rightCorrectWordFamily", parts[1],
                        "leftWrongWord", wrongParts(store, level, 0, parts[0]), "rightWrongWordFamily", wrongParts(store, level, 1, parts[1]),
                        "leftCorrectWordUrl", Media.put(files, "left_" + k + ".wav"), "rightCorrectWordFamilyUrl", Media.put(files, "right_" + k + ".wav"),
                        "correctWordUrl", "word_" + k + ".wav", "teachUrl", Media.put(files, "teach_" + k + ".wav"),
                        "colorPic", "word_" + k + ".png", "grayPic", Media.put(files, "gray_" + k + ".png")));
            }
            json.put("round", rounds);
        }
    }

    /** The card-reading exam of levels 2-4 (PhonicsFindCardBean): the step's word cards under the bean's names. */
    @SuppressWarnings("unchecked")
    private static void examCards(List<Object> words, Map<String, Object> json) {
        List<Object> data = new ArrayList<>();
        for (Object o : words) {
            Map<String, Object> w = (Map<String, Object>) o;
            data.add(obj("id", w.get("cardId"), "word", w.get("word"), "imageFile", w.get("image"), "audioFile", w.get("audio")));
        }
        json.put("data", data);
    }

    /** The file fields of each level-1 letter game (its bean's), by template + content: letter learn, letter play, letter write and letter say (LetterSoundPlayBean too), and the word games. */
    private static final Map<String, String[]> GAME_FILES = new java.util.HashMap<>();

    static {
        String[] learn = {"bigLetterMotionUrl", "smallLetterMotionUrl", "bigLetterEnterUrl", "smallLetterEnterUrl", "bigLetterClickUrl", "smallLetterClickUrl"};
        String[] play = {"chooseLetterUrl", "letterReadUrl", "bigLetterSpiritUrl", "bigLetterSpiritErrorUrl", "smallLetterSpiritUrl", "smallLetterSpiritErrorUrl"};
        GAME_FILES.put("learn2", learn);
        GAME_FILES.put("learn1", learn);
        GAME_FILES.put("play2", play);
        GAME_FILES.put("play1", play);
        GAME_FILES.put("read9", new String[] {"guideAudioEnglishUrl", "testingReadUrl1"});
        GAME_FILES.put("write2", play);
        GAME_FILES.put("say1", play);
        String[] wordPlay = {"guideAudioUrl", "chooseLetterUrl", "topBack3Url", "back4Url", "allMotionUrl", "endMotionUrl"};
        GAME_FILES.put("playCollect3", wordPlay);
        GAME_FILES.put("playFollow3", wordPlay);
    }

    /** Lottie animations (.json), pictures (.png) and sounds (.wav), by the field's name. */
    private static String extension(String field) {
        return field.contains("Motion") ? ".json" : field.contains("Spirit") || field.toLowerCase(Locale.ROOT).contains("back") ? ".png" : ".wav";
    }

    /** naturalSpell.json of a level's common resource: the level's letter plates and the shared sounds. */
    static JsonObject commonJson(int level, Map<String, byte[]> files) {
        JsonObject l;
        try {
            l = level(level);
        } catch (ApiError e) {
            return null;
        }
        Set<String> letters = new LinkedHashSet<>();
        for (JsonArray row : rows(l)) {
            for (String p : strings(row)) if (!p.matches("[0-9 ]")) letters.add(p.replaceAll("[0-9]", ""));
        }
        List<Object> markAudio = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("markAudio")) {
            markAudio.add(obj("mark", e.getAsJsonArray().get(0).getAsInt(), "result", e.getAsJsonArray().get(1).getAsString()));
        }
        List<Object> markStar = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("markStar")) {
            markStar.add(obj("mark", e.getAsJsonArray().get(0).getAsInt(), "star", e.getAsJsonArray().get(1).getAsInt()));
        }
        Map<String, Object> json = obj("unitId", 0, "maxStar", 0, "level", level, "letters", letters,
                "clickAudio", Media.put(files, "click.wav"), "rightAudio", Media.put(files, "right.wav"),
                "wrongAudio", Media.put(files, "wrong.wav"), "background", Media.put(files, "background.png"),
                "markAudio", markAudio, "markStar", markStar, "errorAudioUrl", List.of(Media.put(files, "wrong.wav")),
                "thanksAudioUrl", Media.put(files, "thanks.wav"));
        // the guide and waiting prompts the games of the level play (CommonResourceL1Data / L2Data)
        String[] prompts = level == 1 ? new String[] {"letterNameLearnGuideUrl", "letterPhoneticLearnGuideUrl", "letterSoundLearnWaitUrl",
                "letterPhoneticLearnWaitUrl", "letterNamePlayGuideUrl", "letterNamePlayWaitUrl", "wordLearnGuideUrl", "guideAudioChineseUrl",
                "guideAudioEnglishUrl", "cartoonPracticeGuideUrl", "cartoonSpellGuideUrl", "cartoonLearnGuideUrl"} : new String[] {"spellPractiseUrl", "spellLearnUrl"};
        for (String prompt : prompts) json.put(prompt, Media.put(files, prompt.replace("Url", "") + ".wav"));
        return new Gson().toJsonTree(json).getAsJsonObject();
    }

    private String video(String name) {
        return com.evdanix.module_library.media.util.XorStringUtil.xorString(fileUrl("media/" + name + ".mp4"));
    }

    private Object commonResources() {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : DATA.getAsJsonArray("levels")) {
            int level = e.getAsJsonObject().get("level").getAsInt();
            // the guide and letter-song videos go to the player (VideoDialog), which reads them through its own XorStringUtil
            list.add(obj("id", level, "beginVideoUrl", video("phonics_begin_" + level), "beginVideoBakUrl", video("phonics_begin_" + level + "_bak"),
                    "letterVideoUrl", video("phonics_letters_" + level), "letterVideoBakUrl", video("phonics_letters_" + level + "_bak"),
                    "zipUrl", "zip/phonics_common_" + level + ".zip"));
        }
        return list;
    }
}
