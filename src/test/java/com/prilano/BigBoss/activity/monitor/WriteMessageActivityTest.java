/*
 * Tests the screen that starts a monitored trip. It receives the destination as LAT and "LNG"
 * extras and takes the message from a preset option or the text field. On start monitor it creates
 * a MONITOR case at the current fix and opens the monitor screen. The server's active case and
 * broadcast history confirm what was sent. Without a fix the screen shows a location error and
 * creates nothing.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilano.BigBoss.EmergencyTestSupport.activeCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteMessageActivityTest {

    static WriteMessageActivity start() {
        // The destination is 3.2, 101.7. The case's own position comes from the fix, not from
        // these extras.
        Intent intent = new Intent().putExtra(Extra.LAT, 3.2).putExtra("LNG", 101.7);
        return Robolectric.buildActivity(WriteMessageActivity.class, intent).setup().get();
    }

    @Test
    public void startMonitorCreatesMonitorCaseAndOpensMonitorScreen() throws Exception {
        String token = user("Walker", true);
        final WriteMessageActivity activity = start();
        fix(3.1, 101.6);
        // Clicking the preset message2 copies its text into the message field.
        activity.findViewById(R.id.message2).performClick();
        assertEquals(((TextView) activity.findViewById(R.id.message2)).getText().toString(),
                ((EditText) activity.findViewById(R.id.message)).getText().toString());
        activity.findViewById(R.id.startMonitor).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonitorActivatedModeActivity.class.getName(), next.getComponent().getClassName());
        Case opened = (Case) next.getSerializableExtra(Extra.EXTRA_OBJECT);
        // The extras' destination goes into the opened case and into the server's
        // monitorDestination, while the case latitude is the 3.1 fix.
        assertEquals(3.2, opened.monitorDestination.latitude, 1e-9);
        JsonObject server = activeCase(token);
        assertEquals("MONITOR", server.get("type").getAsString());
        assertEquals(3.1, server.get("latitude").getAsDouble(), 1e-9);
        assertEquals(101.7, server.getAsJsonObject("monitorDestination").get("longitude").getAsDouble(), 1e-9);
        // The first history entry holds the preset that was sent, compared literally.
        assertEquals("I am taking a taxi.", get(token, "emergencyBroadcast/history/" + opened.id)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void withoutAFixNothingIsCreated() throws Exception {
        String token = user("NoFix", true);
        WriteMessageActivity activity = start();
        // Runs pending startup work. No fix is ever set in this test.
        idle();
        activity.findViewById(R.id.startMonitor).performClick();
        // The error dialog may appear after the click returns, so the test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.ErrorGetGPSLocation),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activeCase(token));
    }
}
