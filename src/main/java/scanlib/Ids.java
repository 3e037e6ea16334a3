/*
 * Static aliases of R view IDs for the result screen. They cover the back button, progress bar,
 * preview image and its layout, and the rotate and save buttons. Each of the six filters
 * (original, magic color, gray, black-and-white, invert, scan) has a container, an icon and a
 * label.
 */
package scanlib;

import com.melmerix.R;

/** Views of the result screen. */
public final class Ids {

    public static final int backButton = R.id.backButton;
    public static final int progressBar = R.id.progressBar;
    public static final int previewImage = R.id.previewImage;
    public static final int previewLayout = R.id.previewLayout;
    public static final int rotateLeftButton = R.id.rotateLeftButton;
    public static final int rotateRightButton = R.id.rotateRightButton;
    public static final int saveButton = R.id.saveButton;
    public static final int originalLayout = R.id.originalLayout;
    public static final int originalIcon = R.id.originalIcon;
    public static final int originalLabel = R.id.originalLabel;
    public static final int magicColorLayout = R.id.magicColorLayout;
    public static final int magicColorIcon = R.id.magicColorIcon;
    public static final int magicColorLabel = R.id.magicColorLabel;
    public static final int grayLayout = R.id.grayLayout;
    public static final int grayIcon = R.id.grayIcon;
    public static final int grayLabel = R.id.grayLabel;
    public static final int bwLayout = R.id.bwLayout;
    public static final int bwIcon = R.id.bwIcon;
    public static final int bwLabel = R.id.bwLabel;
    /**
     * The invert filter's container is named invertButton, unlike the other filters' Layout
     * entries, but it still pairs with an icon and a label.
     */
    public static final int invertButton = R.id.invertButton;
    public static final int invertIcon = R.id.invertIcon;
    public static final int invertLabel = R.id.invertLabel;
    public static final int scanLayout = R.id.scanLayout;
    public static final int scanIcon = R.id.scanIcon;
    public static final int scanLabel = R.id.scanLabel;

    private Ids() {
    }
}
