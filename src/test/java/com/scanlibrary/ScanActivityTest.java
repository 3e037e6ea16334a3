/*
 * Robolectric tests of ScanActivity. Each test writes a JPEG into the cache folder and opens the
 * activity with that file's URI under ScanSupport.imageUriKey. It then waits for the polygon view
 * to appear, checks or drags the corner points or rotates the photo, and taps scan. The scan
 * counts as done once ResultActivity is started for a result, and the crop is then read from
 * ScanSupport.sharedBitmap. waitFor drives the main looper, because the activity's background work
 * and image loading report back through it. The static controller set by open lets a test pause
 * and resume the same activity.
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melmerix.R;

import common.ScanSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import testsupport.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** The light quadrilateral's corners on the 400 x 300 photo: top left, top right, bottom left, bottom right. */
    static final float[][] QUAD = {{80, 50}, {330, 70}, {60, 250}, {340, 240}};

    /** Runs the main looper until the condition holds (background tasks and Glide post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 seconds. The condition is checked before any sleep, so one that
        // already holds returns without idling the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
            // Under Robolectric's paused looper, anything posted to the main thread runs only when
            // the test idles it, so without this step the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Alpha is ignored and the division truncates. The sheet colour (235, 235, 225) gives 231 and
     * the table (30, 30, 35) gives 31, so the thresholds of 200 and 80 used below separate them
     * with room for JPEG blur.
     */
    static int brightness(int pixel) {
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
    }

    /** A photo of a light sheet lying askew on a dark table. */
    static File quadPhoto() throws Exception {
        // The 400 x 300 size is the one the scale in the first test divides by.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 30, 35));
        Path sheet = new Path();
        sheet.moveTo(QUAD[0][0], QUAD[0][1]);
        sheet.lineTo(QUAD[1][0], QUAD[1][1]);
        // The path visits corners 0, 1, 3, 2, which is top left, top right, bottom right, bottom
        // left. Following the array's order would cross the diagonals and draw a bowtie.
        sheet.lineTo(QUAD[3][0], QUAD[3][1]);
        sheet.lineTo(QUAD[2][0], QUAD[2][1]);
        sheet.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(235, 235, 225));
        new Canvas(photo).drawPath(sheet, paint);
        // The file name is fixed, so every test that calls this overwrites the same file.
        File file = new File(Device.app().getCacheDir(), "sheet.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * The controller is replaced on every open. The rotation test uses it to pause and resume the
     * activity that open returned.
     */
    static ActivityController<ScanActivity> controller;

    static ScanActivity open(File photo) throws InterruptedException {
        Intent intent = new Intent(Device.app(), ScanActivity.class)
                .putExtra(ScanSupport.imageUriKey, Uri.fromFile(photo).toString());
        // setup() runs create, start and resume, but the polygon only becomes visible once the
        // photo has been loaded off the main thread, hence the wait.
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        ScanActivity activity = controller.get();
        PolygonView polygon = activity.findViewById(R.id.polygonView);
        waitFor(() -> polygon.getVisibility() == View.VISIBLE);
        return activity;
    }

    static Bitmap shown(Activity activity, int id) {
        // This expects the ImageView to hold a BitmapDrawable. Any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static Bitmap scan(ScanActivity activity) throws InterruptedException {
        activity.findViewById(R.id.scanButton).performClick();
        // peek leaves the started intent in place so the wait can poll it. The get that follows
        // then consumes it for the assertion.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult()
                .intent.getComponent().getClassName());
        // The scanned image is taken from the static ScanSupport.sharedBitmap rather than from the
        // started intent's extras.
        return ScanSupport.sharedBitmap;
    }

    @Test
    public void galleryPhotoShowsTheSheetsCornersAndScanCropsToThem() throws Exception {
        ScanActivity activity = open(quadPhoto());
        // The photo may be shown scaled. If the shown bitmap is 200 wide, scale is 0.5 and corner
        // 0 is expected at (40, 25) within 6 pixels.
        float scale = shown(activity, R.id.sourceImageView).getWidth() / 400f;
        Map<Integer, PointF> points = ((PolygonView) activity.findViewById(R.id.polygonView)).getPoints();
        // Point keys 0 to 3 follow QUAD's order: top left, top right, bottom left, bottom right.
        for (int i = 0; i < 4; i++) {
            assertEquals(QUAD[i][0] * scale, points.get(i).x, 12 * scale);
            assertEquals(QUAD[i][1] * scale, points.get(i).y, 12 * scale);
        }
        Bitmap result = scan(activity);
        int w = result.getWidth(), h = result.getHeight();
        // Samples at 10 % and 90 % of each side plus the centre must all be sheet-bright, so the
        // crop left no table around the sheet at those spots.
        for (int[] p : new int[][]{{w / 10, h / 10}, {w * 9 / 10, h / 10}, {w / 10, h * 9 / 10}, {w * 9 / 10, h * 9 / 10}, {w / 2, h / 2}}) {
            assertTrue(brightness(result.getPixel(p[0], p[1])) > 200);
        }
        // The saved scan's path goes back to the caller.
        shadowOf(activity).receiveResult(new Intent(activity, ResultActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(ScanSupport.resultPathKey, "/x/Scanned_1.jpg"));
        // After ResultActivity answers OK with a path, the activity hands that same path back as
        // its own result and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/x/Scanned_1.jpg", shadowOf(activity).getResultIntent().getStringExtra(ScanSupport.resultPathKey));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggedCornerIsWhereScanCrops() throws Exception {
        ScanActivity activity = open(quadPhoto());
        PolygonView polygon = activity.findViewById(R.id.polygonView);
        // Child 0 is taken to be the handle for point 0, which the assertion below confirms.
        View corner = polygon.getChildAt(0);
        float x = corner.getX(), y = corner.getY();
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger moves by (-x, -y) from its down point, which brings the handle from (x, y) to
        // the view's origin. For example, a handle at (40, 25) is dragged from (100, 100) to (60,
        // 75).
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 - x, 100 - y, 0));
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 - x, 100 - y, 0));
        assertEquals(new PointF(0, 0), polygon.getPoints().get(0));
        Bitmap result = scan(activity);
        // With the top-left corner pulled to the image origin, the crop now takes in the dark
        // table there, while three quarters of the way in it is still on the sheet.
        assertTrue(brightness(result.getPixel(2, 2)) < 80);
        assertTrue(brightness(result.getPixel(result.getWidth() * 3 / 4, result.getHeight() * 3 / 4)) > 200);
    }

    @Test
    public void photoWithoutSheetGetsImageCornersAndRotatesByQuarterTurns() throws Exception {
        // Device.writeJpeg writes a plain red 64 x 48 image with no sheet, so the polygon falls
        // back to the full image bounds.
        ScanActivity activity = open(Device.writeJpeg(new File(Device.app().getCacheDir(), "plain.jpg")));
        Bitmap shown = shown(activity, R.id.sourceImageView);
        Map<Integer, PointF> points = ((PolygonView) activity.findViewById(R.id.polygonView)).getPoints();
        assertEquals(new PointF(0, 0), points.get(0));
        assertEquals(new PointF(shown.getWidth(), shown.getHeight()), points.get(3));
        assertTrue(shown.getWidth() > shown.getHeight());
        activity.findViewById(R.id.rotateRightButton).performClick();
        // Rotating a quarter turn swaps width and height, so a portrait bitmap shows that the
        // right turn has landed.
        waitFor(() -> shown(activity, R.id.sourceImageView).getHeight() > shown(activity, R.id.sourceImageView).getWidth());
        // Rotate left is clicked only once it is enabled again. A click on a disabled button would
        // not rotate anything.
        waitFor(() -> activity.findViewById(R.id.rotateLeftButton).isEnabled());
        activity.findViewById(R.id.rotateLeftButton).performClick();
        waitFor(() -> shown(activity, R.id.sourceImageView).getWidth() > shown(activity, R.id.sourceImageView).getHeight());
        // The whole photo, scaled to its own size, still reaches the result screen.
        Bitmap result = scan(activity);
        // The red fill still reads above 200 in the red channel at the centre of the result, and
        // the bitmap must not have been recycled.
        assertTrue(!result.isRecycled() && Color.red(result.getPixel(result.getWidth() / 2, result.getHeight() / 2)) > 200);
    }

    @Test
    public void rotationCutShortByLeavingIsShownAndTheButtonsWorkAgain() throws Exception {
        ScanActivity activity = open(Device.writeJpeg(new File(Device.app().getCacheDir(), "plain.jpg")));
        List<Runnable> tasks = new ArrayList<>();
        // From here AsyncTasks are queued in tasks instead of running, so the test chooses when
        // the rotation's background work runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity.findViewById(R.id.rotateRightButton).performClick();
        // The background work runs on the test thread. Its result is posted to the main looper and
        // waits there until the looper idles.
        tasks.remove(0).run();
        // Pausing before idling delivers the finished rotation to a paused activity, which is the
        // case this test covers.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        // After resume, all three buttons must be usable, and the shown image must carry the
        // completed right turn.
        for (int id : new int[]{R.id.rotateLeftButton, R.id.rotateRightButton, R.id.scanButton}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        Bitmap shown = shown(activity, R.id.sourceImageView);
        assertTrue(shown.getHeight() > shown.getWidth());
    }

    @Test
    public void missingImageShowsNoImageAndCloses() {
        // The activity is built without an intent extra, so there is no image URI to load.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("No image to scan", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
