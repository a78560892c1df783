/*
 * Checks how the app's two scheduled jobs react to isSupportRuningBackground. runJobs schedules
 * them, pops their two start intents in a fixed order and runs each service, while alarmTargets
 * lists the classes the alarm manager will start. With the flag off the jobs start nothing and set
 * no alarm. With it on, each job starts FreqService with the saved frequency, and alarms exist for
 * FreqService and for a repeating SystemReceiver. A second test checks that home-key presses show
 * no toast once SendBroadcastService is destroyed.
 */
package com.prilano.BigBoss.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.prilano.BigBoss.util.Application;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.SystemReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobServicesTest {

    /** Schedules the app's two jobs and runs each start the job stand-in makes. */
    private void runJobs(ShadowApplication app) {
        Application.getInstance().startJobService();
        // The order matters: JobFreqService must start first and MyJobService second, as asserted
        // below.
        Intent first = app.getNextStartedService();
        Intent second = app.getNextStartedService();
        assertEquals(JobFreqService.class.getName(), first.getComponent().getClassName());
        assertEquals(MyJobService.class.getName(), second.getComponent().getClassName());
        Robolectric.buildService(JobFreqService.class, first).create().startCommand(0, 1);
        Robolectric.buildService(MyJobService.class, second).create().startCommand(0, 1);
    }

    /** The class each scheduled alarm starts; with repeating, only of the alarms that repeat. */
    private List<String> alarmTargets(boolean repeating) {
        List<String> targets = new ArrayList<>();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Application.getInstance().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // interval > 0 marks a repeating alarm; with repeating false, every alarm is kept.
            if (!repeating || a.interval > 0) {
                // The target is read from the intent saved inside each alarm's PendingIntent.
                targets.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
            }
        }
        return targets;
    }

    @Test
    public void jobsStartTheFrequencyAlarmOnlyWhenBackgroundRunningIsSupported() {
        ShadowApplication app = shadowOf(Application.getInstance());
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        SaveGame.getInstance().saveScore(Extra.EXTRA_FREQ_TIME, 15);

        runJobs(app);
        // Nothing further started: with background running unsupported, neither job starts
        // FreqService.
        assertNull(app.getNextStartedService());
        assertTrue(alarmTargets(false).isEmpty());

        // The flag is a public field set directly, and it stays set for the rest of this test.
        Application.getInstance().isSupportRuningBackground = true;
        runJobs(app);
        // Two FreqService starts, one per job, each carrying 15 from EXTRA_FREQ_TIME as
        // EXTRA_VALUE.
        for (int job = 0; job < 2; job++) {
            Intent freq = app.getNextStartedService();
            assertEquals(FreqService.class.getName(), freq.getComponent().getClassName());
            assertEquals(15, freq.getIntExtra(Extra.EXTRA_VALUE, 0));
        }
        // alarmTargets(false) covers all alarms, so the FreqService alarm need not repeat, while
        // the SystemReceiver alarm must.
        assertTrue(alarmTargets(false).contains(FreqService.class.getName()));
        assertTrue(alarmTargets(true).contains(SystemReceiver.class.getName()));
    }

    @Test
    public void sendBroadcastServiceCountsNoHomePressOnceDestroyed() {
        Robolectric.buildService(SendBroadcastService.class).create().destroy();
        // Five home-key presses, each sent as ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey,
        // arrive after the service is already destroyed.
        for (int press = 0; press < 5; press++) {
            Application.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        }
        // Broadcasts are delivered on the main looper, so it is idled before checking that no
        // toast appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
