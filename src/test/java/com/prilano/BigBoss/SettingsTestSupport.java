package com.prilano.BigBoss;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper of the settings and profile screens (#10): users made on the stand-in server, the
 * app signed in as one of them, calls as that user or another, bounded waits.
 */
public class SettingsTestSupport {
    public static final String PASSWORD = "secret12";
    private static long phone = 12000000L + System.nanoTime() % 1000000L;

    /** Registers a user with a unique email and phone number and returns their access token. */
    public static String user(String name) {
        return TestApi.registerAndLogin(name + System.nanoTime() + "@test.example", PASSWORD, name, "1" + (++phone));
    }

    /** Signs the app in as the user behind the token, as LoginActivity does. */
    public static String signIn(String token) {
        SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, token);
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        return token;
    }

    public static JsonObject post(String token, String path, Object body) {
        return TestApi.post(token, path, body);
    }

    public static JsonObject get(String token, String path) {
        return TestApi.get(token, path);
    }

    /** The user as the server holds it. */
    public static JsonObject me(String token) {
        return get(token, "user/detail").getAsJsonObject("data");
    }

    /** Adds a FAMILY or GROUP contact by phone number for the user behind the token. */
    public static JsonObject addContact(String token, String phoneNo, String type) {
        JsonObject body = new JsonObject();
        body.addProperty("phoneNo", phoneNo);
        body.addProperty("type", type);
        return post(token, "emergency/create", body);
    }

    /** Runs what is due on the main looper (fragment transactions, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after about 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached within 10 s");
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
