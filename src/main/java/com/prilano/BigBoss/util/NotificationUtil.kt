/*
 * Turns a Firebase data message into a posted notification; tapping it broadcasts to
 * NotificationClickReceiver with the message's content and type as extras. Both methods read
 * title, body, content, type and sound from the data map. Each picks a random id that serves as
 * both the notification id and the PendingIntent request code, creates a channel on Android O and
 * later, then posts. notificationOreo gives every notification its own channel and always uses the
 * siren sound. sendNotification shares one channel per message type, plays the siren only when
 * sound is "siren_noise", and dismisses the notification on tap.
 */
package com.prilano.BigBoss.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.prilano.BigBoss.R
import com.prilano.BigBoss.service.NotificationClickReceiver
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class NotificationUtil {

    companion object {

        fun notificationOreo(context: Context, remoteMessage: RemoteMessage) {
            // A missing key yields null here. A null title or body leaves that text out, and null
            // content or type is stored as a null extra.
            val json = remoteMessage.data["content"]
            val type = remoteMessage.data["type"]
            val title = remoteMessage.data["title"]
            val body = remoteMessage.data["body"]
            val sound = remoteMessage.data["sound"]

            val notificationReceiveIntent = Intent(context, NotificationClickReceiver::class.java)
            notificationReceiveIntent.putExtra(Extra.EXTRA_JSON, json)
            notificationReceiveIntent.putExtra(Extra.EXTRA_TYPE, type)

            // Notification id in 0..9999. Posting with an id that is still showing replaces that
            // notification. It is also the PendingIntent request code, so each shown notification
            // keeps its own extras.
            val notificationId = Random().nextInt(10000)

            val notificationReceivePendingIntent = PendingIntent.getBroadcast(context.applicationContext, notificationId, notificationReceiveIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // The channel is keyed by the notification id, so id 42 gives channel "42". A fresh
            // channel with its own importance and sound is created per notification, and nothing
            // here deletes the old ones.
            val channelId = "" + notificationId
            val channelName = "" + notificationId

            // Points at the raw siren resource through an android.resource URI built from the
            // package name and the resource id.
            val ringtoneUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.siren_noise)

            // Below Android O the builder's priority and sound govern the alert; on O and later
            // the channel's importance and sound take their place.
            val notifyBuilder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSound(ringtoneUri)
                    .setContentIntent(notificationReceivePendingIntent)

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel(channelId, channelName, importance)

                // USAGE_MEDIA makes the siren play at the media volume rather than the
                // notification volume.
                val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()

                mChannel.setSound(ringtoneUri, audioAttributes)

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On Android O and later the channel must exist before notify, or the notification
                // is not shown.
                notificationManager.createNotificationChannel(mChannel)
            }

            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(notificationId, notifyBuilder.build())
        }

        fun sendNotification(context: Context, remoteMessage: RemoteMessage) {

            // Unlike notificationOreo, a missing title or body becomes empty text rather than
            // being left out.
            val title = remoteMessage.data["title"] ?: ""
            val body = remoteMessage.data["body"] ?: ""
            val json = remoteMessage.data["content"]
            val type = remoteMessage.data["type"]
            val sound = remoteMessage.data["sound"]

            val notificationReceiveIntent = Intent(context, NotificationClickReceiver::class.java)
            notificationReceiveIntent.putExtra(Extra.EXTRA_JSON, json)
            notificationReceiveIntent.putExtra(Extra.EXTRA_TYPE, type)

            val notificationId = Random().nextInt(10000)

            val notificationReceivePendingIntent = PendingIntent.getBroadcast(context.applicationContext, notificationId, notificationReceiveIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Channels are keyed by message type, so all messages of one type share one channel's
            // importance and sound. A message without a type uses the app's name, because a
            // channel needs a non-empty name.
            val channelId = type ?: context.getString(R.string.app_name)
            val channelName = type ?: context.getString(R.string.app_name)

            val ringtoneUri = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.siren_noise)

            val notifyBuilder = NotificationCompat.Builder(context.applicationContext, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(notificationReceivePendingIntent)

            // The siren is added only for the exact value "siren_noise"; any other or missing
            // value leaves the builder without a custom sound.
            if (sound != null && sound == "siren_noise") {
                notifyBuilder.setSound(ringtoneUri)
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val importance = NotificationManager.IMPORTANCE_HIGH
                // Creating a channel whose id already exists keeps its first importance and sound,
                // so the first message of a type fixes that channel's sound. For example, if the
                // first "alert" message has no sound, later "alert" messages with "siren_noise"
                // still get the channel's default sound on O and later.
                val mChannel = NotificationChannel(channelId, channelName, importance)

                val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()

                if (sound != null && sound == "siren_noise") {
                    mChannel.setSound(ringtoneUri, audioAttributes)
                }

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager!!.createNotificationChannel(mChannel)
            }

            val notificationManager = NotificationManagerCompat.from(context)
            // The channel was created just above, so on O and later this post can find it; reusing
            // an id that is still showing replaces that notification.
            notificationManager.notify(notificationId, notifyBuilder.build())
        }
    }

}
