/*
 * Delivers FCM data messages to MyFirebaseMessagingService and follows what they start, post and
 * broadcast. Ann, a friend of the fixture user, creates real cases at the server, and their JSON
 * becomes the message content. An emergency message opens PanicInfoActivity at once only when the
 * user is signed in, a HomeActivity is registered in ActivityCollector and the case is active. A
 * deactivated case is only notified, and when signed out nothing opens or is notified.
 * NotificationClickReceiver routes a notification tap to the screen for its type, through the
 * splash screen when home is not open. Each message through the service adds one
 * ACTION_UPDATE_MESSAGE broadcast, which the tests count.
 */
package com.prilano.BigBoss.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.prilano.BigBoss.GuardianFixture;
import com.prilano.BigBoss.activity.SplashScreenActivity;
import com.prilano.BigBoss.activity.UserCheckInMapActivity;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.activity.settings.EventHistoryActivity;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.ActivityCollector;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.NotificationUtil;
import com.prilano.BigBoss.util.SaveGame;
import com.prilano.BigBoss.util.listener.NotificationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain Activity, never launched, that the tests register in ActivityCollector under
     * HomeActivity so the home screen counts as open.
     */
    private final Activity home = new Activity();
    private final GuardianFixture me = new GuardianFixture();
    /**
     * Ann is a friend of the fixture user; her calls create the cases and user data that the
     * pushes carry.
     */
    private final GuardianFixture.Friend ann = me.friend("Ann");

    @After
    public void closeHome() {
        // ActivityCollector is reached through static methods, so without this removal a
        // registration would outlive the test instance and make home look open in later tests.
        ActivityCollector.removeActivity(home);
    }

    /** A data message as FCM sends it. */
    private RemoteMessage message(String type, String content, String sound) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("content", content);
        // The title repeats the type, and the fixed body is what the Oreo test expects as the
        // notification text.
        data.put("title", type);
        data.put("body", "from Ann");
        // The sound key is added only when given; the first test pushes siren_noise and expects
        // EXTRA_IS_PLAY_SOUND on the opened case.
        if (sound != null) {
            data.put("sound", sound);
        }
        return new RemoteMessage(data);
    }

    /** Delivers a data message as FCM does. */
    private void push(String type, String content, String sound) {
        // A fresh service is built and created for every push, so nothing carries over between
        // messages in the service instance.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message(type, content, sound));
    }

    /** The intent a tap on the notification of this type sends (null if none is posted). */
    private Intent tapIntent(String channel) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Only the first notification on the channel is used, and the tap intent is the one
            // saved inside its contentIntent.
            if (channel.equals(n.getChannelId())) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    private JsonObject raisePanic() {
        JsonObject k = new JsonObject();
        k.addProperty("type", "PANIC");
        k.addProperty("latitude", 3.15);
        k.addProperty("longitude", 101.7);
        // Ann raises a panic at the server and the created case's data object is returned; its
        // JSON is what emergency pushes carry.
        return ann.call("emergencyCase/create", k).getAsJsonObject("data");
    }

    private int updateBroadcasts() {
        int n = 0;
        // Counts over the application's whole broadcast history in this test, so the expected
        // number is the total of all pushes so far.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += Extra.ACTION_UPDATE_MESSAGE.equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void emergencyPushWithHomeOpenOpensTheCaseOnlyWhileSignedInAndActive() {
        JsonObject panic = raisePanic();
        String content = panic.toString();
        // Home is registered before any push, so only the login flag changes between the first two
        // pushes.
        ActivityCollector.addActivity(home, HomeActivity.class);

        push("EMERGENCY_CASE", content, "siren_noise");
        // With the login flag unset, the push opens nothing and posts nothing on the siren
        // channel.
        assertNull("signed out: nothing opens", shadowOf(app).getNextStartedActivity());
        assertNull("signed out: nothing is notified", tapIntent("EMERGENCY_CASE_SIREN"));

        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        push("EMERGENCY_CASE", content, "siren_noise");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PanicInfoActivity.class.getName(), open.getComponent().getClassName());
        // The case travels under the key EXTRA_OBJECT2 and must be the one Ann created.
        Case shown = (Case) open.getSerializableExtra("EXTRA_OBJECT2");
        assertEquals(panic.get("id").getAsInt(), shown.id);
        // The opened screen is told to play the sound and not to open the message view.
        assertTrue(open.getBooleanExtra(Extra.EXTRA_IS_PLAY_SOUND, false));
        assertFalse(open.getBooleanExtra(Extra.EXTRA_OPEN_MESSAGE, true));

        // Ann's deactivate PIN is set to 1234 first, so the deactivate call with passcode 1234 is
        // accepted.
        JsonObject pin = new JsonObject();
        pin.addProperty("deactivatePin", "1234");
        ann.call("user/update", pin);
        JsonObject stop = new JsonObject();
        stop.addProperty("emergencyCaseId", shown.id);
        stop.addProperty("passcode", "1234");
        // The push carries the deactivated case and no sound.
        push("EMERGENCY_CASE", ann.call("emergencyCase/deactivate", stop).getAsJsonObject("data").toString(), null);
        assertNull("a deactivated case is only notified", shadowOf(app).getNextStartedActivity());
        assertTrue(tapIntent("EMERGENCY_CASE") != null);
        // Three pushes in this test, the signed-out one included, give three update broadcasts.
        assertEquals(3, updateBroadcasts());
    }

    @Test
    public void notificationTapsOpenTheScreenOfTheirType() {
        SaveGame.getInstance().saveBoolean(Extra.PREF_IS_LOGIN, true);
        String content = raisePanic().toString();
        String user = ann.call("user/detail", null).getAsJsonObject("data").toString();
        push("EMERGENCY_CASE", content, null);
        // No home is registered yet, so the push only notifies.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent tap = tapIntent("EMERGENCY_CASE");
        // The receiver is called directly with the saved tap intent, as the system would call it
        // on a tap.
        new NotificationClickReceiver().onReceive(app, tap);
        // With no home open, the tap goes through SplashScreenActivity, which carries the raw
        // content and type.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(content, splash.getStringExtra("content"));
        assertEquals("EMERGENCY_CASE", splash.getStringExtra("type"));

        ActivityCollector.addActivity(home, HomeActivity.class);
        // Now that home is registered, the same tap opens PanicInfoActivity directly.
        new NotificationClickReceiver().onReceive(app, tap);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals(PanicInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("PANIC", ((Case) info.getSerializableExtra("EXTRA_OBJECT2")).type);

        // The other types carry Ann's user JSON: a check-in tap opens the map for her, and
        // CHANGE_PIN opens the event history.
        push("USER_CHECKIN", user, null);
        new NotificationClickReceiver().onReceive(app, tapIntent("USER_CHECKIN"));
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(UserCheckInMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(ann.email, ((User) map.getSerializableExtra(Extra.EXTRA_OBJECT)).email);

        push("CHANGE_PIN", user, null);
        new NotificationClickReceiver().onReceive(app, tapIntent("CHANGE_PIN"));
        assertEquals(EventHistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        push("GPS_OUTDATED", user, null);
        final boolean[] dialog = {false};
        // notificationAction is called with a listener because a GPS_OUTDATED tap reports
        // onDialogCheckin instead of starting a screen.
        NotificationClickReceiver.notificationAction(app, tapIntent("GPS_OUTDATED"), new NotificationListener() {
            @Override
            public void onDialogCheckin() {
                dialog[0] = true;
            }
        });
        assertTrue(dialog[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Four pushes went through the service, giving four update broadcasts.
        assertEquals(4, updateBroadcasts());
    }

    @Test
    public void oreoAndUntypedMessagesAreNotifiedWithTheirText() {
        ActivityCollector.addActivity(home, HomeActivity.class);
        String user = ann.call("user/detail", null).getAsJsonObject("data").toString();
        // notificationOreo is called directly, bypassing the service, so it adds no update
        // broadcast.
        NotificationUtil.Companion.notificationOreo(app, message("USER_CHECKIN", user, null));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification oreo = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("from Ann", oreo.extras.getString(Notification.EXTRA_TEXT));
        // Home is registered, so the Oreo notification's tap opens UserCheckInMapActivity
        // directly.
        new NotificationClickReceiver().onReceive(app, shadowOf(oreo.contentIntent).getSavedIntent());
        assertEquals(UserCheckInMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A message with a null type is still posted, giving two notifications in all.
        push(null, user, null);
        assertEquals(2, shadowOf(nm).size());
        // Only this push went through the service, so there is one update broadcast.
        assertEquals(1, updateBroadcasts());
    }
}
