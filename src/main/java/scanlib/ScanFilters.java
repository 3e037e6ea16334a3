/*
 * Two OpenCV steps used in order: preprocess makes a scaled gray Mat, then binarize thresholds it.
 * Each returns a new Mat for the caller to release and frees its own temporary.
 */
package scanlib;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/** The result screen's "Scan" filter: a gray copy, then an adaptive black-and-white threshold. */
public final class ScanFilters {

    private ScanFilters() {
    }

    /** Gray copy of an RGBA Mat, its values multiplied by factor. */
    public static Mat preprocess(Mat rgba, double factor) {
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        Mat result = new Mat();
        // Each value is multiplied by factor and saturated to 0..255 in CV_8UC1, so with factor
        // 1.2 a value of 220 becomes 255.
        gray.convertTo(result, CvType.CV_8UC1, factor);
        gray.release();
        return result;
    }

    /** White paper and black ink from a gray Mat: each pixel against the mean of its neighbourhood. */
    public static Mat binarize(Mat gray) {
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(gray, blurred, new org.opencv.core.Size(3, 3), 0);
        Mat bw = new Mat();
        // Block 15x15, constant 10: a pixel turns white (255) only if it is above its
        // neighbourhood mean minus 10, and otherwise turns black.
        Imgproc.adaptiveThreshold(blurred, bw, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 15, 10);
        blurred.release();
        return bw;
    }
}
