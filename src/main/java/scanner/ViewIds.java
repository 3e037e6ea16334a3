/*
 * Static aliases of R view IDs on the scan screen: the cancel and scan buttons, the progress bar,
 * the frame and image view of the source, the corner polygon overlay and the two rotate buttons.
 */
package scanner;

import com.melmerix.R;

/** Views of the scan screen. */
public final class ViewIds {

    public static final int cancelButton = R.id.cancelButton;
    public static final int progressBar = R.id.progressBar;
    public static final int sourceFrame = R.id.sourceFrame;
    public static final int sourceImageView = R.id.sourceImageView;
    public static final int polygonView = R.id.polygonView;
    public static final int scanButton = R.id.scanButton;
    public static final int rotateLeftButton = R.id.rotateLeftButton;
    public static final int rotateRightButton = R.id.rotateRightButton;

    private ViewIds() {
    }
}
