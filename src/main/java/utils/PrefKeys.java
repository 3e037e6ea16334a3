/*
 * Gathers the string keys used for preferences and intent extras, a debug switch, and process-wide
 * static fields through which screens pass the camera and edited image paths. It also holds small
 * helpers for the media scanner broadcast, screen size and dp-to-pixel conversion. The static
 * fields live only as long as the process, so their values are lost when it is killed; the empty
 * string means no path.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;

import java.io.File;

/**
 * The keys of the app's shared preferences and extras, the hand-off values between screens, and
 * small helpers that several screens share.
 */
public final class PrefKeys {

    public static final boolean DEBUG = false;

    public static final String PRO_VERSION = "pro_version";
    public static final String APP_RATED = "app_rated";
    public static final String RATE_COUNTER = "rate_counter";
    public static final String SHOW_RATE_DIALOG = "show_rate_dialog";
    public static final String PHOTO_EDITED = "photo_edited";
    public static final String DATA_MIGRATED = "data_migrated";
    public static final String FIND_MULTIPLE = "find_multiple";
    public static final String KEEP_SCREEN_ON = "keep_screen_on";
    public static final String ENABLE_SOUND = "enable_sound";
    public static final String MUZEI = "muzei";
    public static final String SLIDE_SHOW = "slide_show";
    public static final String SCAN_RESULT_SHOWN = "scan_result_shown";
    public static final String SCAN_RESULT_FORMAT = "scan_result_format";
    public static final String SCAN_RESULT_DATA = "scan_result_data";
    public static final String EXTRA_SCANNER_TITLE = "scanner_title";
    public static final String consentCompleted = "consent_completed";
    public static final String exportedImageOpened = "exported_image_opened";

    /** Set while a photo taken with the camera is on its way through the editor. */
    public static boolean cameraUsed = false;
    public static String capturedImagePath = "";
    public static String editedImagePath = "";

    private PrefKeys() {
    }

    /** Tells the media store that the file was added, changed or deleted. */
    public static void scanFile(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Uses the system resources, so the size comes from the device's display metrics rather than
     * from any activity's own configuration.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Multiplies by the display density; for example, 16 dp at a density of 2.0 gives 32.0 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
