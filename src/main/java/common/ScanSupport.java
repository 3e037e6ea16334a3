/*
 * Static keys and a static bitmap slot through which the scan screens exchange data. The bitmap
 * travels in memory rather than in an intent.
 */
package common;

import android.graphics.Bitmap;

import utils.PrefKeys;

/** What the scan screens hand each other: the cropped bitmap and the keys of their extras. */
public final class ScanSupport {

    /** Extra of ScanActivity's intent: the picked or captured image's URI as a string. */
    public static final String imageUriKey = "scan_image_uri";

    /** Extra of the scan screens' results: the path of the saved scan. */
    public static final String resultPathKey = "scan_result_path";

    /** The cropped bitmap that ScanActivity leaves for ResultActivity. */
    public static Bitmap sharedBitmap;

    private ScanSupport() {
    }

    /** How far the result preview's cover slides down: the screen's height. */
    public static float getSlideDistance() {
        // Delegates to PrefKeys, so the distance is whatever height it holds.
        return PrefKeys.getScreenHeight();
    }
}
