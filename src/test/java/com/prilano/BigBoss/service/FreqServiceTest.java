/*
 * Starts FreqService as a signed-in user with location permission and a frequency of 15, then sets
 * a location. It checks that the service broadcast the location as ACTION_LOCATION and stored it
 * at the server, where the guardian fixture reads it back through gps/location.
 */
package com.prilano.BigBoss.service;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.TestApi;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreqServiceTest {

    @Test
    public void sendsEachFixToTheServerAndBroadcastsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine-location permission, the login flag and the frequency are all set before the
        // service starts, since it may read them when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GuardianFixture me = new GuardianFixture();
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        SaveGame.getInstance().saveScore(Extra.EXTRA_FREQ_TIME, 15);

        Robolectric.buildService(FreqService.class).create().startCommand(0, 1);
        TestApi.fix(3.139, 101.687);

        Intent sent = null;
        // The loop keeps the last ACTION_LOCATION broadcast. If none was sent, sent stays null and
        // the assertions below throw.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent = "ACTION_LOCATION".equals(i.getAction()) ? i : sent;
        }
        assertEquals(3.139, sent.getDoubleExtra(Extra.LAT, 0), 1e-9);
        assertEquals(101.687, sent.getDoubleExtra("LNG", 0), 1e-9);
        JsonObject ask = new JsonObject();
        ask.addProperty("email", me.email);
        // The upload can lag the broadcast, so the server is polled until its latitude equals
        // 3.139 before the longitude is compared.
        TestApi.waitFor(() -> GuardianFixture.call(me.token, "gps/location", ask)
                .getAsJsonObject("data").get("latitude").getAsDouble() == 3.139);
        assertEquals(101.687, GuardianFixture.call(me.token, "gps/location", ask)
                .getAsJsonObject("data").get("longitude").getAsDouble(), 1e-9);
    }
}
