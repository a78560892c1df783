// Stand-in for SettingsClient of Google Play services location, written for this app's calls:
// the location settings check answers satisfied, through a real play-services-tasks Task.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    SettingsClient() {
    }

    /**
     * The request is ignored, while the library checks it against the device's settings.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
