// Stand-in for the app's backend (the REST API, the file host and the web pages), which can't be
// had here. CourseState is what one account's course, free-zone and phonics requests stored:
// progress through units, stars, recordings, unlocks, orders and the time a level was paid.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class CourseState {

    /** Course level -> when the billing event (StubServer.markLevelPaid) came in. */
    final Map<Integer, Long> paidAt = new HashMap<>();
    /** Phonics levels a billing event (StubServer.markPhonicsPaid) marked paid. */
    final TreeSet<Integer> phonicsPaid = new TreeSet<>();

    /** Units whose cartoon was watched to the end (saveUserUnitAnimation), song sung along (submitUnitSong), practised. */
    final Set<Integer> watched = new HashSet<>();
    final Set<Integer> sung = new HashSet<>();
    /** unitId -> best practice stars; unitId -> treasure stars won; units whose puzzle piece was won. */
    final Map<Integer, Integer> practiceStars = new HashMap<>();
    final Map<Integer, Integer> treasureStars = new HashMap<>();
    final Set<Integer> puzzlePieces = new TreeSet<>();
    /** dubbing id -> [userVideoId, recordVideo]. */
    final Map<Integer, Object[]> dubs = new HashMap<>();
    /** unitId -> submitted correction classes (the JSON bodies, newest last). */
    final Map<Integer, List<JsonObject>> corrections = new HashMap<>();

    /** Share unlocks: "video:ID", "oral:ID", "song:ID". */
    final Set<String> unlocked = new HashSet<>();
    /** "familyGame:ID" / "puppet:ID" -> saved position; puppet episodes answered. */
    final Map<String, Integer> positions = new HashMap<>();
    final Set<Integer> puppetsAnswered = new HashSet<>();

    /** Trial: first visit, the times a trial session was reported. */
    long experienceStart;
    int experienceSessions;

    /** Phonics resource id -> best stars; collected word-card ids. */
    final Map<Integer, Integer> phonicsStars = new HashMap<>();
    final Set<String> cards = new TreeSet<>();
    /** Phonics picture-book read (resource id) -> the recordings sent with its result: {sentence, voiceUrl}. */
    final Map<Integer, List<JsonObject>> phonicsVoices = new HashMap<>();

    /** Payment orders by id (WeChat/Alipay, courses and star coins); they stay unpaid. */
    final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
}
