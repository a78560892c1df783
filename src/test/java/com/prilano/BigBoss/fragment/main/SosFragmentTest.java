/*
 * Checks the SOS tab of the home screen against the server. home signs in, keeps the token for
 * activeCase and waits for the start-up active-case check. The tests then set a location with fix,
 * trigger panic by button or by volume keys, and compare the case handed to ActivatedTalkActivity
 * with the case the server reports as active. Without a location, panic only shows an error. Each
 * other entry must start its own screen, and monitoring must pass the location on.
 */
package com.prilano.BigBoss.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.CCTVComingSoonActivity;
import com.prilano.BigBoss.activity.countdown.CountDownActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.activity.monitor.RequestMonitoringActivity;
import com.prilano.BigBoss.activity.monitor.WriteMessageActivity;
import com.prilano.BigBoss.activity.overrite.OverrideHistoryActivity;
import com.prilano.BigBoss.activity.overrite.OverrideListActivity;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.panic.PanicListActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilano.BigBoss.HomeTestSupport.*;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SosFragmentTest {

    /**
     * Set by home, so activeCase works only after home has been called in the same test.
     */
    String token;

    HomeActivity home() throws Exception {
        token = signIn("sos");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the active-case check finds none
        waitFor(() -> !home.loadingDialog.isShowing());
        return home;
    }

    JsonObject activeCase() {
        // Returns null when the server's data is JSON null, meaning no active case. Otherwise the
        // endpoint is queried again and its data object returned.
        return get(token, "emergencyCase/activeCase").get("data").isJsonNull() ? null
                : get(token, "emergencyCase/activeCase").getAsJsonObject("data");
    }

    void assertPanicOpened(HomeActivity home, double lat) throws Exception {
        Case opened = (Case) started(home, ActivatedTalkActivity.class).getSerializableExtra(Extra.EXTRA_OBJECT);
        assertEquals("PANIC", opened.type);
        // The id must match the server's active case, which shows the screen got the case that was
        // actually created.
        assertEquals(opened.id, activeCase().get("id").getAsInt());
        // With a 1e-9 tolerance, the latitude stored at the server must equal the one given to
        // fix.
        assertEquals(lat, activeCase().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void panicButtonRaisesPanicAtTheFix() throws Exception {
        HomeActivity home = home();
        // Each test uses its own coordinates, so the latitude check can tell which location
        // reached the server.
        fix(3.15, 101.7);
        home.findViewById(R.id.panic).performClick();
        assertPanicOpened(home, 3.15);
    }

    @Test
    public void volumeKeyGestureRaisesPanic() throws Exception {
        HomeActivity home = home();
        fix(3.16, 101.71);
        // Three rounds of volume down then up, six presses in all, make the gesture.
        for (int i = 0; i < 3; i++) {
            home.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertPanicOpened(home, 3.16);
    }

    @Test
    public void panicWithoutFixTellsAndCreatesNothing() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.panic).performClick();
        // idle runs the click's posted work so the error dialog exists before getLatestDialog is
        // called.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.ErrorGetGPSLocation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The wait and the second idle give any delayed case request time to reach the server, so
        // a null active case means none was created.
        Thread.sleep(500);
        idle();
        assertEquals(null, activeCase());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        HomeActivity home = home();
        fix(3.17, 101.72);
        // ids and screens are parallel arrays: each id's click must start the class at the same
        // index.
        int[] ids = {R.id.countdown, R.id.request_monitoring, R.id.panic_list, R.id.override_list,
                R.id.override_history, R.id.cctv};
        Class<?>[] screens = {CountDownActivity.class, RequestMonitoringActivity.class, PanicListActivity.class,
                OverrideListActivity.class, OverrideHistoryActivity.class, CCTVComingSoonActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            started(home, screens[i]);
        }
        // Monitoring is checked on its own because its intent must carry the location given to
        // fix, 3.17 and 101.72.
        home.findViewById(R.id.monitor).performClick();
        Intent write = started(home, WriteMessageActivity.class);
        assertEquals(3.17, write.getDoubleExtra(Extra.LAT, 0), 1e-9);
        assertEquals(101.72, write.getDoubleExtra(Extra.LNG, 0), 1e-9);
    }
}
