/*
 * Exercises SetPinActivity and SetFakePinActivity, which share layout ids and so are driven by the
 * same helpers. It covers first-time setup reached from home, a mismatched confirmation, and edit
 * mode. Every success is confirmed on the server by reading deactivatePin or deactivatePinFake
 * from the user detail, fetched with the session's token. Tests that skip the login screen call
 * signIn before open, so a session is already saved when the screen starts. Edit mode is chosen by
 * the EXTRA_TYPE boolean and adds an account-password dialog, which typePins triggers and
 * confirmWithPassword answers.
 */
package com.prilano.BigBoss.activity.login;

import static com.prilano.BigBoss.TestApi.PASSWORD;
import static com.prilano.BigBoss.TestApi.newEmail;
import static com.prilano.BigBoss.TestApi.registerAndLogin;
import static com.prilano.BigBoss.TestApi.saveLogin;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** SetPinActivity and its twin SetFakePinActivity. */
@RunWith(RobolectricTestRunner.class)
public class SetPinActivityTest {

    /**
     * Registers a fresh account, stores its session through saveLogin, and returns the token for
     * server-side checks.
     */
    static String signIn() {
        String email = newEmail("pin");
        String token = registerAndLogin(email, "Alice");
        saveLogin(email, token);
        return token;
    }

    /**
     * The extra is added only when isEdit is true. Passing false means there is no EXTRA_TYPE at
     * all, not an explicit false value.
     */
    static <T extends Activity> T open(Class<T> screen, boolean isEdit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (isEdit) {
            intent.putExtra(Extra.EXTRA_TYPE, true);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Both PIN activities use the same view ids, so this one helper fills and submits either
     * screen.
     */
    static void typePins(Activity screen, String pin, String confirm) {
        ((EditText) screen.findViewById(R.id.password)).setText(pin);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
        screen.findViewById(R.id.next).performClick();
    }

    /** Answers the account password dialog of the edit mode. */
    static void confirmWithPassword(String password) {
        // Acts on whichever dialog was shown last, so it must be called right after the click that
        // opens the password dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void homeOpensBothPinScreensForANewUserAndEachPinTypedTwiceIsSaved() {
        String email = newEmail("pin");
        registerAndLogin(email, "Alice");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.type(login, email, PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Home is built from the intent that login queued, so it receives the user that login
        // passed on.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        Map<String, Intent> started = new HashMap<>();
        // Drains every intent home started into a map keyed by class name. This way the order in
        // which home starts the two PIN screens does not matter; a later intent for the same class
        // would replace an earlier one.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getClassName(), i);
        }
        // The refresh token saved by the login is used for the server-side checks below.
        String token = SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN);

        final SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class,
                started.get(SetPinActivity.class.getName())).setup().get();
        ((EditText) setPin.findViewById(R.id.password)).setText("1234");
        // Typing four digits shows a masked dot in the fourth indicator, one indicator per digit.
        assertEquals("•", ((TextView) setPin.findViewById(R.id.pw4)).getText().toString());
        // Matching entries close the screen asynchronously, and the server then holds the PIN.
        typePins(setPin, "1234", "1234");
        waitFor(() -> setPin.isFinishing());
        assertEquals("1234", userDetail(token).get("deactivatePin").getAsString());

        final SetFakePinActivity setFakePin = Robolectric.buildActivity(SetFakePinActivity.class,
                started.get(SetFakePinActivity.class.getName())).setup().get();
        typePins(setFakePin, "9876", "9876");
        waitFor(() -> setFakePin.isFinishing());
        assertEquals("9876", userDetail(token).get("deactivatePinFake").getAsString());
    }

    @Test
    public void aMismatchedConfirmationIsRefused() {
        signIn();
        SetPinActivity setPin = open(SetPinActivity.class, false);
        // "1243" swaps the last two digits of "1234" and keeps the same length, so only the match
        // check can refuse it.
        typePins(setPin, "1234", "1243");
        assertEquals(setPin.getString(R.string.error_password_not_match), ShadowToast.getTextOfLatestToast());
        // A mismatch clears the confirmation field while the screen stays open.
        assertEquals("", ((EditText) setPin.findViewById(R.id.confirm_password)).getText().toString());
        assertFalse(setPin.isFinishing());
    }

    @Test
    public void editModeAsksTheAccountPasswordAndResetsThePins() {
        String token = signIn();
        final SetPinActivity setPin = open(SetPinActivity.class, true);
        // In edit mode the next button reads confirm instead of its default text.
        assertEquals(setPin.getString(R.string.confirm), ((TextView) setPin.findViewById(R.id.next)).getText().toString());
        typePins(setPin, "4321", "4321");
        // A wrong account password shows the server's message, keeps the screen open, and leaves
        // the PIN unchanged.
        confirmWithPassword(PASSWORD + "x");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("The password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(setPin.isFinishing());

        // The PIN fields still hold "4321" from before, so clicking next again only reopens the
        // password dialog.
        setPin.findViewById(R.id.next).performClick();
        confirmWithPassword(PASSWORD);
        waitFor(() -> setPin.isFinishing());
        assertEquals(setPin.getString(R.string.change_pin_success), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", userDetail(token).get("deactivatePin").getAsString());

        // The fake PIN screen in edit mode follows the same path and saves separately into
        // deactivatePinFake.
        final SetFakePinActivity setFakePin = open(SetFakePinActivity.class, true);
        typePins(setFakePin, "5678", "5678");
        confirmWithPassword(PASSWORD);
        waitFor(() -> setFakePin.isFinishing());
        assertEquals(setFakePin.getString(R.string.change_fake_pin_success), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", userDetail(token).get("deactivatePinFake").getAsString());
    }
}
