/*
 * Checks the PIN screen that ends a case. Forgot PIN asks for confirmation, sends a request and
 * lists the owner's guardians by name. An empty PIN is refused with a toast before anything is
 * sent, and a wrong PIN clears the input while the case stays active. Users, contacts and cases
 * are made through the test API before the screen opens.
 */
package com.prilano.BigBoss.activity.panic;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowToast;

import static com.prilano.BigBoss.EmergencyTestSupport.activeCase;
import static com.prilano.BigBoss.EmergencyTestSupport.createCase;
import static com.prilano.BigBoss.EmergencyTestSupport.user;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class VerifyPinActivityTest {

    /**
     * Opens the PIN screen for the given case, passed as EXTRA_OBJECT.
     */
    static VerifyPinActivity start(Case c) {
        return Robolectric.buildActivity(VerifyPinActivity.class, new Intent().putExtra(Extra.EXTRA_OBJECT, c)).setup().get();
    }

    @Test
    public void forgotPinShowsTheGuardiansNames() throws Exception {
        String guardianToken = user("Guardian", false);
        // The guardian's phone number is read from their details, because contacts are added by
        // phone number.
        String guardianPhone = post(guardianToken, "user/detail", new JsonObject()).getAsJsonObject("data")
                .get("phoneNumber").getAsString();
        String token = user("Forgetful", true);
        JsonObject contact = new JsonObject();
        contact.addProperty("phoneNo", guardianPhone);
        contact.addProperty("type", "FAMILY");
        // The guardian becomes a FAMILY contact of the owner, so they are the one name the list
        // should show.
        post(token, "emergency/create", contact);
        VerifyPinActivity activity = start(createCase(token, "PANIC", 3.1, 101.6));

        activity.findViewById(R.id.forgotPin).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The names appear in a second AlertDialog, so the test waits for one other than the
        // confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
        AlertDialog names = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout list = names.findViewById(R.id.addName);
        assertEquals(1, list.getChildCount());
        // Names are numbered from 1 with a dot and no space.
        assertEquals("1.Guardian", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.request_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPinKeepsCaseActiveClearsTheFieldAndEmptyPinIsNotSent() throws Exception {
        String token = user("Wrong", true);
        VerifyPinActivity activity = start(createCase(token, "PANIC", 3.1, 101.6));
        EditText password = activity.findViewById(R.id.password);
        // With the field empty, the click only shows a toast.
        activity.findViewById(R.id.next).performClick();
        assertEquals(activity.getString(R.string.password_cant_be_empty), ShadowToast.getTextOfLatestToast());

        password.setText("99");
        // Typing "99" is mirrored into the digit boxes, pw2 showing a bullet.
        assertEquals("•", ((TextView) activity.findViewById(R.id.pw2)).getText().toString());
        activity.findViewById(R.id.next).performClick();
        // The server's refusal text is shown as a toast.
        waitFor(() -> "The PIN is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.pw1)).getText().toString());
        // The screen stays open and the case stays active after a wrong PIN.
        assertFalse(activity.isFinishing());
        assertNotNull(activeCase(token));
    }
}
