/*
 * Checks the override list, where a guardian taps a friend to override them. A successful tap
 * records an OVERRIDE event on the server and starts the info screen, which shows the friend's
 * last GPS fix on a map. A tap refused by the server starts nothing. openList is shared with the
 * history test to open the list once its rows have loaded.
 */
package com.prilano.BigBoss.activity.overrite;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilano.BigBoss.GuardianFixture.row;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OverrideListActivityTest {

    /**
     * Opens the list and blocks until the adapter holds exactly the given number of rows.
     */
    static OverrideListActivity openList(int rows) {
        OverrideListActivity activity = Robolectric.buildActivity(OverrideListActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        return activity;
    }

    @Test
    public void tapStartsTheOverrideAndOpensTheUsersMap() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        JsonObject gps = new JsonObject();
        gps.addProperty("latitude", 3.1);
        gps.addProperty("longitude", 101.6);
        // Alice reports a position so the info screen has a location to put on the map.
        alice.call("gps/update", gps);

        OverrideListActivity list = openList(1);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        assertEquals("Alice", ((TextView) row(rv, 0).findViewById(R.id.name)).getText().toString());
        row(rv, 0).performClick();
        // A one-element array lets the lambda store the started intent while it waits.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = GuardianFixture.nextStarted(list)) != null);
        assertEquals(OverriteInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // Reads page 0 of the guardian's OVERRIDE events; the newest entry must be of type
        // OVERRIDE.
        assertEquals("OVERRIDE", GuardianFixture.call(me.token, "emergencyCase/eventHistory2/0/OVERRIDE", null)
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject().get("type").getAsString());

        // The info screen is built from the captured intent, the same one the app would deliver.
        OverriteInfoActivity info = Robolectric.buildActivity(OverriteInfoActivity.class, next[0]).setup().get();
        assertEquals("Alice", info.getSupportActionBar().getTitle());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        // A delta of 0 demands the marker sit exactly at the reported latitude of 3.1.
        assertEquals(3.1, map[0].getMarkers().get(0).getPosition().latitude, 0);
        assertEquals("Alice", ((User) next[0].getSerializableExtra(Extra.EXTRA_OBJECT)).getUserName());
    }

    @Test
    public void refusedOverrideOpensNothing() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        OverrideListActivity list = openList(1);
        JsonObject contact = new JsonObject();
        contact.addProperty("id", alice.contactId);
        // Alice removes the contact after the list has loaded, so the row is stale and the server
        // refuses the override.
        alice.call("emergency/delete", contact);

        row((RecyclerView) list.findViewById(R.id.recycler_view), 0).performClick();
        // The test waits for the progress dialog to close, then expects no activity to have
        // started.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(GuardianFixture.nextStarted(list));
    }
}
