/*
 * Opens the monitoring map for a MONITOR case and checks its two markers. mapOf is shared with the
 * monitor screen tests to reach the GoogleMap inside the map fragment.
 */
package com.prilano.BigBoss.activity.monitor;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.prilano.BigBoss.EmergencyTestSupport.createCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.idle;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MonitoringActivityTest {

    /**
     * getMapAsync hands the map to a callback, and idle runs it before the array is read. The
     * array lets the lambda store the map; it stays null if the callback did not run.
     */
    static GoogleMap mapOf(FragmentActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @Test
    public void showsOwnerPositionAndDestination() {
        Case c = createCase(user("Mapped", true), "MONITOR", 3.1, 101.6);
        MonitoringActivity activity = Robolectric.buildActivity(MonitoringActivity.class,
                new Intent().putExtra(Extra.EXTRA_OBJECT, c)).setup().get();
        List<Marker> markers = mapOf(activity).getMarkers();
        // The owner's position at 3.1 comes first, and the destination at 3.11, 101.61 second.
        assertEquals(2, markers.size());
        assertEquals(3.1, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(3.11, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(101.61, markers.get(1).getPosition().longitude, 1e-9);
    }
}
