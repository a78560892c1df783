/*
 * Handles location tracking for the home screen. initLocation turns the stored frequency in
 * minutes into a millisecond interval and starts updates through GoogleApiHelper with one shared
 * callback. Each batch's latest fix is broadcast inside the app and, while logged in, posted to
 * the server. stopUpdateLocation removes that same callback. buildNotification builds a
 * notification on a channel named after the package.
 */
package com.prilano.BigBoss.activity.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostGpsUpdate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.User;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.GoogleApiHelper;
import com.prilano.BigBoss.util.SaveGame;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class HomePresenter {

    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * Ensures the channel is created at most once per presenter instance.
     */
    boolean isCreateChannel = false;
    Activity activity;
    private LocationCallback locationCallBack = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest fix of each delivered batch is used, and earlier ones in the batch
            // are dropped.
            Location location = locationResult.getLastLocation();
            callApiUpdateLocation(location.getLatitude(), location.getLongitude());
        }
    };
    private NotificationManager notificationManager = null;

    HomePresenter(Activity activity) {
        this.activity = activity;
    }

    void callApiUpdateLocation(double lat, double lng) {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app.
        intent.setAction(Extra.ACTION_LOCATION);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(Extra.LAT, lat);
        intent.putExtra(Extra.LNG, lng);
        activity.sendBroadcast(intent);
        gpsUpdate(lat, lng);
    }

    public void gpsUpdate(double lat, double lng) {
        // While logged out the fix is still broadcast by callApiUpdateLocation but not sent to the
        // server.
        if (!SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN)) return;
        RequestPostGpsUpdate requestPostGpsUpdate = new RequestPostGpsUpdate();
        requestPostGpsUpdate.setLatitude(lat);
        requestPostGpsUpdate.setLongitude(lng);
        // Both listeners are empty, so a failed or successful upload has no effect here and the
        // next fix simply sends again.
        requestPostGpsUpdate.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        });
        requestPostGpsUpdate.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase response, User user) {

            }
        });
        CustomHttpConnection.getInstance().enqueue(requestPostGpsUpdate);
    }

    void initLocation() {
        // Minutes, defaulting to 0 when unset. For example, 5 gives 5 * 60 * 1000 = 300000 ms, and
        // an unset value gives 0 ms.
        int freqTime = SaveGame.getInstance().loadScore(Extra.EXTRA_FREQ_TIME, 0);
        GoogleApiHelper.INSTANCE.setInterval(freqTime * 60 * 1000);
        GoogleApiHelper.INSTANCE.startLocationUpdate(activity, locationCallBack);
        updateInterval();
    }

    void updateInterval() {
    }

    /**
     * On Android O and later a channel is required. The package name is used as its id, and the
     * channel is created on the first call. Older versions use the channel-less builder. build()
     * exists only from Jelly Bean, so getNotification is the fallback below it.
     */
    private Notification buildNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = activity.getPackageName();
            if (!isCreateChannel){
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(activity, channelId);
        } else {
            builder = new Notification.Builder(activity);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(activity
                        .getString(R.string.app_name))
                .setContentText(activity
                        .getString(R.string.background_running))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        }
        return builder.getNotification();
    }

    public void stopUpdateLocation(){
        // Must be given the same callback instance that was registered in initLocation, or the
        // updates would not be removed.
        GoogleApiHelper.INSTANCE.stopLocationUpdate(locationCallBack);
    }
}
