/*
 * Tests CountDownActivity's timer. A duration is chosen in the number-picker dialog, Start counts
 * it down with a one-minute reminder, and expiry raises a COUNTDOWN case on the server at the last
 * location fix and opens ActivatedTalkActivity. Stopping a running countdown needs the PIN from
 * VerifyPinActivity. Time runs only as the test advances the main looper, so every second is
 * stepped on purpose.
 */
package com.prilano.BigBoss.activity.countdown;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.panic.VerifyPinActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.PinType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.prilano.BigBoss.EmergencyTestSupport.PIN;
import static com.prilano.BigBoss.EmergencyTestSupport.activeCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountDownActivityTest {

    /**
     * Sets the picker dialog held under the tag "missiles" to h:m:s and confirms it; the first
     * idle lets the dialog fragment appear after the click that opened it, and the last one runs
     * what the confirm posted.
     */
    private static void pick(CountDownActivity activity, int h, int m, int s) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("missiles");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.hour)).setValue(h);
        ((NumberPicker) dialog.findViewById(R.id.minute)).setValue(m);
        ((NumberPicker) dialog.findViewById(R.id.second)).setValue(s);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the paused main looper's clock, running every delayed tick that falls within
        // the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void expiryRemindsThenRaisesCountdownCaseAtLastFixAndOpensTalk() throws Exception {
        String token = user("Count", true);
        final CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        // The fix is recorded before the countdown starts, since expiry uses the last known
        // position.
        fix(3.139, 101.686);
        activity.findViewById(R.id.pickDate).performClick();
        // 0 h, 1 min and 2 s shows as 00:01:02.
        pick(activity, 0, 1, 2);
        TextView display = activity.findViewById(R.id.display_time);
        assertEquals("00:01:02", display.getText().toString());

        Button activate = activity.findViewById(R.id.activate);
        activate.performClick();
        assertEquals("Stop", activate.getText().toString());
        // Two ticks take 62 s down to 60 s, the point where the one-minute reminder fires with a
        // 1000 ms vibration.
        idleFor(2);
        assertEquals("00:01:00", display.getText().toString());
        AlertDialog reminder = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 minute left", ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // 61 more seconds pass the remaining 60, so the countdown expires and the case is raised
        // through the server.
        idleFor(61);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivatedTalkActivity.class.getName(), next.getComponent().getClassName());
        Case opened = (Case) next.getSerializableExtra(Extra.EXTRA_OBJECT);
        JsonObject server = activeCase(token);
        assertEquals("COUNTDOWN", server.get("type").getAsString());
        // The case handed to the talk screen is the one now active on the server.
        assertEquals(opened.id, server.get("id").getAsInt());
        assertEquals(3.139, server.get("latitude").getAsDouble(), 1e-9);
        // After expiry the display is zeroed and the button reads Start again, ready for another
        // run.
        assertEquals("00:00:00", display.getText().toString());
        assertEquals("Start", activate.getText().toString());
    }

    @Test
    public void expiryWithoutAnyFixSaysSoAndLeavesTheScreenUsable() {
        // No fix is recorded in this test, so expiry has no position to send.
        user("NoFix", true);
        CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        // With no time picked yet, Start opens the picker instead of starting; the second click
        // then starts the 5 seconds.
        activity.findViewById(R.id.activate).performClick();
        pick(activity, 0, 0, 5);
        activity.findViewById(R.id.activate).performClick();
        idleFor(6);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.ErrorGetGPSLocation), ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        // The loading dialog must be closed again, so the failure leaves the screen usable.
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void stopNeedsTheRightPinAndThenNothingIsRaised() throws Exception {
        String token = user("Stop", true);
        ActivityController<CountDownActivity> controller = Robolectric.buildActivity(CountDownActivity.class).setup();
        CountDownActivity activity = controller.get();
        fix(3.1, 101.6);
        activity.findViewById(R.id.activate).performClick();
        // Thirty seconds, then 5 pass, leaving 25 running when Stop is pressed.
        pick(activity, 0, 0, 30);
        activity.findViewById(R.id.activate).performClick();
        idleFor(5);

        activity.findViewById(R.id.activate).performClick();
        Intent pinIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VerifyPinActivity.class.getName(), pinIntent.getComponent().getClassName());
        assertEquals(PinType.COUNTDOWN, pinIntent.getSerializableExtra(Extra.ENUM_TYPE));
        // Pausing the countdown matches the PIN screen coming to the front.
        controller.pause();
        final VerifyPinActivity pin = Robolectric.buildActivity(VerifyPinActivity.class, pinIntent).setup().get();
        EditText password = pin.findViewById(R.id.password);
        // A PIN other than the account's keeps the PIN screen open and shows a toast.
        password.setText("9999");
        pin.findViewById(R.id.next).performClick();
        waitFor(() -> "The PIN is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pin.isFinishing());

        password.setText(PIN);
        pin.findViewById(R.id.next).performClick();
        waitFor(pin::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // Hands the PIN screen's OK back to the countdown as the result of its request.
        shadowOf(activity).receiveResult(pinIntent, Activity.RESULT_OK, null);
        controller.resume();
        // 60 s is well past the 25 left, so a timer still running would have raised a case here.
        idleFor(60);
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.display_time)).getText().toString());
        assertEquals("Start", ((Button) activity.findViewById(R.id.activate)).getText().toString());
        assertNull(activeCase(token));
    }

    @Test
    public void startWithoutPickOpensPickerZeroPickIsIgnoredAndBackIsBlockedWhileRunning() {
        user("Zero", true);
        CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        activity.findViewById(R.id.activate).performClick();
        // A 0:0:0 pick is dropped, so the next Start still opens the picker.
        pick(activity, 0, 0, 0);
        assertEquals("Start", ((Button) activity.findViewById(R.id.activate)).getText().toString());
        assertNull(activity.storeMillis);

        activity.findViewById(R.id.activate).performClick();
        pick(activity, 0, 0, 40);
        activity.findViewById(R.id.activate).performClick();
        assertNotNull(activity.storeMillis);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
