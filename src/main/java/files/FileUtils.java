/*
 * Wraps a File in a file-scheme Uri for the image screens.
 */
package files;

import android.net.Uri;

import java.io.File;

/** File helpers of the image screens. */
public final class FileUtils {

    private FileUtils() {
    }

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }
}
