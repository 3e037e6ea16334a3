/*
 * decodeSampledBitmap opens the URI twice: once for the bounds and once to decode with a sample
 * size. fixOrientation opens it again for the EXIF tag and rotates through rotate. currentBitmap
 * is one static slot for the bitmap passed between screens, and each assignment replaces it.
 */
package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the image screens and the scanner: the bitmap being handed between
 * screens, sampled decoding, EXIF orientation and rotation.
 */
public final class BitmapUtils {

    public static Bitmap currentBitmap;

    private BitmapUtils() {
    }

    /**
     * Decodes the image at uri, subsampled so that it is still at least reqWidth x reqHeight.
     * With powerOfTwo the sample size is 1, 2, 4, 8 ...; otherwise any whole number.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight,
                                             boolean powerOfTwo) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads bounds only: no pixels are allocated, and only outWidth and outHeight
        // are filled.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        // A stream that is not a decodable image leaves the sizes at zero or below, giving null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // A zero or negative requested size decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            if (powerOfTwo) {
                // Doubles while the next halving still meets both sizes. For 4000x3000 with
                // 1000x1000, 2 gives 2000x1500; 4 would give 1000x750, which fails the height, so
                // it stays 2.
                while (options.outWidth / (sampleSize * 2) >= reqWidth
                        && options.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
            } else {
                // The smaller whole ratio keeps both sides at least the requested size. For
                // 4000x3000 with 1000x1000, this is min(4, 3) = 3.
                sampleSize = Math.max(1, Math.min(options.outWidth / reqWidth, options.outHeight / reqHeight));
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // The first stream is used up, so a fresh one is opened for the real decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** Turns the bitmap upright as the EXIF orientation of the image at uri says. */
    public static Bitmap fixOrientation(Context context, Bitmap bitmap, Uri uri) throws IOException {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        }
        // Only the three pure rotations are handled. Every other EXIF value returns the bitmap
        // unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotate(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotate(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotate(bitmap, 270);
            default:
                return bitmap;
        }
    }

    /** Returns the bitmap turned clockwise by degrees. */
    public static Bitmap rotate(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the rotated pixels. Width and height swap for 90 and 270.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
