/*
 * Launches the app through its manifest launcher intent with every requested permission granted.
 * It then waits for the first screen the launcher moves on to and creates that screen. Each test
 * sets up the saved login state first, then checks which screen start() reaches.
 */
package com.prilano.BigBoss;

import static com.prilano.BigBoss.TestApi.newEmail;
import static com.prilano.BigBoss.TestApi.registerAndLogin;
import static com.prilano.BigBoss.TestApi.saveLogin;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.prilano.BigBoss.activity.IntroActivity;
import com.prilano.BigBoss.activity.login.LandingActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start command (see the README): starts the manifest's launcher activity with every
 * permission the manifest asks for granted, against the server at bigboss.server.url (the
 * in-process stand-in server when unset), follows it to the next screen and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Nothing is saved before this test, so the launcher may send the user to either of the two
     * screens.
     */
    @Test
    public void freshInstallReachesIntroOrLanding() throws Exception {
        Class<?> screen = start();
        assertTrue(screen == IntroActivity.class || screen == LandingActivity.class);
    }

    /**
     * A registered user's session is saved first, so the launcher should go straight to
     * HomeActivity.
     */
    @Test
    public void savedLoginReachesHome() throws Exception {
        String email = newEmail("start");
        saveLogin(email, registerAndLogin(email, "Alice"));
        assertEquals(HomeActivity.class, start());
    }

    static Class<?> start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Granting everything the manifest asks for keeps permission prompts from stopping the
        // launcher before it moves on.
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Server: " + BuildConfig.SERVER_URL);
        System.out.println("Application: " + app.getClass().getSuperclass().getName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        final Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The launcher may move on only after asynchronous work, so this polls with the main
        // looper running, for at most about 12 seconds.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The reached screen is also set up, so a crash in its startup fails the test.
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        return screen;
    }
}
