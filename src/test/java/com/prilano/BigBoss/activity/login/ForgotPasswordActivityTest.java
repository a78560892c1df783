/*
 * Tests ForgotPasswordActivity against the server. A registered email gets the server's reset
 * message as a toast and the screen closes. A blank email is refused on the device, and an unknown
 * one gets the server's error while the screen stays open with its loading dialog closed.
 */
package com.prilano.BigBoss.activity.login;

import static com.prilano.BigBoss.TestApi.newEmail;
import static com.prilano.BigBoss.TestApi.registerAndLogin;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.prilano.BigBoss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * Types the email and presses submit; whether a server call follows depends on the activity's
     * own check.
     */
    static void submit(ForgotPasswordActivity forgot, String email) {
        ((EditText) forgot.findViewById(R.id.email)).setText(email);
        forgot.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void anAccountEmailGetsTheServersMessage() {
        String email = newEmail("forgot");
        registerAndLogin(email, "Alice");
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        submit(forgot, email);
        waitFor(() -> forgot.isFinishing());
        assertEquals("Password reset instructions have been sent to " + email, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankOrUnknownEmailIsRefused() {
        final ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // Whitespace alone fails the local check, so the toast appears at once with no server
        // call.
        submit(forgot, "  ");
        assertEquals(forgot.getString(R.string.reset_password_email_invalid), ShadowToast.getTextOfLatestToast());

        submit(forgot, newEmail("nobody"));
        // The first toast came from the blank email, so a count of 2 marks the server's reply to
        // the second.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No account uses this email", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        assertTrue(!forgot.loadingDialog.isShowing());
    }
}
