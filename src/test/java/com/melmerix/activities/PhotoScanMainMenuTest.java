/*
 * Drives the photo-scan main menu with Robolectric and answers each activity it starts for a
 * result by hand, following the chain from gallery or camera pick to the scan screen to the
 * exported-image screen. The helper answer takes the pending request, feeds it RESULT_OK with the
 * given data, and returns the next request the menu makes, so each call uses up exactly one queued
 * start. The gallery test also checks that a stored image_output value reaches
 * ScanActivity.imageQuality. The camera test checks that the captured photo lands in a
 * ScanCaptured folder under the media directory.
 */
package com.melmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.melmerix.R;
import com.scanlibrary.ScanActivity;

import common.ScanSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import testsupport.Device;
import utils.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoScanMainMenuTest {

    /** Delivers the started activity's result and returns what the menu starts next for a result. */
    static Intent answer(ShadowActivity menu, Intent data) {
        // getNextStartedActivityForResult removes the request from the shadow's queue, so the
        // following call sees only what the menu starts in reply to this result.
        ShadowActivity.IntentForResult started = menu.getNextStartedActivityForResult();
        menu.receiveResult(started.intent, Activity.RESULT_OK, data);
        return menu.getNextStartedActivityForResult().intent;
    }

    @Test
    public void galleryPhotoGoesToScanAndTheSavedScanOpensInExportedImage() {
        // Stored before the menu exists, so wherever the menu reads it, 55 is the value that must
        // end up in ScanActivity.imageQuality.
        SharedPrefs.get(Device.app()).edit().putInt("image_output", 55).apply();
        PhotoScanMainMenu menu = Robolectric.buildActivity(PhotoScanMainMenu.class).setup().get();
        assertEquals("Photo Scan", menu.getSupportActionBar().getTitle());
        menu.findViewById(R.id.galleryLayout).performClick();
        ShadowActivity shadow = shadowOf(menu);
        // peek leaves the gallery request queued so that answer can still take it.
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.peekNextStartedActivityForResult().intent.getAction());
        Intent scan = answer(shadow, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("content://media/external/images/media/7", scan.getStringExtra(ScanSupport.imageUriKey));
        assertEquals(55, ScanActivity.imageQuality);

        // The scan result is delivered against the same intent the menu started so the menu can
        // match it to its request; the saved path comes back under ScanSupport.resultPathKey and
        // must be passed on unchanged as the exported_image extra.
        shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanSupport.resultPathKey, "/m/Scanned_5.jpg"));
        // The exported-image screen is started with a plain start, not for a result, so it is read
        // from the other queue.
        Intent exported = shadow.getNextStartedActivity();
        assertEquals(ExportedImageActivity.class.getName(), exported.getComponent().getClassName());
        assertEquals("/m/Scanned_5.jpg", exported.getStringExtra("exported_image"));
    }

    @Test
    public void cameraCaptureGoesToScan() {
        File media = Device.mediaDir();
        PhotoScanMainMenu menu = Robolectric.buildActivity(PhotoScanMainMenu.class).setup().get();
        menu.findViewById(R.id.cameraLayout).performClick();
        ShadowActivity shadow = shadowOf(menu);
        Intent camera = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture is told to write to a content URI from the app's file provider rather than
        // to a bare file path.
        assertTrue(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith("content://com.melmerix.fileProvider/"));
        // A capture returns no data intent, so the menu must take the photo's location from the
        // output it chose before launching the camera.
        Intent scan = answer(shadow, null);
        Uri photo = Uri.parse(scan.getStringExtra(ScanSupport.imageUriKey));
        // Only the parent folder is compared, because the photo's file name is picked by the menu.
        assertEquals(new File(media, "ScanCaptured"), new File(photo.getPath()).getParentFile());
    }
}
