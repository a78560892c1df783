/*
 * Robolectric tests for the password-change screen, run against the backend that TestApi reaches.
 * signIn logs a fresh user in, and the activity started afterwards acts as that user. Each check
 * fills the three fields, clicks submit and reads the newest toast. Outcomes on the server are
 * confirmed by trying to log in again.
 */
package com.prilano.BigBoss.activity.profile;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.PASSWORD;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * All three fields are set before the click because validation reads them at click time. The
     * returned toast is only the answer when the check is local; a server reply arrives later and
     * needs waitFor.
     */
    static String submit(ChangePasswordActivity activity, String current, String newPassword, String confirm) {
        ((EditText) activity.findViewById(R.id.currentPassword)).setText(current);
        ((EditText) activity.findViewById(R.id.newPassword)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.confirmPassword)).setText(confirm);
        activity.findViewById(R.id.submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Logs in without a token and returns the server's "success" flag, so a refused password gives
     * false rather than throwing.
     */
    static boolean canLogin(String email, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        return post(null, "user/login", body).get("success").getAsBoolean();
    }

    @Test
    public void newPasswordIsSaved() {
        String token = signIn(user("Changer"));
        String email = userDetail(token).get("email").getAsString();
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        submit(activity, PASSWORD, "newpass1", "newpass1");
        // The change request is asynchronous, so the finishing activity is the signal that the
        // reply arrived. Only after that is the success toast the latest one.
        waitFor(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(canLogin(email, "newpass1"));
        // The old password must be refused, proving the server replaced it rather than adding a
        // second one.
        assertFalse(canLogin(email, PASSWORD));
    }

    @Test
    public void emptyShortOrMismatchedFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() {
        signIn(user("Careless"));
        ChangePasswordActivity activity = Robolectric.setupActivity(ChangePasswordActivity.class);
        // Each row shows which rule fires first. " " counts as empty, so blanks are ignored;
        // "abc12" (five characters) fails the length rule for the current password while PASSWORD
        // passes it.
        assertEquals(activity.getString(R.string.current_cant_be_empty), submit(activity, " ", "newpass1", "newpass1"));
        assertEquals(activity.getString(R.string.error_current_characters), submit(activity, "abc12", "newpass1", "newpass1"));
        assertEquals(activity.getString(R.string.field_cant_be_empty), submit(activity, PASSWORD, "", "newpass1"));
        assertEquals(activity.getString(R.string.error_password_characters), submit(activity, PASSWORD, "new", "newpass1"));
        assertEquals(activity.getString(R.string.confirm_password_field_cant_be_empty), submit(activity, PASSWORD, "newpass1", ""));
        // A confirmation of "new" fails the length rule before any match check, so the mismatch
        // message needs two valid lengths, as in the next row.
        assertEquals(activity.getString(R.string.error_password_characters), submit(activity, PASSWORD, "newpass1", "new"));
        assertEquals(activity.getString(R.string.error_password_not_match), submit(activity, PASSWORD, "newpass1", "newpass2"));

        // "wrongpass" passes every local rule, so the request reaches the server and the toast
        // text comes from the server. The activity stays open on failure.
        submit(activity, "wrongpass", "newpass1", "newpass1");
        waitFor(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
