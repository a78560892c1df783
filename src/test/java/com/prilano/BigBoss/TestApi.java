/*
 * Makes synchronous JSON calls to the server at bigboss.server.url, with an optional Authorization
 * token. post, get and the account helpers all pass through call and return the reply envelope. It
 * also saves sessions in SaveGame, can restart the in-process server, sends GPS locations to the
 * shadow LocationManager, and polls conditions with the main looper running. The counters fixTime
 * and phone are static, so every test in one JVM shares them.
 */
package com.prilano.BigBoss;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: synchronous calls to the running stand-in server (base URL from the system
 * property bigboss.server.url), made as a second user of the app would (they return the envelope);
 * users made there, the app signed in as one of them, GPS fixes fed to the framework
 * LocationManager, bounded waits.
 */
public class TestApi {
    public static final String PASSWORD = "secret12";
    /**
     * Moves forward 60 s on every fix() call, so each location has a later time than the one
     * before.
     */
    private static long fixTime = System.currentTimeMillis();
    /**
     * Start value for phone numbers, with the clock spreading different runs apart.
     */
    private static long phone = 12000000L + System.nanoTime() % 1000000L;

    /**
     * Gson turns any body into JSON, including a JsonObject. A null token means an anonymous call.
     */
    public static JsonObject post(String token, String path, Object body) {
        return call(token, path, new Gson().toJson(body));
    }

    public static JsonObject get(String token, String path) {
        return call(token, path, null);
    }

    public static String newEmail(String tag) {
        return tag + System.nanoTime() + "@test.example";
    }

    /**
     * Registers a user in Malaysia (MY) with {@link #PASSWORD} and a unique phone number, and returns the
     * access token of their login.
     */
    public static String registerAndLogin(String email, String userName) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("userName", userName);
        // Numbers are "1" plus the next counter value; for example, phone 12345678 sends
        // "112345679".
        body.addProperty("phoneNo", "1" + (++phone));
        body.addProperty("countryCode", countryId("MY"));
        // The register reply is not checked. A failed registration shows up as the login failure
        // below.
        post(null, "user/register", body);
        JsonObject login = login(email, PASSWORD);
        if (!login.get("success").getAsBoolean()) {
            throw new AssertionError("login failed: " + login);
        }
        return token(login);
    }

    /** The id of the country/list entry with the given ISO code, or 0. */
    public static int countryId(String iso) {
        int id = 0;
        // Anonymous lookup. Entries are not assumed unique: the last match wins, and no match
        // gives 0.
        for (JsonElement c : get(null, "country/list").getAsJsonArray("data")) {
            if (c.getAsJsonObject().get("iso").getAsString().equals(iso)) {
                id = c.getAsJsonObject().get("id").getAsInt();
            }
        }
        return id;
    }

    /** Logs in on the server: the envelope of user/login. */
    public static JsonObject login(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return post(null, "user/login", body);
    }

    public static String token(JsonObject login) {
        return login.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();
    }

    /** The user as the server holds it. */
    public static JsonObject userDetail(String token) {
        return get(token, "user/detail").getAsJsonObject("data");
    }

    /** Signs the app in as the user behind the token, as LoginActivity does. */
    public static String signIn(String token) {
        SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, token);
        // Sets both the token and the login flag.
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        return token;
    }

    /** Stores a signed-in session with its email, as LoginActivity does. */
    public static void saveLogin(String email, String token) {
        signIn(token);
        SaveGame.getInstance().saveString("email", email);
    }

    /** Runs the body with the in-process stand-in server stopped, then starts a new, empty one on its port. */
    public static void whileServerDown(Runnable body) {
        // Skips the test when no in-process server exists, for example when the URL points to an
        // outside server.
        assumeNotNull(TestApplication.server);
        int port = URI.create(System.getProperty("bigboss.server.url")).getPort();
        TestApplication.server.stop();
        try {
            body.run();
        } finally {
            // The replacement starts empty, so users and cases made before the stop are gone
            // afterwards.
            TestApplication.server = BackendServer.start(port);
        }
    }

    /** Runs what is due on the main looper (fragment transactions, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads), at most ~12 s. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // 240 rounds of 50 ms, about 12 seconds. An exception thrown by the condition also
            // fails at once, as an AssertionError.
            for (int i = 0; i < 240; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached in time");
    }

    /** Feeds one GPS fix to the device's location service. */
    public static void fix(double lat, double lng) {
        // Runs pending work first so that location listeners registered by the screen are in place
        // before the update.
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // 5 m accuracy and the current elapsed time make the location count as recent.
        location.setAccuracy(5);
        fixTime += 60000;
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    private static JsonObject call(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("bigboss.server.url") + "/" + path).openConnection();
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            // With no JSON the connection stays a GET.
            if (json != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // For 4xx and 5xx codes the body is read from the error stream, so failure envelopes
            // are parsed too.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            // Network failures surface as unchecked exceptions, so helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
