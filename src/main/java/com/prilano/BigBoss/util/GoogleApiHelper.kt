/*
 * Wraps the fused location provider and a location-services GoogleApiClient in one process-wide
 * object that serves one-shot fixes, continuous updates and a location-settings check. init must
 * run first, because every other path reads the lateinit clients. Each public entry point first
 * calls checkAndConnect. When the client is not yet connected, a one-shot connection callback
 * unregisters itself and calls the same entry point again, which then finds the client connected
 * and does the work. The shared interval field feeds createLocationReq, so updates and the
 * settings check both use its current value.
 */
package com.prilano.BigBoss.util

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import com.prilano.BigBoss.service.LocationService2
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener

object GoogleApiHelper {
    /**
     * Milliseconds between updates. It is read each time a request is built, so a change affects
     * only requests made afterwards.
     */
    var interval: Long = 1000L

    /**
     * Both clients are set by init; touching either before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var locationClient: FusedLocationProviderClient
    private lateinit var googleApiClient: GoogleApiClient

    fun init(context: Context) {
        googleApiClient = GoogleApiClient.Builder(context)
            .addApi(LocationServices.API)
            .build()
        googleApiClient.connect()
        locationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    /**
     * Removal matches by callback instance, so pass the same object that was given to
     * startLocationUpdate or startEmergencyUpdate.
     */
    fun stopLocationUpdate(locationCallback: LocationCallback) {
        locationClient.removeLocationUpdates(locationCallback)
    }

    interface LastLocationListener {
        fun onSuccess(location: Location)
    }

    //单次定位
    fun getLastLocation(context: Context, completeListener: OnCompleteListener<Location>) {
        if (checkAndConnect(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnectionSuspended(p0: Int) {
                }

                override fun onConnected(p0: Bundle?) {
                    googleApiClient.unregisterConnectionCallbacks(this)
                    getLastLocation(context, completeListener)
                }
            })) {
            // The task's result can be null when the provider has no cached fix, so
            // completeListener must handle a null location.
            locationClient.lastLocation?.addOnCompleteListener(completeListener)
        }
    }

    /**
     * With a null callback no updates are requested, though a connection is still started when
     * needed.
     */
    fun startLocationUpdate(context: Context, locationCallback: LocationCallback? = null) {
        if (checkAndConnect(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnectionSuspended(p0: Int) {
                }

                override fun onConnected(p0: Bundle?) {
                    googleApiClient.unregisterConnectionCallbacks(this)
                    startLocationUpdate(context, locationCallback)
                }
            })) {
            // This resolves to the private one-argument overload, because the public overload
            // needs a Context first; it is where the request is actually sent.
            startLocationUpdate(locationCallback)
        }
    }

    // Returns true when already connected; otherwise registers the callback and starts connecting
    private fun checkAndConnect(callback: GoogleApiClient.ConnectionCallbacks): Boolean {
        if (googleApiClient.isConnected)
            return true
        // Each call made while disconnected registers its own callback, so every pending request
        // is replayed once after the connection succeeds.
        googleApiClient.registerConnectionCallbacks(callback)
        googleApiClient.connect()
        return false
    }


    fun startEmergencyUpdate(context: Context, locationCallback: LocationCallback) {
        // The interval is reset to 1000 ms before requesting, so an emergency request is never
        // built with a slower interval set earlier.
        interval = 1000L
        startLocationUpdate(context, locationCallback)
    }

    fun stopEmergencyUpdate(context: Context, locationCallback: LocationCallback) {
        locationClient.removeLocationUpdates(locationCallback)
    }

    private fun startLocationUpdate(locationCallback: LocationCallback? = null) {

        val locationRequest = createLocationReq()

        if (locationCallback == null)
            return

        // A null Looper delivers callbacks on the calling thread, so this must run on a thread
        // that has a Looper.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    private fun createLocationReq(): LocationRequest {
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = interval
        // Interval and fastestInterval are equal, so with interval 1000 the provider aims for one
        // fix per second and delivers none more often.
        locationRequest.fastestInterval = interval

        return locationRequest
    }

    /**
     * Returns the [PendingIntent] used when requesting updates from the
     * FusedLocationProviderClient.
     */
    private fun getPendingIntent(context: Context): PendingIntent {
        // Request code 0 and the fixed action identify this PendingIntent. FLAG_UPDATE_CURRENT
        // reuses a matching instance and refreshes its extras instead of creating a second one.
        return PendingIntent.getBroadcast(
                context, 0,
                Intent(context, LocationService2::class.java).setAction("ACTION_PROCESS_UPDATES"),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    // GPS 상태 false 일때 true 로 변경하기
    fun checkGPS(activity: Activity, onSuccessListener: OnSuccessListener<LocationSettingsResponse>) {

        if (checkAndConnect(object : GoogleApiClient.ConnectionCallbacks {
                override fun onConnectionSuspended(p0: Int) {
                }

                override fun onConnected(p0: Bundle?) {
                    googleApiClient.unregisterConnectionCallbacks(this)
                    checkGPS(activity, onSuccessListener)
                }
            })) {
            // The check uses the same high-accuracy request as the updates, so it asks whether
            // that accuracy can be delivered.
            val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(GoogleApiHelper.createLocationReq())

            LocationServices.getSettingsClient(activity)
                    .checkLocationSettings(builder.build())
                    .addOnCompleteListener { task ->
                        try {
                            // getResult rethrows a failed task as ApiException, so only a
                            // satisfied check reaches onSuccessListener.
                            onSuccessListener.onSuccess(task.getResult(ApiException::class.java))
                            // All location settings are satisfied. The client can initialize
                            // location requests here.

                        } catch (exception: ApiException) {
                            // Only RESOLUTION_REQUIRED is handled: the dialog's outcome returns to
                            // the activity's onActivityResult under Extra.REQ_CHECK_GPS_SETTINGS.
                            // Any other status code ends without calling the listener.
                            when (exception.statusCode) {
                                LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                                    // Location settings are not satisfied. But could be
                                    // fixed by showing the user a dialog.
                                    (exception as ResolvableApiException).startResolutionForResult(activity, Extra.REQ_CHECK_GPS_SETTINGS)
                            }
                        }
                    }
        }
    }

}
