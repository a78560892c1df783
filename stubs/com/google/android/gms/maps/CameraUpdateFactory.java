// Stand-in for CameraUpdateFactory of Google Maps (play-services-maps), written for this app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Both arguments are ignored, while the library's update moves the camera to that point and
     * zoom.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }
}
