// Stand-in for CameraUpdate of Google Maps (play-services-maps), written for this app's calls.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
