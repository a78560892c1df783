// Stand-in for LocationSettingsStatusCodes of Google Play services location, written for this app's calls.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    public static final int RESOLUTION_REQUIRED = 6;
}
