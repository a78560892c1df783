// Stand-in for LocationSettingsRequest of Google Play services location, written for this app's calls.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        /**
         * The request is dropped, while the library's builder keeps it for the settings check.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
