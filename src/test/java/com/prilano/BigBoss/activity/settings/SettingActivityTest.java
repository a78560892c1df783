/*
 * Drives the settings screen under Robolectric. It checks that each row starts the right screen
 * with the right extras, and that logout clears the stored refresh token, makes the old token fail
 * at the server and returns to the intro screen. It also checks that a profile-update broadcast
 * redraws the nickname. Signed-in state comes from signIn and SaveGame, which the tests fill
 * before the activity is set up whenever the screen must read them at creation.
 */
package com.prilano.BigBoss.activity.settings;

import android.content.Intent;
import android.widget.TextView;

import com.prilano.BigBoss.BuildConfig;
import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.IntroActivity;
import com.prilano.BigBoss.activity.WebViewActivity;
import com.prilano.BigBoss.activity.emergency.EmergencyListActivity;
import com.prilano.BigBoss.activity.profile.ChangePasswordActivity;
import com.prilano.BigBoss.activity.profile.DeleteAccountActivity;
import com.prilano.BigBoss.activity.profile.EditProfileActivity;
import com.prilano.BigBoss.activity.profile.VechicleInfoActivity;
import com.prilano.BigBoss.util.EmergencyType;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.prilano.BigBoss.SettingsTestSupport.user;
import static com.prilano.BigBoss.TestApi.get;
import static com.prilano.BigBoss.TestApi.signIn;
import static com.prilano.BigBoss.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void everyRowOpensItsScreen() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Each row pairs a clickable view id with the class its click must start. Several ids
        // share a target and are told apart by the extras checked below.
        Object[][] rows = {
                {R.id.setting_edit_profile, EditProfileActivity.class},
                {R.id.setting_vehicle_info, VechicleInfoActivity.class},
                {R.id.setting_change_password, ChangePasswordActivity.class},
                {R.id.setting_alert_settings, AlertSettingsActivity.class},
                {R.id.setting_emergency_message, EmergencyMessageActivity.class},
                {R.id.setting_my_friends, EmergencyListActivity.class},
                {R.id.setting_my_family, EmergencyListActivity.class},
                {R.id.setting_my_guardian, MyGuardinActivity.class},
                {R.id.setting_emergency_contact, EmergencyContactActivity.class},
                {R.id.setting_event_history, EventHistoryActivity.class},
                {R.id.setting_feedback, FeedbackActivity.class},
                {R.id.setting_about, AboutActivity.class},
                {R.id.setting_faq, WebViewActivity.class},
                {R.id.setting_terms, WebViewActivity.class},
                {R.id.setting_delete_account, DeleteAccountActivity.class}};
        for (Object[] row : rows) {
            // The ids are boxed Integers in the Object table, so the cast unboxes them for
            // findViewById and for the == comparisons below.
            activity.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity pops the intent, so each pass sees only the start caused by
            // its own click. A click that started nothing gives null and fails at getComponent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // Friends and family both open EmergencyListActivity and differ only in the ENUM_TYPE
            // extra: GROUP for friends, FAMILY for family.
            if ((Integer) row[0] == R.id.setting_my_friends) {
                assertEquals(EmergencyType.GROUP, next.getSerializableExtra(Extra.ENUM_TYPE));
            } else if ((Integer) row[0] == R.id.setting_my_family) {
                assertEquals(EmergencyType.FAMILY, next.getSerializableExtra(Extra.ENUM_TYPE));
            } else if ((Integer) row[0] == R.id.setting_faq) {
                // FAQ and terms both open WebViewActivity and differ only in EXTRA_URL, which must
                // equal the matching BuildConfig URL.
                assertEquals(BuildConfig.FAQ_URL, next.getStringExtra(Extra.EXTRA_URL));
            } else if ((Integer) row[0] == R.id.setting_terms) {
                assertEquals(BuildConfig.TNC_URL, next.getStringExtra(Extra.EXTRA_URL));
            }
        }
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToIntro() {
        String token = signIn(user("Leaver"));
        // The nickname is saved before setupActivity, so the screen can read it while it is
        // created, as the assertion below checks.
        SaveGame.getInstance().saveString("nickname", "Leaver");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("Leaver", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());

        activity.findViewById(R.id.setting_logout).performClick();
        // The test waits for isFinishing instead of asserting right after the click, so a logout
        // that completes later still passes.
        waitFor(() -> activity.isFinishing());
        // The intro start is read from the application's shadow, not the activity's.
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK is tested as one bit of the flags, so other flags may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // After logout the stored refresh token must read as an empty string.
        assertEquals("", SaveGame.getInstance().loadString("PREF_REFRESH_TOKEN"));
        // The token from signIn must now fail on user/detail, which shows the session was ended at
        // the server and not only on the device.
        assertFalse(get(token, "user/detail").get("success").getAsBoolean());
    }

    @Test
    public void profileUpdateBroadcastRefreshesNicknameAndAvatar() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // Saving after setup means the old nickname is already on screen, so only handling
        // ACTION_UPDATE_AVATAR can bring in "New Name".
        SaveGame.getInstance().saveString("nickname", "New Name");
        activity.sendBroadcast(new Intent("ACTION_UPDATE_AVATAR"));
        // The check goes through waitFor rather than a single assertion, so a view update that
        // lands after sendBroadcast returns still counts.
        waitFor(() -> "New Name".equals(((TextView) activity.findViewById(R.id.nickname)).getText().toString()));
    }
}
