// Stand-in for OnMapReadyCallback of Google Maps (play-services-maps), written for this app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
