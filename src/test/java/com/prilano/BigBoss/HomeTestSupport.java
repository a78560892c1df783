/*
 * Registers a user with a real and a fake deactivation PIN and saves their session and email as
 * the app's login. It grants location permissions only. The home-screen tests call signIn first,
 * then read the user back or wait for the screens an activity starts.
 */
package com.prilano.BigBoss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.SaveGame;

import org.robolectric.RuntimeEnvironment;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the home screens: a user signed in through the stand-in server (both PINs
 * set, the app holding their token); fixes and waits are in {@link TestApi}.
 */
public class HomeTestSupport {

    /** Registers and signs in a user with both PINs set; returns their access token. */
    public static String signIn(String name) {
        String email = TestApi.newEmail(name + "_");
        String token = TestApi.registerAndLogin(email, name);
        JsonObject body = new JsonObject();
        body.addProperty("deactivatePin", "1234");
        body.addProperty("deactivatePinFake", "4321");
        TestApi.post(token, "user/update", body);
        TestApi.signIn(token);
        // Saved under the key "email", the same key TestApi.saveLogin uses.
        SaveGame.getInstance().saveString("email", email);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return token;
    }

    /** The user as the app parses them from user/detail. */
    public static User user(String token) {
        // Parsing with the app's own GsonUtil applies the same conversions the app does, such as
        // its date reading.
        return GsonUtil.newInstance().fromJson(TestApi.userDetail(token), User.class);
    }

    /** Waits until the activity has started the given screen; returns that intent. */
    public static Intent started(Activity activity, Class<?> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each pass takes every intent started so far. Intents for other screens are dropped,
            // and of several matches the last one wins.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
