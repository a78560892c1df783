/*
 * Drives the active monitor screen for a MONITOR case created on the server. It covers the map
 * markers, location broadcasts, messages, the SOS button that must be held for three seconds, and
 * cancelling with the PIN. Main-looper time is advanced with idleFor, so the hold is simulated
 * without real waiting, while server replies are awaited with waitFor. A device fix is set through
 * fix before an SOS hold, because the panic case is raised at that fix; without one the screen
 * shows a location error instead. Server state is read back through activeCase and the broadcast
 * history.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.prilano.BigBoss.EmergencyTestSupport.activeCase;
import static com.prilano.BigBoss.EmergencyTestSupport.cancelWithPin;
import static com.prilano.BigBoss.EmergencyTestSupport.createCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.waitFor;
import static com.prilano.BigBoss.activity.monitor.MonitoringActivityTest.mapOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorActivatedModeActivityTest {

    /**
     * The case travels as the serializable EXTRA_OBJECT. setup runs the full lifecycle, so the map
     * callback has run before a test reads markers.
     */
    static MonitorActivatedModeActivity start(Case c) {
        return Robolectric.buildActivity(MonitorActivatedModeActivity.class,
                new Intent().putExtra(Extra.EXTRA_OBJECT, c)).setup().get();
    }

    /**
     * Dispatches one synthetic touch at (1,1), with both down time and event time set to now.
     */
    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void showsTripSendsMessagesAndHeldSosRaisesPanicWithMap() throws Exception {
        String token = user("Trip", true);
        Case c = createCase(token, "MONITOR", 3.1, 101.6);
        final MonitorActivatedModeActivity activity = start(c);
        List<Marker> markers = mapOf(activity).getMarkers();
        // The first marker sits at the destination latitude 3.11, not at the case's starting 3.1.
        assertEquals(3.11, markers.get(0).getPosition().latitude, 1e-9);
        // Sent to this app's package, with latitude under Extra.LAT and longitude under the
        // literal "LNG".
        activity.sendBroadcast(new Intent("ACTION_LOCATION").setPackage(activity.getPackageName())
                .putExtra(Extra.LAT, 3.105).putExtra("LNG", 101.605));
        idle();
        // The location adds a second marker instead of moving the first, so the list read earlier
        // now holds two.
        assertEquals(2, markers.size());
        assertEquals(3.105, markers.get(1).getPosition().latitude, 1e-9);

        EditText text = activity.findViewById(R.id.text);
        text.setText("On my way");
        activity.findViewById(R.id.send).performClick();
        // The field is cleared once the message is accepted, after which the history holds exactly
        // one entry.
        waitFor(() -> "".equals(text.getText().toString()));
        assertEquals(1, get(token, "emergencyBroadcast/history/" + c.id).getAsJsonArray("data").size());

        // This fix is the position the panic is raised at, which is 3.12.
        fix(3.12, 101.62);
        touch(activity.findViewById(R.id.sosButton), MotionEvent.ACTION_DOWN);
        // Advances the main looper by the full three seconds while the button is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivatedTalkActivity.class.getName(), next.getComponent().getClassName());
        // The panic screen is told to show the map.
        assertTrue(next.getBooleanExtra("EXTRA_SHOW_MAP", false));
        assertTrue(activity.isFinishing());
        JsonObject panic = activeCase(token);
        assertEquals("PANIC", panic.get("type").getAsString());
        assertEquals(3.12, panic.get("latitude").getAsDouble(), 1e-9);

        // The talk screen is built from the same intent. Its map menu opens MonitoringActivity
        // with the trip's 3.11 destination still on the case.
        ActivatedTalkActivity talk = Robolectric.buildActivity(ActivatedTalkActivity.class, next).setup().get();
        shadowOf(talk).clickMenuItem(R.id.action_open_map);
        Intent map = shadowOf(talk).getNextStartedActivity();
        assertEquals(MonitoringActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(3.11, ((Case) map.getSerializableExtra(Extra.EXTRA_OBJECT)).monitorDestination.latitude, 1e-9);
    }

    @Test
    public void sosReleasedBeforeThreeSecondsRaisesNothing() throws Exception {
        String token = user("Early", true);
        Case c = createCase(token, "MONITOR", 3.1, 101.6);
        MonitorActivatedModeActivity activity = start(c);
        fix(3.12, 101.62);
        View sos = activity.findViewById(R.id.sosButton);
        touch(sos, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 seconds of holding, the countdown is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sosCoundown).getVisibility());
        touch(sos, MotionEvent.ACTION_UP);
        // Releasing at 1.5 s stops the hold. Five more seconds pass and no panic is raised, and
        // the case stays MONITOR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.findViewById(R.id.sosCoundown).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("MONITOR", activeCase(token).get("type").getAsString());
    }

    @Test
    public void locationBeforeTheMapIsReadyIsSkipped() {
        Case c = createCase(user("Soon", true), "MONITOR", 3.1, 101.6);
        // Stops short of setup(), so the map callback is still pending when the first location
        // arrives.
        MonitorActivatedModeActivity activity = Robolectric.buildActivity(MonitorActivatedModeActivity.class,
                new Intent().putExtra(Extra.EXTRA_OBJECT, c)).create().start().resume().get();
        // delivered while the map's callback is still pending
        activity.broadcastReceiver.onReceive(activity, new Intent("ACTION_LOCATION").putExtra(Extra.LAT, 3.105).putExtra("LNG", 101.605));
        activity.sendBroadcast(new Intent("ACTION_LOCATION").setPackage(activity.getPackageName())
                .putExtra(Extra.LAT, 3.106).putExtra("LNG", 101.606));
        idle();
        List<Marker> markers = mapOf(activity).getMarkers();
        // Only the broadcast sent after idle adds a marker, so there are two markers, not three.
        assertEquals(2, markers.size());
        assertEquals(3.106, markers.get(1).getPosition().latitude, 1e-9);
    }

    @Test
    public void sosHeldBeforeAnyFixAsksForTheLocation() throws Exception {
        String token = user("NoFix", true);
        MonitorActivatedModeActivity activity = start(createCase(token, "MONITOR", 3.1, 101.6));
        touch(activity.findViewById(R.id.sosButton), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With no fix ever set, holding SOS shows the ErrorGetGPSLocation dialog, keeps the screen
        // open, and leaves the case as MONITOR.
        assertEquals(activity.getString(R.string.ErrorGetGPSLocation),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals("MONITOR", activeCase(token).get("type").getAsString());
    }

    @Test
    public void cancelEndsTheMonitorWithThePin() throws Exception {
        String token = user("End", true);
        Case c = createCase(token, "MONITOR", 3.1, 101.6);
        // cancelWithPin drives the screen's cancel flow, after which the server reports no active
        // case.
        cancelWithPin(start(c));
        assertNull(activeCase(token));
    }
}
