/*
 * Serves as a base for screens that need a single location fix. On creation it asks
 * GoogleApiHelper to check the GPS settings and starts location updates. The first result is
 * stored in lastLocation and handed to the subclass's onLocationResult, and then updates stop. If
 * the GPS settings request returns to onActivityResult with any result other than OK, a dialog
 * asks the user to turn GPS on, and its OK button runs the check again.
 */
package com.prilano.BigBoss.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.os.Bundle

import com.prilano.BigBoss.R
import com.prilano.BigBoss.util.BaseActivity
import com.prilano.BigBoss.util.Extra
import com.prilano.BigBoss.util.GoogleApiHelper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

abstract class LocationActivity : BaseActivity() {


    abstract fun onLocationResult(location: Location)

    var lastLocation: Location? = null
        private set

    private val lastLocationCallback = object : LocationCallback() {
        // Inside apply, lastLocation is the result's own property. A null result, or a result with
        // no last location, is ignored and updates keep running.
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.apply {
                lastLocation?.apply {
                    this@LocationActivity.lastLocation = this
                    this@LocationActivity.onLocationResult(this)
                    // Stopping here turns the request into a one-shot fix.
                    stopLocationUpdate()
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GoogleApiHelper.checkGPS(this, OnSuccessListener<LocationSettingsResponse> {
        })
        startLocationUpdate()
    }

    private fun startLocationUpdate() {
        GoogleApiHelper.startEmergencyUpdate(this, lastLocationCallback)
    }

    private fun stopLocationUpdate() {
        GoogleApiHelper.stopLocationUpdate(lastLocationCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This also stops updates when no fix arrived before the activity was destroyed.
        stopLocationUpdate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Extra.REQ_CHECK_GPS_SETTINGS) {
            resultGPSCheck(resultCode, data)
        }

    }

    private fun resultGPSCheck(resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
            }
            else -> {
                AlertDialog.Builder(this).setMessage(R.string.ReqTurnOnGPS)
                        .setPositiveButton(R.string.ok) { _, _ ->
                            GoogleApiHelper.checkGPS(this@LocationActivity, OnSuccessListener<LocationSettingsResponse> {

                            })
                        }.show()
            }
        }
    }
}
