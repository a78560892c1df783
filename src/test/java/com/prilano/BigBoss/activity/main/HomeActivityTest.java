/*
 * Starts HomeActivity with a User extra for an account signed in through HomeTestSupport, then
 * checks its work against the server. The checks cover the tabs and unread-tips badge, sending the
 * push token and location fixes, navigation to the SOS contacts and settings screens, and
 * reopening an emergency case the user still has active. start builds the screen the same way
 * every time, so any state a test needs must be in place before calling it. Examples are a saved
 * push token or an open case.
 */
package com.prilano.BigBoss.activity.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.monitor.MonitorActivatedModeActivity;
import com.prilano.BigBoss.activity.panic.ActivatedTalkActivity;
import com.prilano.BigBoss.activity.settings.SettingActivity;
import com.prilano.BigBoss.activity.soscontact.SosContactActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.prilano.BigBoss.HomeTestSupport.*;
import static com.prilano.BigBoss.TestApi.fix;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.idle;
import static com.prilano.BigBoss.TestApi.post;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The user is passed as a serializable extra under EXTRA_USER_OBJECT, and setup runs the full
     * lifecycle.
     */
    static HomeActivity start(User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        intent.putExtra(Extra.EXTRA_USER_OBJECT, user);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void homeAfterSignIn() throws Exception {
        String token = signIn("home");
        HomeActivity home = start(user(token));

        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("SOS", tabs.getTabAt(0).getText().toString());
        // The second tab uses a custom view holding the title and the count badge.
        View tipsTab = tabs.getTabAt(1).getCustomView();
        assertEquals("Fight Crime Tips", ((TextView) tipsTab.findViewById(R.id.title)).getText().toString());
        // a new user has unread tips in inbox/new
        TextView badge = tipsTab.findViewById(R.id.count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // the push token is kept only once the server took it
        String deviceToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The saved value must equal the token the instance id reports.
        waitFor(() -> deviceToken.equals(SaveGame.getInstance().loadString(Extra.PREF_FCM_TOKEN)));
        // a fix goes to the server
        fix(3.139, 101.687);
        // Comparing the JSON value's string form checks that the stored latitude is exactly 3.139.
        waitFor(() -> String.valueOf(get(token, "user/detail").getAsJsonObject("data").get("latitude")).equals("3.139"));

        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        assertEquals(View.GONE, badge.getVisibility());

        home.findViewById(R.id.emergency_call).performClick();
        // started, from HomeTestSupport, checks that the queued intent targets the given class and
        // returns it.
        started(home, SosContactActivity.class);
        home.findViewById(R.id.setting).performClick();
        started(home, SettingActivity.class);
    }

    @Test
    public void activeOwnCaseReopensItsScreen() throws Exception {
        // Each pass signs in a new account, so the case created for MONITOR cannot affect the
        // PANIC pass.
        for (String type : new String[]{"MONITOR", "PANIC"}) {
            String token = signIn("active");
            JsonObject body = new JsonObject();
            body.addProperty("type", type);
            body.addProperty("latitude", 3.1);
            body.addProperty("longitude", 101.6);
            body.addProperty("destinationLatitude", 3.2);
            body.addProperty("destinationLongitude", 101.7);
            // The case is created on the server directly before home opens, so home finds it on
            // start.
            int id = post(token, "emergencyCase/create", body).getAsJsonObject("data").get("id").getAsInt();

            HomeActivity home = start(user(token));
            // A MONITOR case reopens the monitor screen, and a PANIC case reopens the talk screen.
            Intent next = started(home, type.equals("MONITOR") ? MonitorActivatedModeActivity.class : ActivatedTalkActivity.class);
            assertEquals(id, ((Case) next.getSerializableExtra(Extra.EXTRA_OBJECT)).id);
            // Home also saves the case id in SaveGame under EXTRA_ID, read back with loadScore.
            assertEquals(id, SaveGame.getInstance().loadScore(Extra.EXTRA_ID));
        }
    }

    @Test
    public void aKeptPushTokenIsNotSentAgain() throws Exception {
        String token = signIn("kept");
        // Seeds a saved token that differs from the real device token.
        SaveGame.getInstance().saveString(Extra.PREF_FCM_TOKEN, "kept");

        start(user(token));
        // There is no change to wait for, so the test sleeps a fixed second and idles. The
        // assertion holds only if nothing overwrote the seeded value.
        Thread.sleep(1000);
        idle();
        assertEquals("kept", SaveGame.getInstance().loadString(Extra.PREF_FCM_TOKEN));
    }
}
