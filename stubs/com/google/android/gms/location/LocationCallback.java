// Stand-in for LocationCallback of Google Play services location, written for this app's calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
