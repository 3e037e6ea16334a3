/*
 * Tests the screen that displays an exported image named by the exported_image extra. They cover
 * upright display of a rotated file, the wallpaper chooser with its result toasts, sharing, and
 * delete after confirmation with a media scan broadcast. They also cover the error toast when
 * every loader fails and closing when no path is given. The static helpers tap, inner and
 * waitForToast are shared with HandleViewActivityTest.
 */
package com.melmerix.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.melmerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import testsupport.Device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportedImageActivityTest {

    /** Taps the toolbar item with that title. */
    static void tap(Activity activity, int toolbarId, String title) {
        // Idles first so work posted during startup has run before the toolbar menu is read.
        shadowOf(getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(toolbarId);
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            // contentEquals compares the text of any CharSequence title, styled or not.
            if (title.contentEquals(item.getTitle())) {
                // Calls the handler directly instead of clicking a view; with no match, the test
                // fails with an AssertionError.
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static Intent inner(Intent chooser, String action) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT; its action is checked and it is
        // returned for further checks.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /** Runs the loaders (Picasso batches on a delay) until the toast with that text shows. */
    static void waitForToast(String text) throws InterruptedException {
        // Runs up to 200 rounds: the real 25 ms sleep lets background decoding proceed, and the
        // 100 ms of looper time releases delayed batches, for about 5 s of wall time at most. It
        // returns quietly on time-out, so callers assert the toast afterwards.
        for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private ExportedImageActivity open(File file) {
        Intent intent = new Intent(Device.app(), ExportedImageActivity.class);
        // With a null file, the extra is left out entirely.
        if (file != null) intent.putExtra("exported_image", file.getAbsolutePath());
        return Robolectric.buildActivity(ExportedImageActivity.class, intent).setup().get();
    }

    @Test
    public void showsFileUprightAndSetsWallpaperAndShares() throws Exception {
        File file = Device.writeJpeg(new File(Device.mediaDir(), "a.jpg"));
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Tagged as a quarter-turn rotation, so the expected 48 by 64 size is the upright one.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        ExportedImageActivity activity = open(file);

        BitmapDrawable shown = (BitmapDrawable) activity.imageView.getDrawable();
        assertEquals(48, shown.getBitmap().getWidth());
        assertEquals(64, shown.getBitmap().getHeight());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        tap(activity, R.id.toolbarExport, "Set Wallpaper");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent attach = inner(chooser, Intent.ACTION_ATTACH_DATA);
        assertTrue(attach.getData().toString().startsWith("content://com.melmerix.fileProvider/"));
        // A cancelled chooser gives no toast; only RESULT_OK reports success.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.toolbarExport, "Share");
        Intent send = inner(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.jpg"));
    }

    @Test
    public void deleteAsksThenDeletesAndCloses() throws Exception {
        File file = Device.writeJpeg(new File(Device.mediaDir(), "b.jpg"));
        ExportedImageActivity activity = open(file);

        tap(activity, R.id.toolbarExport, "Delete");
        // Tapping Delete only asks; the file goes when the positive button is clicked.
        assertTrue(file.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        // The first broadcast sent is the media scan for the deleted path.
        Intent scan = shadowOf(Device.app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getAbsolutePath(), scan.getData().getPath());
    }

    @Test
    public void missingFileFallsThroughEveryLoaderToTheErrorToast() throws Exception {
        // A path with no file behind it.
        ExportedImageActivity activity = open(new File(Device.mediaDir(), "gone.jpg"));
        String error = "Error occured while image loading.";
        waitForToast(error);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The progress bar is hidden even on failure.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void noPathToastsAndCloses() {
        ExportedImageActivity activity = open(null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem while loading image"));
        assertTrue(activity.isFinishing());
    }
}
