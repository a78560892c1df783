/*
 * Tests SplashScreenActivity's start-up routing. It asks for eight permissions, and once they are
 * granted it sends a first run to IntroActivity, a later run to LandingActivity, and a saved login
 * to HomeActivity after the refresh token is exchanged with the server. Denied permissions lead to
 * the app's settings page, and a failed server call gives a retry-or-exit dialog. Each test reads
 * started intents from the activity's shadow, so an intent it does not care about must be taken
 * off the queue first.
 */
package com.prilano.BigBoss.activity;

import static com.prilano.BigBoss.TestApi.registerAndLogin;
import static com.prilano.BigBoss.TestApi.saveLogin;
import static com.prilano.BigBoss.TestApi.userDetail;
import static com.prilano.BigBoss.TestApi.waitFor;
import static com.prilano.BigBoss.TestApi.whileServerDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prilano.BigBoss.TestApi;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.login.LandingActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /**
     * Compared as an ordered list against the request, so this must match the order in which the
     * activity asks exactly.
     */
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.RECORD_AUDIO};

    @Test
    public void asksForItsPermissionsThenOpensIntroFirstAndLandingLater() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
        // The request itself starts an intent; taking it off the queue here means the next read
        // returns the screen started after the result.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen

        // The shadow application's grant is what later permission checks see, and the result array
        // below reports the same grant to the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        int[] granted = new int[PERMS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the intro flag saved, a fresh splash skips the intro and goes straight to
        // LandingActivity.
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_NOT_SHOW_INTRO, true);
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LandingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedLoginRefreshesTheTokenAndOpensHomeWithTheUser() {
        String email = TestApi.newEmail("splash");
        String oldToken = registerAndLogin(email, "Alice");
        // Saving the email and token makes the next splash take the saved-login path instead of
        // the intro.
        saveLogin(email, oldToken);
        // Permissions are granted up front, so the splash goes on without a request round.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);

        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The token refresh is a server call, so the started activity appears only after the
        // reply.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, ((User) home.getSerializableExtra(Extra.EXTRA_USER_OBJECT)).email);
        String token = SaveGame.getInstance().loadString(Extra.PREF_REFRESH_TOKEN);
        // The saved refresh token must have been replaced, and the new one must still resolve to
        // the same user on the server.
        assertNotEquals(oldToken, token);
        assertEquals(email, userDetail(token).get("email").getAsString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsGrantedInTheSettingsScreenGoOn() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        int[] denied = new int[PERMS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every permission shows a dialog whose positive button leads to the app's details
        // page in system settings.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // The settings screen returns RESULT_CANCELED, yet the splash goes on to the intro,
        // because it checks the now-granted permissions again.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsRetryOrExitAndRetryTriesAgain() {
        String email = TestApi.newEmail("down");
        saveLogin(email, registerAndLogin(email, "Alice"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        // Inside whileServerDown, the server call made for the saved login fails, so the retry
        // dialog appears.
        whileServerDown(() -> {
            final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.connection_fail_try_again),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

            // Retry shows the same dialog object again, so a new show is detected by its count in
            // the shown list going up, not by a new dialog.
            final int shown = Collections.frequency(ShadowDialog.getShownDialogs(), dialog);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> Collections.frequency(ShadowDialog.getShownDialogs(), dialog) > shown);
            assertTrue(dialog.isShowing());

            // Exit closes the splash without starting any screen.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
        });
    }
}
