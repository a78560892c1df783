/*
 * Runs as a started service that, when a non-zero frequency setting is saved, receives location
 * updates through GoogleApiHelper using one callback object held for the service's lifetime. Each
 * result's last fix goes to callApiUpdateLocation, which broadcasts the latitude and longitude to
 * receivers inside this app and then hands them to gpsUpdate. gpsUpdate posts them to the server
 * only while the saved login flag is set. onDestroy removes the callback registered in
 * onStartCommand.
 */
package com.prilano.BigBoss.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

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

public class FreqService extends Service {

    private static final String TAG = "BOOMBOOMTESTGPS";

    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10f;

    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";

    boolean isCreateChannel = false;
    private NotificationManager notificationManager = null;
    public Integer frequencyTime = 1;
    /**
     * One instance is passed to both startLocationUpdate and stopLocationUpdate, so onDestroy
     * unregisters exactly the callback that onStartCommand registered. Only the newest fix of each
     * LocationResult batch is forwarded.
     */
    private LocationCallback locationCallBack = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location lastLocation = locationResult.getLastLocation();
            callApiUpdateLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    };

    /**
     * Returning null means clients cannot bind, so the service is only driven through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");

        // loadScore defaults to 0, so if no frequency was ever saved, the service stays alive but
        // never requests locations. A non-zero value registers the callback again on every start
        // command, not only the first.
        if (SaveGame.getInstance().loadScore(Extra.EXTRA_FREQ_TIME, 0) != 0) {
            GoogleApiHelper.INSTANCE.startLocationUpdate(getApplication(), locationCallBack);
        }
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the frequency check and the registration run again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        initLocation();
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // This runs before super.onDestroy so that no further callbacks arrive for a destroyed
        // service.
        GoogleApiHelper.INSTANCE.stopLocationUpdate(locationCallBack);
        super.onDestroy();
    }

    void initLocation() {
    }

    void callApiUpdateLocation(double latitude, double longitude) {
        Intent intent = new Intent();
        intent.setAction(Extra.ACTION_LOCATION);
        // setPackage limits the ACTION_LOCATION broadcast to receivers in this app. The
        // coordinates travel as double extras under LAT and LNG.
        intent.setPackage(getPackageName());
        intent.putExtra(Extra.LAT, latitude);
        intent.putExtra(Extra.LNG, longitude);
        sendBroadcast(intent);
        // The broadcast goes out even when the user is logged out, because the login check happens
        // only inside gpsUpdate.
        gpsUpdate(latitude, longitude);
    }


    public void gpsUpdate(double latitude, double longitude) {

        // A logged-out user gets no request at all, which keeps positions from being posted
        // without a session.
        boolean isLogin = SaveGame.getInstance().loadBoolean(Extra.PREF_IS_LOGIN);
        if (!isLogin) {
            return;
        }
        RequestPostGpsUpdate gpsUpdateRequest = new RequestPostGpsUpdate();
        gpsUpdateRequest.setLatitude(latitude);
        gpsUpdateRequest.setLongitude(longitude);

        gpsUpdateRequest.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        });
        gpsUpdateRequest.setResponseListener(new ResponseBase.Listener<User>() {
            @Override
            public void onResponse(ResponseBase r, User result) {
            }
        });
        // The request is queued on the shared CustomHttpConnection instance, so this method
        // returns before the server answers. Both listeners are empty, so neither a success nor an
        // error has any effect here.
        CustomHttpConnection.getInstance().enqueue(gpsUpdateRequest);
    }


    private Notification buildNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = getPackageName();
            if (!isCreateChannel) {
                // Create a notification channel
                NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.background_running))
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }
}
