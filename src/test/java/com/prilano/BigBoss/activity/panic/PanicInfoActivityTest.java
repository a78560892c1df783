/*
 * Checks the screen a guardian sees for a friend's emergency case. The screen is opened the way
 * the panic list opens it, and the test covers the map markers and the message or voice message of
 * the selected case. It also covers acknowledgement, following the friend's moves, switching cases
 * by tapping another owner's marker, and monitor trips with their destination. The controller
 * field holds the open activity so tearDown can destroy it after each test.
 */
package com.prilano.BigBoss.activity.panic;

import android.arch.persistence.room.Room;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.database.AppDatabase;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PanicInfoActivityTest {
    /**
     * Set by open() or a test that builds its own controller; left null when no screen was opened.
     */
    private ActivityController<PanicInfoActivity> controller;

    /** Opens panic info the way the app does: from the panic list. */
    PanicInfoActivity open() {
        // tapFirstCase yields the intent the panic list would start for its first row.
        controller = Robolectric.buildActivity(PanicInfoActivity.class, GuardianFixture.tapFirstCase()).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the screen stops whatever it keeps running, so it does not outlive the test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Waits for the asynchronous map callback and returns the map.
     */
    static GoogleMap map(PanicInfoActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Returns the drawable resource id the image was created from, so play and pause icons can be
     * told apart.
     */
    static int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsFriendsCaseMarksItAcknowledgedAndFollowsIt() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        // raise returns the new case id, which say needs to attach the message.
        int caseId = alice.raise("PANIC", 3.1, 101.6);
        alice.say(caseId, "Help me");

        PanicInfoActivity activity = open();
        TextView message = activity.findViewById(R.id.message);
        waitFor(() -> "Help me".equals(message.getText().toString()));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.time_ago_just_now), ((TextView) activity.findViewById(R.id.createAt)).getText().toString());
        GoogleMap map = map(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Alice", ((Case) map.getMarkers().get(0).getTag()).owner.getUserName());
        // Viewing the case must mark it acknowledged in the guardian's own PANIC list.
        waitFor(() -> GuardianFixture.call(me.token, "emergencyCase/list/PANIC", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("acknowledged").getAsBoolean());

        alice.moveTo(3.2, 101.7);
        alice.say(caseId, "Now at the mall");
        Marker marker = map.getMarkers().get(0);
        // The same marker object must move to the new latitude, not be replaced.
        waitFor(() -> marker.getPosition().latitude == 3.2);
        // This broadcast prompts the screen to reload the latest message.
        activity.sendBroadcast(new Intent(Extra.ACTION_UPDATE_MESSAGE));
        waitFor(() -> "Now at the mall".equals(message.getText().toString()));
        // Still one marker: the move updated it rather than adding one.
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void voiceMessageIsDownloadedOnceThenPlaysAndPauses() throws Exception {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        int caseId = alice.raise("PANIC", 3.1, 101.6);
        alice.sayAudio(caseId, new byte[]{1, 2, 3, 4});
        // The history entry's content is the audio file name, and its id is the key of the local
        // message row.
        JsonElement audio = GuardianFixture.call(me.token, "emergencyBroadcast/history/" + caseId, null).getAsJsonArray("data").get(0);
        int messageId = audio.getAsJsonObject().get("id").getAsInt();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, audio.getAsJsonObject().get("content").getAsString());
        // ShadowMediaPlayer can only prepare sources it has been told about; this registers 60000
        // ms of audio with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        PanicInfoActivity activity = open();
        ImageView play = activity.findViewById(R.id.audio);
        // An audio message shows the play button in place of the text.
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());

        play.performClick();
        waitFor(() -> iconOf(play) == R.drawable.ic_pause_circle_filled_black_24dp);
        // The download wrote all four bytes of the voice message.
        assertEquals(4, file.length());
        // This opens the app's Room database by its file name; main-thread queries are allowed
        // because the test polls it directly.
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "database-bigboss")
                .allowMainThreadQueries().build();
        waitFor(() -> db.messageDao().findById(messageId).downloaded);
        assertEquals(file.getAbsolutePath(), db.messageDao().findById(messageId).path);

        // A second click pauses, after which the next click would start playing again.
        play.performClick();
        waitFor(() -> activity.mStartPlaying);
        assertEquals(R.drawable.ic_play_circle_filled_black_24dp, iconOf(play));
        // With the downloaded file gone, a fresh download would recreate it, so the file's absence
        // shows the stored path was used.
        file.delete();
        play.performClick();
        waitFor(() -> iconOf(play) == R.drawable.ic_pause_circle_filled_black_24dp);
        assertTrue("played from the recorded path, not downloaded again", !file.exists());
    }

    @Test
    public void tappingAnotherOwnersMarkerSelectsTheirCase() {
        GuardianFixture me = new GuardianFixture();
        GuardianFixture.Friend alice = me.friend("Alice");
        GuardianFixture.Friend bob = me.friend("Bob");
        alice.say(alice.raise("PANIC", 3.1, 101.6), "Alice here");
        bob.say(bob.raise("PANIC", 3.5, 101.9), "Bob here");

        PanicInfoActivity activity = open();
        TextView message = activity.findViewById(R.id.message);
        waitFor(() -> "Alice here".equals(message.getText().toString()));
        GoogleMap map = map(activity);
        waitFor(() -> map.getMarkers().size() == 2);
        // Marker order is not fixed, so Bob's marker is chosen by the owner on its tag.
        Marker bobs = map.getMarkers().get(((Case) map.getMarkers().get(0).getTag()).owner.getUserName().equals("Bob") ? 0 : 1);
        map.clickMarker(bobs);
        waitFor(() -> "Bob here".equals(message.getText().toString()));
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Bob", activity.getSupportActionBar().getTitle());
    }

    /** A monitored trip of the friend to a named destination, as the server returns it. */
    static JsonObject trip(GuardianFixture.Friend friend, double latitude, String address) {
        JsonObject k = new JsonObject();
        k.addProperty("type", "MONITOR");
        k.addProperty("latitude", latitude);
        k.addProperty("longitude", 101.6);
        k.addProperty("destinationLatitude", latitude + 0.01);
        k.addProperty("destinationLongitude", 101.61);
        k.addProperty("address", address);
        return friend.call("emergencyCase/create", k).getAsJsonObject("data");
    }

    @Test
    public void tappingAnotherOwnersMarkerInMonitorModeShowsTheirDestination() {
        GuardianFixture me = new GuardianFixture();
        // Alice's trip is parsed into a Case so it can be passed as intent extras.
        Case alice = GsonUtil.newInstance().fromJson(trip(me.friend("Alice"), 3.1, "Mall"), Case.class);
        trip(me.friend("Bob"), 3.5, "Park");

        // opened as a monitor case notification opens it
        controller = Robolectric.buildActivity(PanicInfoActivity.class, new Intent().putExtra("EXTRA_IS_MONITOR", true)
                .putExtra("EXTRA_OBJECT2", alice).putExtra(Extra.EXTRA_OBJECT, new ArrayList<>(Collections.singletonList(alice)))).setup();
        PanicInfoActivity activity = controller.get();
        TextView address = activity.findViewById(R.id.address);
        assertEquals(activity.getString(R.string.dest_value, "Mall"), address.getText().toString());
        GoogleMap map = map(activity);
        // Two trips give four markers, and only those with isCanClick set are tapped, so only
        // Bob's selectable marker is clicked.
        waitFor(() -> map.getMarkers().size() == 4);
        for (Marker marker : map.getMarkers()) {
            Case tag = (Case) marker.getTag();
            if (tag.isCanClick && tag.owner.getUserName().equals("Bob")) {
                map.clickMarker(marker);
            }
        }
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(activity.getString(R.string.dest_value, "Park"), address.getText().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void sheetOpensTheCaseLocationInMaps() {
        GuardianFixture me = new GuardianFixture();
        me.friend("Alice").raise("PANIC", 3.25, 101.5);
        Intent next = GuardianFixture.fromSheet(1);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // a device language that writes decimals with a comma keeps the dot in the geo URI
        assertEquals(Uri.parse("geo:0,0?q=3.250000,101.500000"), next.getData());
    }
}
