// Stand-in for LocationSettingsResponse of Google Play services location, written for this app's calls.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
