/*
 * Tests the path from capture or pick through the photo editor to a saved copy. MainActivity
 * starts the camera or gallery and hands the image to DsPhotoEditorActivity for result; after Done
 * it writes the edited picture into the media folder and opens ExportedImageActivity on it. main
 * starts from an empty folder and keeps the controller so a test can recreate the activity. edit
 * plays the editor and returns its result, and assertExported checks both the file's folder and
 * its colour.
 */
package com.melmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity;
import com.melmerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import testsupport.Device;
import utils.PrefKeys;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditHandOffTest {

    private File media;
    private ActivityController<MainActivity> controller;

    private MainActivity main(Intent intent) {
        media = Device.mediaDir();
        // Only plain files are deleted, so the file counts below start at zero.
        for (File old : media.listFiles(File::isFile)) old.delete();
        Device.grantStorageAndCamera();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    /** The editor opened by MainActivity: Done or Back, its result goes back. */
    private Intent edit(MainActivity main, boolean done) {
        // The editor must be the next activity started for result, and its own intent is used to
        // build it.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DsPhotoEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(DsPhotoEditorActivity.class, started.intent).setup().get();
        // button1 acts as Done and back as cancel; either way the editor's result code and data
        // are delivered to MainActivity.
        if (done) editor.findViewById(android.R.id.button1).performClick(); else editor.onBackPressed();
        shadowOf(main).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Lets work queued by the result handler finish before callers check files.
        shadowOf(getMainLooper()).idle();
        return started.intent;
    }

    /** The photo shown by ExportedImageActivity: a new file in the app folder. */
    private void assertExported(MainActivity main, int color) {
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ExportedImageActivity.class.getName(), shown.getComponent().getClassName());
        File file = new File(shown.getStringExtra("exported_image"));
        assertEquals(media, file.getParentFile());
        int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(32, 24);
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 15 each to allow for
        // JPEG loss; for Color.BLUE, a read-back blue of 250 passes with a difference of 5. Alpha
        // is not compared.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Math.abs((color >> shift & 255) - (pixel >> shift & 255)) < 16);
    }

    /** Opens the camera and takes the photo; the caller hands its result back. */
    private Intent capture(MainActivity main) throws Exception {
        main.findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera must write to a file-provider URI owned by the app.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.melmerix.fileProvider", output.getAuthority());
        File photo = Device.writeJpeg(new File(Device.app().getCacheDir(), "shot.jpg"), Color.BLUE, 0);
        // Writes a blue JPEG through that URI, as the camera app would.
        try (OutputStream out = Device.app().getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(photo.toPath()));
        }
        return capture;
    }

    @Test
    public void cameraPhotoIsEditedIntoAppFolder() throws Exception {
        MainActivity main = main(new Intent());
        shadowOf(main).receiveResult(capture(main), Activity.RESULT_OK, null);
        edit(main, true);
        assertExported(main, Color.BLUE);
        assertEquals(1, media.listFiles(File::isFile).length);
    }

    @Test
    public void cameraPhotoIsEditedWhenTheAppWasKilledWhileTheCameraWasOpen() throws Exception {
        MainActivity main = main(new Intent());
        Intent capture = capture(main);
        // Clearing the static path and recreating the activity imitates a killed process, so the
        // edit only works if MainActivity can find the capture target without that field.
        PrefKeys.capturedImagePath = "";
        main = controller.recreate().get();
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        edit(main, true);
        assertExported(main, Color.BLUE);
    }

    @Test
    public void cancelledEditLeavesNoFiles() throws Exception {
        MainActivity main = main(new Intent());
        shadowOf(main).receiveResult(capture(main), Activity.RESULT_OK, null);
        edit(main, false);
        // Backing out of the editor must leave the media folder without any file.
        assertEquals(0, media.listFiles(File::isFile).length);
        // nothing is started after the editor
        assertEquals(DsPhotoEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryPhotoIsEditedIntoAppFolder() throws Exception {
        MainActivity main = main(new Intent());
        main.findViewById(R.id.galleryBtn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = Device.writeJpeg(new File(Device.app().getCacheDir(), "pick.jpg"), Color.GREEN, 0);
        Uri picked = Uri.parse("content://com.example.photos/images/9");
        // The resolver returns the green JPEG's bytes for this content URI, as a gallery app's
        // provider would.
        shadowOf(Device.app().getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        edit(main, true);
        assertExported(main, Color.GREEN);
    }

    @Test
    public void viewFlagOpensEditorOnThatImage() throws Exception {
        File file = Device.writeJpeg(new File(Device.app().getCacheDir(), "other.jpg"), Color.RED, 0);
        String path = Uri.fromFile(file).toString();
        MainActivity main = main(new Intent().putExtra("view_flag", true).putExtra("view_path", path));
        // The editor receives the view_path URI itself as its data.
        assertEquals(path, edit(main, true).getDataString());
        assertExported(main, Color.RED);

        // Without view_path, MainActivity shows the loading error instead of opening the editor.
        main(new Intent().putExtra("view_flag", true));
        assertEquals(Device.app().getString(R.string.error_while_loading), ShadowToast.getTextOfLatestToast());
    }
}
