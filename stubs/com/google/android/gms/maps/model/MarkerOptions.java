// Stand-in for MarkerOptions of Google Maps (play-services-maps), written for this app's calls.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * The icon is dropped, while the library keeps it for the marker.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
