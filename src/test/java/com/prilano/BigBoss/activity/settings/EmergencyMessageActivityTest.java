/*
 * A Robolectric test for preset emergency messages. The list shows the system presets plus one
 * slot for the user's own message. Tapping the slot opens an edit dialog, and saving updates the
 * server and then the slot. System rows open nothing. ownMessage reads the server list to confirm
 * what was stored.
 */
package com.prilano.BigBoss.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class EmergencyMessageActivityTest {

    /**
     * The dialog shown before the click is kept to prove that the click opened a new one. The slot
     * text changing to the new message is the signal that the save finished.
     */
    static void write(TextView slot, String text) {
        Dialog before = ShadowDialog.getLatestDialog();
        slot.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        ((EditText) dialog.findViewById(R.id.message)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text.equals(slot.getText().toString()));
    }

    /**
     * Returns the first entry not created by "System", or null when the user has none.
     */
    static String ownMessage(String token) {
        for (JsonElement m : get(token, "presetMessage/list").getAsJsonArray("data")) {
            if (!m.getAsJsonObject().get("createdBy").getAsString().equals("System")) {
                return m.getAsJsonObject().get("message").getAsString();
            }
        }
        return null;
    }

    @Test
    public void presetsListedOneCreatedThenEditedSystemOnesReadOnly() {
        String token = signIn(user("Writer"));
        EmergencyMessageActivity activity = Robolectric.setupActivity(EmergencyMessageActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Both counts must be 3: the adapter must have the data and the RecyclerView must have
        // laid out the rows before any row is clicked.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        TextView slot = activity.findViewById(R.id.message1);
        // "-" is shown while the user has no message of their own.
        assertEquals("-", slot.getText().toString());

        write(slot, "Call my brother");
        assertEquals("Call my brother", ownMessage(token));
        // Because ownMessage returns the first non-system entry, the second write must replace the
        // first rather than add another.
        write(slot, "Call my sister");
        assertEquals("Call my sister", ownMessage(token));

        // The latest dialog staying the same after a system row is tapped proves that no editor
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).performClick();
        idle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
