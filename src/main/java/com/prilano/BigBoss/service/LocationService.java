/*
 * Runs as a sticky started service tied to one emergency case, whose id it reads from SaveGame on
 * each start command that has an intent. gpsUpdate posts a coordinate pair for that case to the
 * server. When the server answers with Success, the returned Case is broadcast inside the app
 * under EXTRA_UPDATE_GPS_CASE. The LocationManager field is set in onStartCommand rather than
 * onCreate.
 */
package com.prilano.BigBoss.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.prilano.BigBoss.R;
import com.prilano.BigBoss.Request.RequestPostEmergencyCaseGpsUpdate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.SaveGame;

public class LocationService extends Service {

    private static final String TAG = "BOOMBOOMTESTGPS";
    private LocationManager locationManager;
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10f;
    private NotificationManager notificationManager = null;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    /**
     * caseId stays null until a start command arrives with a non-null intent. gpsUpdate sets the
     * id on the request only when it is not 0.
     */
    public Integer caseId;

    boolean isCreateChannel = false;

    /**
     * Returning null means clients cannot bind, so the service is only driven through start
     * commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // When the system restarts a sticky service after killing it, it passes a null intent. In
        // that case caseId is not reloaded and keeps its earlier value, which is null in a fresh
        // process.
        if (intent != null) {
            caseId = SaveGame.getInstance().loadScore(Extra.EXTRA_ID);
        }
        super.onStartCommand(intent, flags, startId);
        // START_STICKY makes the system recreate the service after its process is killed, without
        // redelivering the original intent.
        return START_STICKY;
    }


    private Location getLastBestLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }

        long NetLocationTime = 0;

        if (null != locationNet) {
            NetLocationTime = locationNet.getTime();
        }

        if (0 < GPSLocationTime - NetLocationTime) {
            return locationGPS;
        } else {
            return locationNet;
        }
    }

    /**
     * onCreate and onDestroy only log; the service registers no listeners, so there is nothing to
     * release on destroy.
     */
    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
    }

    /**
     * gpsUpdate is public so that other code can push coordinates for the current case. It returns
     * as soon as the request is queued on CustomHttpConnection; the server's answer arrives later
     * in the response listener.
     */
    public void gpsUpdate(double latitude, double longitude) {
        RequestPostEmergencyCaseGpsUpdate caseGpsUpdate = new RequestPostEmergencyCaseGpsUpdate();
        caseGpsUpdate.setLatitude(latitude);
        caseGpsUpdate.setLongitude(longitude);
        // A caseId of 0 sends the request with only the coordinates set.
        if (caseId != 0) {
            caseGpsUpdate.setEmergencyCaseId(caseId);
        }

        caseGpsUpdate.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        });
        caseGpsUpdate.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase r, Case result) {
                // Only a Success response code triggers the broadcast; other codes and errors
                // produce nothing.
                if (r.getResponseCode() == ResponseBase.Code.Success) {
                    Intent intent = new Intent();
                    intent.setAction(Extra.EXTRA_UPDATE_GPS_CASE);
                    // Because of setPackage, only receivers inside this app get the updated Case,
                    // which travels as EXTRA_OBJECT.
                    intent.setPackage(getPackageName());
                    intent.putExtra(Extra.EXTRA_OBJECT, result);
                    sendBroadcast(intent);
                }
            }
        });
        CustomHttpConnection.getInstance().enqueue(caseGpsUpdate);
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
