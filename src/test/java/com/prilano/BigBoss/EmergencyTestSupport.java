/*
 * Sets up logged-in users with deactivation PIN 1234 and creates emergency cases for them through
 * the server at bigboss.server.url. Server replies are converted into the app's Case model. It
 * also drives the PIN screen to cancel an emergency. Callers use user() first, then createCase()
 * with its token, then cancelWithPin() or activeCase().
 */
package com.prilano.BigBoss;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.activity.panic.VerifyPinActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.object.MonitorDestination;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the own-emergency screens: a logged-in user with a PIN, cases made through
 * the stand-in server (fixes and waits are in {@link TestApi}).
 */
public class EmergencyTestSupport {
    public static final String PIN = "1234";
    /**
     * Counter appended to the name so that users registered in one run get distinct emails and
     * names.
     */
    private static int seq;

    /** Registers a user with deactivation PIN {@link #PIN}; with login, the app sends their token. */
    public static String user(String name, boolean login) {
        seq++;
        String token = TestApi.registerAndLogin(TestApi.newEmail(name + seq + "_"), name);
        JsonObject body = new JsonObject();
        body.addProperty("deactivatePin", PIN);
        TestApi.post(token, "user/update", body);
        // Only the logged-in user gets the location and audio permissions, since the other users
        // never open a screen.
        if (login) {
            SaveGame.getInstance().saveString(Extra.PREF_REFRESH_TOKEN, token);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        }
        return token;
    }

    /** Creates a case as the SOS tab does and returns it as the app's model. */
    public static Case createCase(String token, String type, double lat, double lng) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("latitude", lat);
        body.addProperty("longitude", lng);
        // A MONITOR case also needs a destination, placed 0.01 degrees north-east of the start.
        // For example, 3.00, 101.00 gives 3.01, 101.01.
        if (type.equals("MONITOR")) {
            body.addProperty("destinationLatitude", lat + 0.01);
            body.addProperty("destinationLongitude", lng + 0.01);
        }
        Case c = toCase(TestApi.post(token, "emergencyCase/create", body).getAsJsonObject("data"));
        // The new case's id is also stored in SaveGame under Extra.EXTRA_ID.
        SaveGame.getInstance().saveScore(Extra.EXTRA_ID, c.id);
        return c;
    }

    /**
     * Reads the fields from the case object in a server reply. Any missing required field makes
     * get return null and throws.
     */
    public static Case toCase(JsonObject o) {
        Case c = new Case();
        c.id = o.get("id").getAsInt();
        c.type = o.get("type").getAsString();
        c.status = o.get("status").getAsString();
        c.latitude = o.get("latitude").getAsDouble();
        c.longitude = o.get("longitude").getAsDouble();
        c.reachOutNo = o.get("reachOutNo").getAsInt();
        c.owner = new User();
        c.owner.setUserName(o.getAsJsonObject("owner").get("userName").getAsString());
        // monitorDestination is set only when the reply has the key, so other case types leave it
        // null.
        if (o.has("monitorDestination")) {
            c.monitorDestination = new MonitorDestination();
            c.monitorDestination.latitude = o.getAsJsonObject("monitorDestination").get("latitude").getAsDouble();
            c.monitorDestination.longitude = o.getAsJsonObject("monitorDestination").get("longitude").getAsDouble();
        }
        return c;
    }

    /** Cancel on an emergency screen: it asks for the PIN, {@link #PIN} is typed, and the screen closes. */
    public static void cancelWithPin(Activity activity) {
        activity.findViewById(R.id.cancel).performClick();
        // The PIN screen must be the next screen started. Building it with that same intent passes
        // on any extras the emergency screen put there.
        Intent pinIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        VerifyPinActivity pin = Robolectric.buildActivity(VerifyPinActivity.class, pinIntent).setup().get();
        ((EditText) pin.findViewById(R.id.password)).setText(PIN);
        pin.findViewById(R.id.next).performClick();
        // Verifying the PIN happens asynchronously, so this waits for the original screen to
        // finish, for at most about 12 seconds.
        TestApi.waitFor(activity::isFinishing);
    }

    /** The caller's newest active case on the server, or null. */
    public static JsonObject activeCase(String token) {
        JsonObject r = TestApi.get(token, "emergencyCase/activeCase");
        // The server answers with an explicit JSON null when there is no active case.
        return r.get("data").isJsonNull() ? null : r.getAsJsonObject("data");
    }
}
