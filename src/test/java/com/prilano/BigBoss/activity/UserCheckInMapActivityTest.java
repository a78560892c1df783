/*
 * Checks that UserCheckInMapActivity follows a user's position on the map. The user is built from
 * the server's user detail after a GPS update and passed to the activity, and a later GPS update
 * must move the single marker rather than add a second one.
 */
package com.prilano.BigBoss.activity;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserCheckInMapActivityTest {

    @Test
    public void pollsTheUsersPositionOntoTheMap() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        JsonObject gps = new JsonObject();
        gps.addProperty("latitude", 3.1);
        gps.addProperty("longitude", 101.6);
        alice.call("gps/update", gps);
        // The check-in push carries the user as JSON; the receiver turns it into a User.
        User user = GsonUtil.newInstance().fromJson(alice.call("user/detail", null).get("data"), User.class);

        ActivityController<UserCheckInMapActivity> controller = Robolectric.buildActivity(UserCheckInMapActivity.class,
                new Intent().putExtra(Extra.EXTRA_OBJECT, user)).setup();
        // A one-slot array lets the lambda hand the map out, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        assertEquals(3.1, map[0].getMarkers().get(0).getPosition().latitude, 0);

        gps.addProperty("latitude", 3.4);
        alice.call("gps/update", gps);
        // Only a new read from the server can bring 3.4, so this wait shows the activity keeps
        // fetching the position while it is resumed.
        waitFor(() -> map[0].getMarkers().get(0).getPosition().latitude == 3.4);
        assertEquals(1, map[0].getMarkers().size());
        // Runs the rest of the lifecycle so the activity's pause, stop and destroy code runs
        // before the test ends.
        controller.pause().stop().destroy();
    }
}
