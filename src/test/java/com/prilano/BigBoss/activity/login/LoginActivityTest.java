/*
 * Drives the login screen against an account created through TestApi and checks what a successful,
 * a refused and a rejected sign-in leave behind. The type helper fills both fields and presses
 * login, so every test goes through the same click path. Success is detected by waiting until an
 * activity has been queued; the queued intent, the SaveGame preferences and the server's user
 * detail are then compared. Failures are read from the latest toast and from the absence of any
 * started activity.
 */
package com.prilano.BigBoss.activity.login;

import static com.prilano.BigBoss.TestApi.PASSWORD;
import static com.prilano.BigBoss.TestApi.newEmail;
import static com.prilano.BigBoss.TestApi.registerAndLogin;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Both fields are set before the click, so each call fully replaces the previous input.
     * Callers read the outcome afterwards from toasts or started intents.
     */
    static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void signsInSavesTheSessionOpensHomeAndClosesLanding() {
        String email = newEmail("login");
        registerAndLogin(email, "Alice");
        // Kept final so the lambda at the end of the test can check that landing also finishes
        // after the login succeeds.
        final LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btnLogin).performClick();
        Intent toLogin = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, email, PASSWORD);
        // Login answers asynchronously, so the test waits. It uses peek rather than get, which
        // leaves the intent queued for the next line to pop.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, ((User) home.getSerializableExtra(Extra.EXTRA_USER_OBJECT)).email);
        assertTrue(SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN));
        assertTrue(SaveGame.getInstance().loadBoolean(Extra.PREF_IS_NOT_SHOW_INTRO));
        assertEquals(email, SaveGame.getInstance().loadString("email"));
        // The password is kept as an empty string, not the value that was typed.
        assertEquals("", SaveGame.getInstance().loadString("password"));
        // The saved refresh token must be accepted by the server and belong to the same email.
        assertEquals(email, userDetail(SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN)).get("email").getAsString());
        assertTrue(login.isFinishing());
        // Landing finishing is waited for rather than asserted at once, because it may only happen
        // after the login screen has finished.
        waitFor(() -> landing.isFinishing());
    }

    @Test
    public void refusesEmptyFieldsAndAMalformedEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click has exactly one bad input, in the order empty email, malformed email, empty
        // password. The latest toast names the rule that failed.
        type(login, "", PASSWORD);
        assertEquals(login.getString(R.string.email_cant_be_empty), ShadowToast.getTextOfLatestToast());
        type(login, "alice@", PASSWORD);
        assertEquals(login.getString(R.string.email_format_not_valid), ShadowToast.getTextOfLatestToast());
        type(login, "alice@test.example", "");
        assertEquals(login.getString(R.string.password_cant_be_empty), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts started an activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String email = newEmail("wrong");
        registerAndLogin(email, "Alice");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Appending "x" gives a password that differs from the registered one by a single trailing
        // character.
        type(login, email, PASSWORD + "x");
        // The server's rejection arrives asynchronously, so the test waits for the first toast.
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        // The expected text is the server's own message, compared literally rather than through a
        // string resource.
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN));
        assertFalse(login.isFinishing());
    }
}
