/*
 * Receives location broadcasts and logs the latest latitude and longitude; it stores nothing and
 * passes no result onward.
 */
package com.prilano.BigBoss.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.google.android.gms.location.LocationResult

class LocationService2:BroadcastReceiver() {

    companion object {
        const val ACTION_PROCESS_UPDATES = "ACTION_PROCESS_UPDATES"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // extractResult yields null when the intent carries no location result, so unrelated
            // broadcasts log nothing.
            val locationResult = LocationResult.extractResult(intent)
            if (locationResult != null) {
                Log.d("test", "LocationService ${locationResult.lastLocation.latitude}, ${locationResult.lastLocation.longitude}")
            }
        }
    }
}
