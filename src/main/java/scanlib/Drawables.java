/*
 * Static aliases of R drawable IDs in Normal/Selected pairs, one pair per filter tab: original,
 * magic color, scan, gray, black-and-white and invert. Code in this package refers to the icons
 * through these names instead of R. A new filter needs both a normal and a selected entry.
 */
package scanlib;

import com.melmerix.R;

/** Normal and selected icons of the result screen's filter tabs. */
public final class Drawables {

    public static final int originalNormal = R.drawable.scan_filter_original;
    public static final int originalSelected = R.drawable.scan_filter_original_selected;
    public static final int magicColorNormal = R.drawable.scan_filter_magic;
    public static final int magicColorSelected = R.drawable.scan_filter_magic_selected;
    public static final int scanNormal = R.drawable.scan_filter_scan;
    public static final int scanSelected = R.drawable.scan_filter_scan_selected;
    public static final int grayNormal = R.drawable.scan_filter_gray;
    public static final int graySelected = R.drawable.scan_filter_gray_selected;
    public static final int bwNormal = R.drawable.scan_filter_bw;
    public static final int bwSelected = R.drawable.scan_filter_bw_selected;
    public static final int invertNormal = R.drawable.scan_filter_invert;
    public static final int invertSelected = R.drawable.scan_filter_invert_selected;

    private Drawables() {
    }
}
