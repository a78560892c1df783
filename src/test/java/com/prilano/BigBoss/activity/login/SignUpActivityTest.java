/*
 * Tests the sign-up form, whose country spinner is filled from the server after the activity
 * opens. For that reason open waits until the spinner has items before any test touches the form.
 * The fill helper sets all four fields and presses submit. Outcomes are read from toasts, from
 * dialogs, or from whether the new email can log in afterwards. A successful registration is
 * verified by logging in and reading the stored name, phone and country. whileServerDown lets one
 * test build the screen while the list cannot load, then exercises the reload.
 */
package com.prilano.BigBoss.activity.login;

import static com.prilano.BigBoss.TestApi.PASSWORD;
import static com.prilano.BigBoss.TestApi.login;
import static com.prilano.BigBoss.TestApi.newEmail;
import static com.prilano.BigBoss.TestApi.token;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static com.prilano.BigBoss.TestApi.whileServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * The country list arrives asynchronously. Without this wait, a submit would take the no-list
     * path tested below.
     */
    static SignUpActivity open() {
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        final Spinner countries = signUp.findViewById(R.id.county_code);
        waitFor(() -> countries.getCount() > 0);
        return signUp;
    }

    /**
     * Submit is clicked on every call, so each call is one attempt with exactly these four values.
     */
    static void fill(SignUpActivity signUp, String name, String phone, String email, String password) {
        ((EditText) signUp.findViewById(R.id.username_signup)).setText(name);
        ((EditText) signUp.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) signUp.findViewById(R.id.email_signup)).setText(email);
        ((EditText) signUp.findViewById(R.id.password_signup)).setText(password);
        signUp.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void countriesComeFromTheServerWithMalaysiaAndACompleteFormRegisters() {
        SignUpActivity signUp = open();
        Spinner countries = signUp.findViewById(R.id.county_code);
        // The server supplies five countries with Malaysia preselected, and its code is mirrored
        // in countyCodeDisplay.
        assertEquals(5, countries.getCount());
        assertEquals("Malaysia(+60)", countries.getSelectedItem());
        assertEquals("+60", ((TextView) signUp.findViewById(R.id.countyCodeDisplay)).getText().toString());

        // The click ticks the terms box and also opens the terms with an ACTION_VIEW intent. That
        // intent is popped here.
        signUp.findViewById(R.id.checkbox_tnc_signup).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(signUp).getNextStartedActivity().getAction());
        String email = newEmail("signup");
        fill(signUp, "Alice", "123456789", email, PASSWORD);
        // Registration completes asynchronously, so the test waits until an AlertDialog is
        // actually showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(signUp.getString(R.string.dialog_register_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        JsonObject user = userDetail(token(login(email, PASSWORD)));
        assertEquals("Alice", user.get("userName").getAsString());
        // The phone is stored with the selected code's digits in front and no plus sign: "+60" and
        // "123456789" give "60123456789".
        assertEquals("60123456789", user.get("phoneNumber").getAsString());
        // The country stored is the one selected in the spinner, Malaysia with ISO code MY.
        assertEquals("MY", user.getAsJsonObject("country").get("iso").getAsString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work pending from the button click before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void submitWithoutTheCountryListAsksForItAgainAndSendsNothing() {
        // A one-element array lets the lambda hand out the activity it built while the server was
        // down.
        final SignUpActivity[] signUp = new SignUpActivity[1];
        whileServerDown(() -> {
            signUp[0] = Robolectric.buildActivity(SignUpActivity.class).setup().get();
            // The failed country request shows a toast. Waiting for it keeps the load attempt
            // inside the server-down window.
            waitFor(() -> ShadowToast.shownToastCount() > 0);
        });
        signUp[0].findViewById(R.id.checkbox_tnc_signup).performClick();
        String email = newEmail("nolist");
        // With no country list loaded, the submit asks for the list again instead of registering.
        fill(signUp[0], "Alice", "123456789", email, PASSWORD);
        final Spinner countries = signUp[0].findViewById(R.id.county_code);
        // Now that the server is back, the repeated request fills the spinner with its five
        // entries.
        waitFor(() -> countries.getCount() == 5);
        // The failed login shows that no account was created by that submit.
        assertFalse(login(email, PASSWORD).get("success").getAsBoolean());
    }

    @Test
    public void refusesMissingOrMalformedFieldsAndUntickedTerms() {
        SignUpActivity signUp = open();
        String email = newEmail("refused");
        // Each call has exactly one bad field, checked in the order name, phone empty, phone
        // format, email empty, email format, password. The latest toast names the failing rule.
        fill(signUp, "", "123456789", email, PASSWORD);
        assertEquals(signUp.getString(R.string.name_cant_be_empty), ShadowToast.getTextOfLatestToast());
        fill(signUp, "Alice", "", email, PASSWORD);
        assertEquals(signUp.getString(R.string.phone_number_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // "12ab" contains letters, so it fails the format check rather than the empty check.
        fill(signUp, "Alice", "12ab", email, PASSWORD);
        assertEquals(signUp.getString(R.string.phone_number_format_not_valid), ShadowToast.getTextOfLatestToast());
        fill(signUp, "Alice", "123456789", "", PASSWORD);
        assertEquals(signUp.getString(R.string.email_cant_be_empty), ShadowToast.getTextOfLatestToast());
        fill(signUp, "Alice", "123456789", "alice.test.example", PASSWORD);
        assertEquals(signUp.getString(R.string.email_format_not_valid), ShadowToast.getTextOfLatestToast());
        fill(signUp, "Alice", "123456789", email, "");
        assertEquals(signUp.getString(R.string.password_cant_be_empty), ShadowToast.getTextOfLatestToast());

        // The checkbox was never clicked in this test, so the terms are still unticked.
        assertFalse(((CheckBox) signUp.findViewById(R.id.checkbox_tnc_signup)).isChecked());
        fill(signUp, "Alice", "123456789", email, PASSWORD);
        // Unticked terms show a custom dialog with a tv text and a btnDismiss button, not a toast.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Please agree to terms & conditions", ((TextView) error.findViewById(R.id.tv)).getText().toString());
        error.findViewById(R.id.btnDismiss).performClick();
        assertFalse(error.isShowing());
        // A valid form with unticked terms still creates no account.
        assertFalse(login(email, PASSWORD).get("success").getAsBoolean());
    }
}
