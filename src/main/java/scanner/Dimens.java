/*
 * Holds the single dimension resource ID that PolygonView reads for its handle margin.
 */
package scanner;

import com.melmerix.R;

/** Dimensions of the scan screen. */
public final class Dimens {

    /** Margin around the image in the polygon view: half a corner handle. */
    public static final int polygonPadding = R.dimen.scan_polygon_padding;

    private Dimens() {
    }
}
