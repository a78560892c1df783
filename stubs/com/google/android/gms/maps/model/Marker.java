// Stand-in for Marker of Google Maps (play-services-maps), written for this app's calls: it keeps its
// position and tag.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The icon is ignored, while the library redraws the marker with it.
     */
    public void setIcon(BitmapDescriptor icon) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
