package com.prilano.BigBoss;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import java.util.concurrent.Callable;

/**
 * Test helper of the account screens' tests: waits for the app's network round trips and makes
 * users on the stand-in server as another device of the same user would.
 */
public class AccountTestSupport {
    public static final String PASSWORD = "secret12";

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

    public static String newEmail(String tag) {
        return tag + System.nanoTime() + "@test.example";
    }

    /** Registers the user on the server and returns the access token of a login. */
    public static String registerAndLogin(String email) {
        return TestApi.registerAndLogin(email, PASSWORD, "Alice", "60123456789");
    }

    /** Logs in on the server: the envelope of user/login. */
    public static JsonObject login(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return TestApi.post(null, "user/login", body);
    }

    public static String token(JsonObject login) {
        return login.getAsJsonObject("data").getAsJsonObject("accessToken").get("accessToken").getAsString();
    }

    /** The user as the server holds it. */
    public static JsonObject userDetail(String token) {
        return TestApi.get(token, "user/detail").getAsJsonObject("data");
    }

    /** Stores a signed-in session as LoginActivity does. */
    public static void saveLogin(String email, String token) {
        SaveGame.getInstance().saveString("PREF_REFRESH_TOKEN", token);
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        SaveGame.getInstance().saveString("email", email);
        SaveGame.getInstance().saveString("password", PASSWORD);
    }
}
