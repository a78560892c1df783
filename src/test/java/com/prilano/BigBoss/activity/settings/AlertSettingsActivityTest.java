/*
 * Robolectric tests for the alert settings screen. The screen loads the user's switches
 * asynchronously, sends a server update on each toggle and shows loadingDialog while it waits.
 * Turning distance alerts off goes through a confirmation dialog. Keeping them on leads to a
 * thank-you dialog instead. Tests read the user record from the server after each step.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;

import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertSettingsActivityTest {

    /**
     * A fresh user starts with distance alerts on. The switch being checked with no loading dialog
     * showing is therefore taken as the load being complete. loadingDialog is read directly from
     * the activity.
     */
    static AlertSettingsActivity startLoaded() {
        AlertSettingsActivity activity = Robolectric.setupActivity(AlertSettingsActivity.class);
        SwitchCompat distance = activity.findViewById(R.id.alert_distance);
        waitFor(() -> distance.isChecked() && !activity.loadingDialog.isShowing());
        return activity;
    }

    @Test
    public void switchesUpdateTheUserAndTurningOffDistanceAlertsAsksFirst() {
        String token = signIn(user("Alerted"));
        AlertSettingsActivity activity = startLoaded();
        SwitchCompat group = activity.findViewById(R.id.alert_close_group);
        SwitchCompat distance = activity.findViewById(R.id.alert_distance);
        // The group switch updates the server right away, and the closed loading dialog marks when
        // that update finished.
        group.performClick();
        waitFor(() -> !activity.loadingDialog.isShowing());
        assertEquals(false, userDetail(token).get("emergencyGroup").getAsBoolean());

        distance.performClick();
        idle();
        // The switch stays on after the click, because the change waits for the answer in the
        // dialog.
        assertTrue(distance.isChecked());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming turns the switch off only after the server update, so the test waits for
        // that.
        waitFor(() -> !distance.isChecked());
        assertEquals(false, userDetail(token).get("emergencyPublic").getAsBoolean());

        activity.findViewById(R.id.frequency).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrequencyTimeActivity.class.getName(), next.getComponent().getClassName());
        // The frequency screen receives the current interval, which is 15 for this new user.
        assertEquals(15, next.getIntExtra("GPS_UPDATE_FREQ", 0));
    }

    @Test
    public void keepingDistanceAlertsOnSendsNothingAndThanks() {
        String token = signIn(user("Keeper"));
        AlertSettingsActivity activity = startLoaded();
        SwitchCompat distance = activity.findViewById(R.id.alert_distance);
        distance.performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining shows a second dialog. Waiting until the latest dialog differs from the
        // question ensures the thank-you dialog is the one fetched.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertTrue(distance.isChecked());
        // Nothing was sent, so the server still has emergencyPublic true.
        assertTrue(userDetail(token).get("emergencyPublic").getAsBoolean());

        // After the thank-you dialog is dismissed, another click must ask again, not turn alerts
        // off silently.
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        distance.performClick();
        idle();
        AlertDialog askAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(thanks, askAgain);
        assertTrue(askAgain.isShowing());
        assertTrue(distance.isChecked());
        assertTrue(userDetail(token).get("emergencyPublic").getAsBoolean());
    }
}
