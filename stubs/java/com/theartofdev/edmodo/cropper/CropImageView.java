package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper),
 * which Maven Central does not serve: only the option values the app names.
 */
public class CropImageView {

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        /**
         * Only ON is defined here; the library also has OFF and ON_TOUCH.
         */
        ON
    }

    /** How the cropped image is scaled to the requested size. */
    public enum RequestSizeOptions {
        /** Scaled down, keeping its aspect ratio, to fit inside the requested width and height. */
        RESIZE_INSIDE
    }
}
