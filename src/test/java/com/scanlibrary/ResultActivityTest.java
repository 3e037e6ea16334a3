/*
 * Tests ResultActivity, the filter, rotate and save screen that follows a crop. open() passes an
 * 80×60 bitmap, left half RED and right half LIGHT, through the static ScanSupport.sharedBitmap
 * before setup. settled() waits out the opening animation and the Scan filter the screen applies
 * by itself. Filters, rotations and saves run off the main thread, so tests poll with
 * ScanActivityTest.waitFor and read the preview through shown. The checks cover tab highlighting,
 * each filter starting from the original, quarter-turn rotation, leaving while a task runs, and
 * saving or failing to save.
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melmerix.R;

import common.ScanSupport;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testsupport.Device;

import static com.scanlibrary.ScanActivityTest.shown;
import static com.scanlibrary.ScanActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Two clearly different colours, so gray, bw, invert and magic each give a distinct result on
     * each half.
     */
    static final int RED = Color.rgb(150, 40, 30), LIGHT = Color.rgb(225, 220, 200);
    /**
     * One label per tab; after a tap only the matching label may be white.
     */
    static final int[] LABELS = {R.id.originalLabel, R.id.magicColorLabel, R.id.grayLabel, R.id.bwLabel,
            R.id.invertLabel, R.id.scanLabel};

    Bitmap source;
    ActivityController<ResultActivity> controller;

    /** ScanActivity's crop: left half red, right half light. */
    ResultActivity open() {
        Device.mediaDir();
        // Static JPEG quality that the save reads.
        ScanActivity.imageQuality = 90;
        source = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(LIGHT);
        // Columns 0 to 39 red, 40 to 79 light.
        for (int x = 0; x < 40; x++) for (int y = 0; y < 60; y++) source.setPixel(x, y, RED);
        // Static handoff the activity picks up during setup.
        ScanSupport.sharedBitmap = source;
        controller = Robolectric.buildActivity(ResultActivity.class).setup();
        return controller.get();
    }

    /** Taps a tab, waits for its preview and checks that only its label is marked selected. */
    Bitmap tap(ResultActivity activity, int tab, int label) throws InterruptedException {
        Bitmap before = shown(activity, R.id.previewImage);
        activity.findViewById(tab).performClick();
        // Waits for a new preview bitmap instance, since each filter produces its own bitmap.
        waitFor(() -> shown(activity, R.id.previewImage) != before);
        for (int id : LABELS) {
            // The selected label is white and every other is #021221.
            assertEquals(id == label ? Color.WHITE : Color.parseColor("#021221"),
                    ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        return shown(activity, R.id.previewImage);
    }

    static boolean blackOrWhite(int pixel) {
        // Masks off alpha and compares only RGB.
        return (pixel & 0xffffff) == 0 || (pixel & 0xffffff) == 0xffffff;
    }

    /** The screen once its opening animation has run and the Scan filter it applies by itself is done. */
    ResultActivity settled() throws InterruptedException {
        ResultActivity activity = open();
        // 1500 ms of looper time runs the opening animation, which starts the Scan filter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shown(activity, R.id.previewImage) != source
                && activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void scanFilterComesAfterTheOpeningAnimationAndEachTabFiltersTheOriginal() throws Exception {
        ResultActivity activity = settled();
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.scanLabel)).getCurrentTextColor());
        // (60, 30) lies in the light half.
        assertTrue(blackOrWhite(shown(activity, R.id.previewImage).getPixel(60, 30)));

        int gray = tap(activity, R.id.grayLayout, R.id.grayLabel).getPixel(10, 30);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        // Invert starts from the original, not from the gray preview.
        assertEquals(RED ^ 0xffffff, tap(activity, R.id.invertButton, R.id.invertLabel).getPixel(10, 30));
        int magic = tap(activity, R.id.magicColorLayout, R.id.magicColorLabel).getPixel(10, 30);
        // Magic colour raises red and lowers green at (10, 30), in the red half.
        assertTrue(Color.red(magic) > Color.red(RED) && Color.green(magic) < Color.green(RED));
        Bitmap bw = tap(activity, R.id.bwLayout, R.id.bwLabel);
        assertEquals(Color.BLACK, bw.getPixel(10, 30));
        assertEquals(Color.WHITE, bw.getPixel(60, 30));
        // The original tab shows the very same source bitmap, not a copy.
        assertSame(source, tap(activity, R.id.originalLayout, R.id.originalLabel));
        assertTrue(blackOrWhite(tap(activity, R.id.scanLayout, R.id.scanLabel).getPixel(10, 30)));
    }

    @Test
    public void rotateTurnsByQuarterTurns() throws Exception {
        ResultActivity activity = settled();
        tap(activity, R.id.originalLayout, R.id.originalLabel);
        activity.findViewById(R.id.rotateRightButton).performClick();
        // A quarter turn swaps 80×60 to 60×80; red at (30, 10) and light at (30, 70) show the left
        // half moved to the top.
        waitFor(() -> shown(activity, R.id.previewImage).getWidth() == 60);
        // Clockwise: the red left half is now on top.
        assertEquals(RED, shown(activity, R.id.previewImage).getPixel(30, 10));
        assertEquals(LIGHT, shown(activity, R.id.previewImage).getPixel(30, 70));
        // Rotate left is re-enabled only once the first rotation is done.
        waitFor(() -> activity.findViewById(R.id.rotateLeftButton).isEnabled());
        activity.findViewById(R.id.rotateLeftButton).performClick();
        waitFor(() -> shown(activity, R.id.previewImage).getWidth() == 80);
        assertEquals(RED, shown(activity, R.id.previewImage).getPixel(10, 30));
    }

    /** The screen goes away and comes back while a task it started is still running. */
    void leaveAndComeBack() {
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
    }

    @Test
    public void rotationOrSaveCutShortByLeavingLeavesTheButtonsWorking() throws Exception {
        ResultActivity activity = settled();
        tap(activity, R.id.originalLayout, R.id.originalLabel);
        List<Runnable> tasks = new ArrayList<>();
        // From here background tasks queue instead of running.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        activity.findViewById(R.id.rotateRightButton).performClick();
        // The rotation's background work runs before the screen leaves, and it comes back with its
        // result applied.
        tasks.remove(0).run();
        leaveAndComeBack();
        for (int id : new int[]{R.id.rotateLeftButton, R.id.rotateRightButton, R.id.saveButton}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        // Width 60 shows the rotation result reached the preview after resume.
        assertEquals(60, shown(activity, R.id.previewImage).getWidth());

        activity.findViewById(R.id.saveButton).performClick();
        // The queued save never runs; after pause and resume the save button is usable again.
        leaveAndComeBack();
        assertTrue(activity.findViewById(R.id.saveButton).isEnabled());
    }

    @Test
    public void saveWritesScannedJpegIntoMediaFolderAndReturnsItsPath() throws Exception {
        ResultActivity activity = settled();
        File folder = Device.mediaDir();
        activity.findViewById(R.id.saveButton).performClick();
        // Saving finishes with RESULT_OK and the saved path under resultPathKey.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File saved = new File(shadowOf(activity).getResultIntent().getStringExtra(ScanSupport.resultPathKey));
        assertEquals(folder, saved.getParentFile());
        // The file lands in the media folder as Scanned_ plus digits, at full width 80, and a
        // media-scanner broadcast names the same path.
        assertTrue(saved.getName().matches("Scanned_\\d+\\.jpg"));
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        Intent told = shadowOf(Device.app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, told.getAction());
        assertEquals(saved.getPath(), told.getData().getPath());
    }

    @Test
    public void failedSaveShowsToastAndStays() throws Exception {
        ResultActivity activity = settled();
        // Deleting the media folder makes the write fail; a toast shows, and the screen stays
        // without RESULT_OK.
        FileUtils.deleteDirectory(Device.mediaDir());
        activity.findViewById(R.id.saveButton).performClick();
        waitFor(() -> "Could not save the scan. Try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
