// Stand-in for BitmapDescriptor of Google Maps (play-services-maps): a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
