/*
 * A Robolectric test for the GPS interval picker. The activity starts with the current interval as
 * an extra, marks that entry and, on a tap, saves the new interval on the server. It also stores
 * it in SaveGame, returns it as the activity result and broadcasts ACTION_UPDATE_FREQ_TIME.
 */
package com.prilano.BigBoss.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTimeActivityTest {

    @Test
    public void chosenIntervalIsSavedOnTheServerAndInTheApp() {
        String token = signIn(user("Tracker"));
        FrequencyTimeActivity activity = Robolectric.buildActivity(FrequencyTimeActivity.class,
                new Intent().putExtra("GPS_UPDATE_FREQ", 15)).setup().get();
        // Running the looper lays out the rows so getChildAt can find them.
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View fiveMinutes = list.getChildAt(1);
        assertEquals("5 minutes", ((TextView) fiveMinutes.findViewById(R.id.name)).getText().toString());
        // Row 2 is marked because the activity was started with 15.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.mark).getVisibility());

        fiveMinutes.performClick();
        // Both the server value and the closed loading dialog are awaited, so the local save and
        // result are in place before they are checked.
        waitFor(() -> userDetail(token).get("gpsUpdateFreq").getAsInt() == 5 && !activity.loadingDialog.isShowing());
        assertEquals(5, SaveGame.getInstance().loadScore(Extra.EXTRA_FREQ_TIME));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the new interval under the same "GPS_UPDATE_FREQ" key used to start
        // the screen.
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("GPS_UPDATE_FREQ", 0));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Extra.ACTION_UPDATE_FREQ_TIME.equals(i.getAction())));
    }
}
