/*
 * Starts the server with port 0 and talks to it over java.net.http. Before each test it logs in by
 * requesting an SMS code and posting it back, then sends the token header with every later form
 * post. The tests cover unit statuses as a level is paid and an animation is saved, play-position
 * storage, song unlocking and the contents of a practice zip. The server is stopped after each
 * test.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules of the course and free-zone routes, over HTTP against a running stand-in server. */
public class CourseEndpointsTest {
    private static final String PHONE = "13700000001";

    private final HttpClient http = HttpClient.newHttpClient();
    private StubServer server;
    /**
     * Stays empty until setUp logs in, so the login requests themselves carry an empty token
     * header.
     */
    private String token = "";

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        post("/api/starkid/common/getValidateCode", "mobile", PHONE);
        // lastSmsCode depends on getValidateCode having run first for the same phone.
        token = post("/api/starkid_v2/codeLogin", "mobile", PHONE, "msgCode", server.lastSmsCode(PHONE)).get("data").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Reads the varargs as name/value pairs, encoding only the values. For example, mobile and
        // a number give mobile=number. An odd count throws on form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        // Every path here starts with a slash, which substring(1) drops before appending the path
        // to baseUrl.
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + path.substring(1)))
                .header("token", token).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // Each response body is parsed as a JSON object; a body that is not one fails the test
        // with a parse exception.
        return JsonParser.parseString(http.send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    private int unitStatus(int index) throws Exception {
        // Always reads level 2's units with the current token; index picks a unit in the order the
        // server lists them.
        JsonObject units = post("/api/starkid_v2/level/getUnits", "levelId", "2").getAsJsonObject("data");
        return units.getAsJsonArray("units").get(index).getAsJsonObject().get("status").getAsInt();
    }

    @Test
    public void levelStaysLockedUntilPaidThenOpensUnitByUnit() throws Exception {
        assertEquals(2, unitStatus(0));
        assertEquals(3, unitStatus(1));
        // Unpaid, the song call answers msgCode 1003, and calling weixinPay alone does not make
        // weixinPaySuccess succeed.
        assertEquals(1003, post("/api/starkid/level/getChildrenSong", "unitId", "202", "isExperienceClass", "0").get("msgCode").getAsInt());
        post("/api/starkid/order/weixinPay", "orderId", "2");
        assertEquals(1003, post("/api/starkid/order/weixinPaySuccess", "orderId", "2").get("msgCode").getAsInt());

        // Payment is recorded on the server directly. After it, unit 0 goes from 2 to 1 and unit 1
        // from 3 to 4. Saving unit 201's animation then moves unit 1 to 1.
        server.markLevelPaid(PHONE, 2);
        assertEquals(1, unitStatus(0));
        assertEquals(4, unitStatus(1));
        post("/api/starkid/level/saveUserUnitAnimation", "unitId", "201", "unitAnimationId", "2011", "isExperienceClass", "0");
        assertEquals(1, unitStatus(1));
        assertEquals(0, post("/api/starkid/level/getChildrenSong", "unitId", "202", "isExperienceClass", "0").get("msgCode").getAsInt());
        assertEquals(0, post("/api/starkid/order/weixinPaySuccess", "orderId", "2").get("msgCode").getAsInt());
    }

    @Test
    public void savedPlayPositionIsReadBack() throws Exception {
        // Stores 42 for animation 1011, which is read back through unit 101's animation.
        post("/api/starkid/level/savePlayTime", "type", "animation", "objectId", "1011", "playTime", "42");
        JsonObject video = post("/api/starkid_v2/level/getAnimation", "unitId", "101").getAsJsonObject("data");
        assertEquals(42, video.get("playTime").getAsInt());
    }

    @Test
    public void sharingUnlocksASong() throws Exception {
        JsonObject song = post("/api/starkid/singSong/getSongDetail", "songId", "5002").getAsJsonObject("data");
        assertEquals(1, song.get("isLock").getAsInt());
        // Clearing the song is what unlocks it: isLock goes from 1 to 0, and a song URL is
        // returned.
        post("/api/starkid/singSong/clearSingSong", "songId", "5002");
        song = post("/api/starkid/singSong/getSongDetail", "songId", "5002").getAsJsonObject("data");
        assertEquals(0, song.get("isLock").getAsInt());
        assertFalse(song.get("songUrl").getAsString().isEmpty());
    }

    @Test
    public void practiceZipHoldsOneQuestionPerWord() throws Exception {
        String zip = post("/api/starkid/unitPlay/v2/getUnitPlay", "unitId", "101").getAsJsonObject("data").get("zipUrl").getAsString();
        // zipUrl is relative and is served under files/ on the server's base URL.
        HttpRequest get = HttpRequest.newBuilder(URI.create(server.baseUrl() + "files/" + zip)).build();
        byte[] bytes = http.send(get, HttpResponse.BodyHandlers.ofByteArray()).body();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Only play.json is read. Returning inside the loop skips the failure below, which
                // fires only when the zip has no such entry.
                if (!e.getName().equals("play.json")) continue;
                JsonObject play = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                assertEquals(4, play.getAsJsonArray("question").size());
                return;
            }
        }
        assertTrue("no play.json in " + zip, false);
    }
}
