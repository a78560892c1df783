/*
 * Streams the device location to the server while an emergency case is active, and rebroadcasts
 * each server-confirmed case update inside the app. initLocation registers locationCallBack with
 * GoogleApiHelper at Extra.EMERGENCY_INTERVAL. Each fix is stored in lastLocation and posted by
 * gpsUpdate, and a successful reply goes out as an Extra.EXTRA_UPDATE_GPS_CASE broadcast limited
 * to this package. stopUpdateLocation must pass the same callback instance to end the updates.
 */
package com.prilano.BigBoss.activity.panic;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.prilano.BigBoss.Request.RequestPostEmergencyCaseGpsUpdate;
import com.prilano.BigBoss.Response.ResponseBase;
import com.prilano.BigBoss.Response.ResponseError;
import com.prilano.BigBoss.model.Case;
import com.prilano.BigBoss.util.CustomHttpConnection;
import com.prilano.BigBoss.util.Extra;
import com.prilano.BigBoss.util.GoogleApiHelper;
import com.prilano.BigBoss.util.SaveGame;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public class ActivatedPresenter {

    private Activity activity;
    /**
     * Case id read once at construction from SaveGame under Extra.EXTRA_ID; zero means no case id
     * is attached to GPS requests.
     */
    private Integer caseId;

    public ActivatedPresenter(Activity activity) {
        this.activity = activity;
        caseId = SaveGame.getInstance().loadScore(Extra.EXTRA_ID);
    }

    /**
     * Most recent fix from the callback; it stays null until the first location result arrives.
     */
    private Location lastLocation;

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Kept as a field so stopUpdateLocation can pass the same instance that initLocation
     * registered.
     */
    private LocationCallback locationCallBack = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            lastLocation = locationResult.getLastLocation();
            gpsUpdate(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    };

    public void initLocation() {
        // The interval is set before starting, so the new request uses the emergency rate.
        GoogleApiHelper.INSTANCE.setInterval(Extra.EMERGENCY_INTERVAL);
        GoogleApiHelper.INSTANCE.startLocationUpdate(activity, locationCallBack);
    }

    private void gpsUpdate(double lat, double lng) {
        RequestPostEmergencyCaseGpsUpdate request = new RequestPostEmergencyCaseGpsUpdate();
        request.setLatitude(lat);
        request.setLongitude(lng);
        // A zero id leaves the case id unset, so the request carries only the coordinates.
        if (caseId != 0) {
            request.setEmergencyCaseId(caseId);
        }
        // Errors are ignored; the next location fix calls gpsUpdate again with a fresh request.
        request.setErrorListener(new ResponseBase.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
            }
        });

        request.setResponseListener(new ResponseBase.Listener<Case>() {
            @Override
            public void onResponse(ResponseBase response, Case content) {
                if (response.getResponseCode() == ResponseBase.Code.Success) {
                    Intent intent = new Intent();
                    intent.setAction(Extra.EXTRA_UPDATE_GPS_CASE);
                    // Limiting the broadcast to this package keeps the updated Case inside the
                    // app; ActivatedTalkActivity listens for this action to refresh its
                    // acknowledgement counts.
                    intent.setPackage(activity.getPackageName());
                    intent.putExtra(Extra.EXTRA_OBJECT, content);
                    activity.sendBroadcast(intent);
                }
            }
        });

        CustomHttpConnection.getInstance().enqueue(request);

    }

    public void stopUpdateLocation() {
        GoogleApiHelper.INSTANCE.stopLocationUpdate(locationCallBack);
    }

}
