/*
 * Builds download URLs by appending the given file name to a fixed path under
 * BuildConfig.SERVER_URL. String concatenation turns a null name into the text null.
 */
package com.prilano.BigBoss.util;

import com.prilano.BigBoss.BuildConfig;

public class StringUtil {

    public static String imageUrl(String profilePictureName) {
        return BuildConfig.SERVER_URL + "/user/profilePic/download/" + profilePictureName;
    }

    public static String imageVehicleUrl(String vehiclePhoto) {
        return BuildConfig.SERVER_URL + "/vehicle/photo/download/" + vehiclePhoto;
    }
}
