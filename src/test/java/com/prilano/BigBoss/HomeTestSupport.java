package com.prilano.BigBoss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the home screens (#7): a user signed in through the stand-in server (both PINs
 * set, the app holding their token), GPS fixes fed to the framework LocationManager, bounded waits.
 */
public class HomeTestSupport {
    private static long fixTime = System.currentTimeMillis();

    /** Registers and signs in a user with both PINs set; returns their access token. */
    public static String signIn(String name) {
        String email = name + "_" + System.nanoTime() + "@test.example";
        String token = TestApi.registerAndLogin(email, "secret1", name, "13" + (System.nanoTime() % 100000000L));
        JsonObject body = new JsonObject();
        body.addProperty("deactivatePin", "1234");
        body.addProperty("deactivatePinFake", "4321");
        TestApi.post(token, "user/update", body);
        SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, token);
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        SaveGame.getInstance().saveString("email", email);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return token;
    }

    /** The user as the app parses them from user/detail. */
    public static User user(String token) {
        return GsonUtil.newInstance().fromJson(get(token, "user/detail").get("data"), User.class);
    }

    public static JsonObject get(String token, String path) {
        return TestApi.get(token, path);
    }

    public static JsonObject post(String token, String path, Object body) {
        return TestApi.post(token, path, body);
    }

    /** Feeds one GPS fix to the device's location service. */
    public static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        fixTime += 60000;
        location.setTime(fixTime);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    /** Waits until the activity has started the given screen; returns that intent. */
    public static Intent started(Activity activity, Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (about 10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("condition not reached", condition.call());
    }
}
