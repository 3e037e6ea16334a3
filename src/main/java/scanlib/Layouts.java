/*
 * Aliases the scan screen's and result screen's layout resources as constants.
 */
package scanlib;

import com.melmerix.R;

/** Layouts of the scan screens. */
public final class Layouts {

    public static final int scanLayout = R.layout.scan_layout;
    public static final int resultLayout = R.layout.result_layout;

    private Layouts() {
    }
}
