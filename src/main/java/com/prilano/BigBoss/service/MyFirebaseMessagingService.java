/*
 * Handles incoming Firebase Cloud Messaging messages by reading the data payload's type, content,
 * title, body and sound fields. An EMERGENCY_CASE or BROADCAST_MESSAGE with an active case opens
 * PanicInfoActivity directly, but only when the user is logged in, HomeActivity exists and no
 * panic screen is already open. Most other outcomes post a notification through sendNotification,
 * whose tap is routed by NotificationClickReceiver. After each data message an
 * ACTION_UPDATE_MESSAGE broadcast follows, whichever branch ran.
 */
package com.prilano.BigBoss.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.activity.main.HomeActivity;
import com.prilano.BigBoss.activity.panic.PanicInfoActivity;
import com.prilano.BigBoss.activity.panic.PanicMessageActivity;
import com.prilano.BigBoss.connection.GsonUtil;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.ActivityCollector;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = getClass().getName();
    private final String EMERGENCY_CASE = "EMERGENCY_CASE";
    private final String BROADCAST_MESSAGE = "BROADCAST_MESSAGE";
    private final String EMERGENCY_CONTACT = "EMERGENCY_CONTACT";
    private final String USER_CHECKIN = "USER_CHECKIN";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "MessageData data payload: " + remoteMessage.getData());
            String content = remoteMessage.getData().get("content");
            String type = remoteMessage.getData().get("type");
            // A switch on a null String throws a NullPointerException, so a missing type is mapped
            // to "" and falls into default.
            if (type == null) {
                type = "";
            }
            switch (type) {
                case EMERGENCY_CASE:
                case BROADCAST_MESSAGE:
                    // If PanicInfoActivity or PanicMessageActivity already exists, a notification
                    // is posted instead of opening a second panic screen.
                    if (!ActivityCollector.isActivityExist(PanicInfoActivity.class) && !ActivityCollector.isActivityExist(PanicMessageActivity.class)) {
                        boolean isLogin = SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN);
                        // When the user is logged out, an emergency or broadcast message shows
                        // neither a screen nor a notification, though the update broadcast below
                        // is still sent.
                        if (isLogin) {

                            if (ActivityCollector.isActivityExist(HomeActivity.class)) {
                                Intent intent = new Intent(MyFirebaseMessagingService.this, PanicInfoActivity.class);
                                Case cases = GsonUtil.newInstance().fromJson(content, Case.class);
                                // A case whose status is missing or "DEACTIVATED" is only
                                // notified. For example, content {"status":"DEACTIVATED"} takes
                                // this branch, while an active status opens PanicInfoActivity.
                                if (cases.status == null || cases.status.equals("DEACTIVATED")) {
                                    sendNotification(remoteMessage);
                                } else {
                                    if (cases.type.equals("MONITOR")) {
                                        intent.putExtra(Extra.EXTRA_IS_MONITOR, true);
                                    }
                                    // The case is passed twice: alone as EXTRA_OBJECT2 and as a
                                    // one-element list as EXTRA_OBJECT. ArrayList is Serializable,
                                    // which allows the cast.
                                    List<Case> list = new ArrayList<>();
                                    list.add(cases);
                                    intent.putExtra(Extra.EXTRA_OBJECT2, cases);
                                    intent.putExtra(Extra.EXTRA_OBJECT, (Serializable) list);
                                    // EXTRA_OPEN_MESSAGE is true only for BROADCAST_MESSAGE.
                                    // Comparing from the literal "siren_noise" makes a missing
                                    // sound field yield false instead of throwing.
                                    intent.putExtra(Extra.EXTRA_OPEN_MESSAGE, type.equals(BROADCAST_MESSAGE));
                                    intent.putExtra(Extra.EXTRA_IS_PLAY_SOUND, "siren_noise".equals(remoteMessage.getData().get("sound")));
                                    // Starting an activity from a Service context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                            } else {
                                sendNotification(remoteMessage);
                            }
                        }
                    } else {
                        sendNotification(remoteMessage);
                    }
                    break;
                default:
                    sendNotification(remoteMessage);
                    break;
            }
            // This broadcast has no package set and carries no extras.
            Intent intent = new Intent();
            intent.setAction(Extra.ACTION_UPDATE_MESSAGE);
            sendBroadcast(intent);
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "MessageData Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // nextInt(10_000) yields a value from 0 to 9999. If two messages draw the same value, the
        // later notify call replaces the earlier notification, and FLAG_UPDATE_CURRENT overwrites
        // the extras of the shared PendingIntent.
        int notificationId = new Random().nextInt(10_000);
        String notificationTag = "" + notificationId;
        String content = remoteMessage.getData().get("content");
        String type = remoteMessage.getData().get("type");
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String sound = remoteMessage.getData().get("sound");
        // A missing title or body becomes "" so the notification shows empty text.
        if (title == null) {
            title = "";
        }
        if (body == null) {
            body = "";
        }

        Intent notificationAction = new Intent(this, NotificationClickReceiver.class);
        notificationAction.putExtra(Extra.EXTRA_JSON, content);
        // The type is stored before the null-to-app-name substitution below. A message without a
        // type therefore reaches NotificationClickReceiver with a null type, and the receiver
        // returns without opening anything.
        notificationAction.putExtra(Extra.EXTRA_TYPE, type);
        // The request code is the notification id, so each shown notification keeps its own
        // PendingIntent and extras.
        int requestCode = notificationId;
        PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), requestCode, notificationAction, PendingIntent.FLAG_UPDATE_CURRENT);

        // Each type gets its own channel, and siren messages get a separate "<type>_SIREN"
        // channel, because a channel's sound is fixed once it is created. Example: EMERGENCY_CASE
        // with siren_noise uses channel "EMERGENCY_CASE_SIREN". A message without a type uses the
        // app's name, because a channel needs an id and a non-empty name.
        if (type == null) {
            type = getString(R.string.app_name);
        }
        String channelId = type;
        if (sound != null && sound.equals("siren_noise")) {
            channelId = type + "_SIREN";
        }

        Uri sirenSound = Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // On API 26 and later the channel's sound is what plays, so this builder sound matters
        // only on older versions.
        if (sound != null && sound.equals("siren_noise")) {
            mBuilder.setSound(sirenSound);
        } else {
            mBuilder.setSound(defaultSound);
        }
        // The channel is created on every call, and its display name is the type, so the plain and
        // siren channels of one type share a name in the system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    type,
                    NotificationManager.IMPORTANCE_HIGH
            );
            // These attributes declare the sound as media and music usage rather than notification
            // usage.
            AudioAttributes sound_attribute = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            if (sound != null && sound.equals("siren_noise")) {
                channel.setSound(sirenSound, sound_attribute);
            } else {
                channel.setSound(defaultSound, sound_attribute);
            }
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
