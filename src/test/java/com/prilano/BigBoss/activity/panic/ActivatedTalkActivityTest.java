/*
 * Checks the owner's screen for an active panic case. It covers the counters of people reached and
 * within 5 km, free text and preset messages broadcast to the case, voice recording uploaded as
 * audio, and cancelling with the PIN. Several users are created through the test API, and signIn
 * switches which one the app acts as. The owner's screen stays open while other users act, and the
 * test then waits for its counters to refresh.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.Extra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.prilano.BigBoss.EmergencyTestSupport.activeCase;
import static com.prilano.BigBoss.EmergencyTestSupport.cancelWithPin;
import static com.prilano.BigBoss.EmergencyTestSupport.createCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ActivatedTalkActivityTest {

    /**
     * Opens the talk screen for the given case, passed as the EXTRA_OBJECT extra.
     */
    static ActivatedTalkActivity start(Case c) {
        Intent intent = new Intent().putExtra(Extra.EXTRA_OBJECT, c);
        return Robolectric.buildActivity(ActivatedTalkActivity.class, intent).setup().get();
    }

    /** A user who is no contact of anyone, last seen at the given place. */
    static String passerby(double lat, double lng) {
        String token = user("Passerby", false);
        JsonObject gps = new JsonObject();
        gps.addProperty("latitude", lat);
        gps.addProperty("longitude", lng);
        post(token, "gps/update", gps);
        return token;
    }

    /**
     * Fetches the broadcast messages of a case, oldest first as the indexes below rely on.
     */
    static JsonArray messages(String token, int caseId) {
        return get(token, "emergencyBroadcast/history/" + caseId).getAsJsonArray("data");
    }

    @Test
    public void countersFollowGpsUpdatesAndTextAndPresetAreBroadcast() throws Exception {
        String token = user("Owner", true);
        // Near is about 0.01° from the case in each axis, roughly 1.6 km away; far is 0.2° north,
        // roughly 22 km, outside 5 km.
        String near = passerby(5.41, 100.31), far = passerby(5.6, 100.3);
        Case c = createCase(token, "PANIC", 5.4, 100.3);
        final ActivatedTalkActivity activity = start(c);
        assertEquals("1", ((TextView) activity.findViewById(R.id.displayTotalReached)).getText().toString());
        final TextView within = activity.findViewById(R.id.within_5km_user);
        assertEquals("0", within.getText().toString());

        // one far away finds nothing in their Panic list; one near opens the case from theirs
        signIn(far);
        PanicListActivity list = Robolectric.buildActivity(PanicListActivity.class).setup().get();
        waitFor(() -> !list.loadingDialog.isShowing());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        signIn(near);
        // Opening the first case as the near user makes the server count a public acknowledgement.
        ActivityController<PanicInfoActivity> info = Robolectric.buildActivity(PanicInfoActivity.class, GuardianFixture.tapFirstCase()).setup();
        waitFor(() -> activeCase(token).get("acknowledgedPublic").getAsInt() == 1);
        // The info screen is torn down before switching back, so it does not keep acting as the
        // near user.
        info.pause().stop().destroy();
        signIn(token);
        // A new fix for the owner moves the case to it, and the counter refreshes to show the one
        // nearby acknowledger.
        fix(5.405, 100.305);
        waitFor(() -> "1".equals(within.getText().toString()));
        assertEquals("0", ((TextView) activity.findViewById(R.id.family_value)).getText().toString());
        assertEquals(5.405, activeCase(token).get("latitude").getAsDouble(), 1e-9);

        final EditText text = activity.findViewById(R.id.text);
        text.setText("Help at the car park");
        activity.findViewById(R.id.send).performClick();
        // The cleared field is the sign that sending finished.
        waitFor(() -> "".equals(text.getText().toString()));
        assertEquals("Help at the car park", messages(token, c.id).get(0).getAsJsonObject().get("content").getAsString());

        activity.findViewById(R.id.add).performClick();
        final RecyclerView presets = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, presets.getVisibility());
        waitFor(() -> presets.getAdapter().getItemCount() > 0);
        // RecyclerView lays out no children under Robolectric until measured and laid out, so
        // getChildAt(0) would be null without these calls.
        presets.measure(0, 0);
        presets.layout(0, 0, 1000, 1000);
        presets.getChildAt(0).performClick();
        assertEquals(View.GONE, presets.getVisibility());
        // Tapping a preset copies its text into the field and hides the list again.
        assertEquals("I need help now.", text.getText().toString());
        activity.findViewById(R.id.send).performClick();
        waitFor(() -> "".equals(text.getText().toString()));
        assertEquals("I need help now.", messages(token, c.id).get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void heldAndReleasedRecordingIsUploadedAsAudio() throws Exception {
        String token = user("Voice", true);
        Case c = createCase(token, "PANIC", 3.1, 101.6);
        ActivatedTalkActivity activity = start(c);
        View record = activity.findViewById(R.id.record);
        // Both touch events share t as their down time; the release comes 2000 ms after the press.
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The test writes four bytes into the recording's file while the button is held, so the
        // release has content to upload.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), "audiorecordtest.mp3"))) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        // The upload runs in the background, so the test waits until the case has one message.
        waitFor(() -> messages(token, c.id).size() == 1);
        JsonObject audio = messages(token, c.id).get(0).getAsJsonObject();
        assertEquals("AUDIO", audio.get("type").getAsString());
        waitFor(() -> activity.getString(R.string.audio_sent_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cancelAsksPinDeactivatesCaseAndClosesTheScreen() throws Exception {
        String token = user("Cancel", true);
        Case c = createCase(token, "PANIC", 3.1, 101.6);
        ActivatedTalkActivity activity = start(c);
        // cancelWithPin goes through PIN entry; afterwards the owner must have no active case.
        cancelWithPin(activity);
        assertNull(activeCase(token));
        assertEquals(activity.getString(R.string.successfully_deactivate), ShadowToast.getTextOfLatestToast());
    }
}
