// Stand-in for CropImageView of Android Image Cropper (com.theartofdev.edmodo:android-image-cropper),
// written for this app's calls: only its Guidelines option.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Only ON exists here, while the library also has OFF and ON_TOUCH.
     */
    public enum Guidelines {
        ON
    }
}
