/*
 * Aliases the scan screens' message string resources as constants.
 */
package scanlib;

import com.melmerix.R;

/** Messages of the scan screens. */
public final class Strings {

    public static final int noImage = R.string.scan_no_image;
    public static final int saveFailed = R.string.scan_save_failed;

    private Strings() {
    }
}
