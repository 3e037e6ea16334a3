/*
 * Tests the screen that handles image ACTION_VIEW intents. A file URI is shown and its path drives
 * the wallpaper, share and edit actions, while a content URI is shown without a path. An
 * unreadable URI ends in the error toast, other actions are refused, and a denied storage
 * permission brings up a rationale dialog. It reuses the toolbar, chooser and toast helpers of
 * ExportedImageActivityTest.
 */
package com.melmerix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.melmerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import testsupport.Device;

import static android.os.Looper.getMainLooper;
import static com.melmerix.activities.ExportedImageActivityTest.inner;
import static com.melmerix.activities.ExportedImageActivityTest.tap;
import static com.melmerix.activities.ExportedImageActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandleViewActivityTest {

    private HandleViewActivity view(Intent intent) {
        return Robolectric.buildActivity(HandleViewActivity.class, intent).setup().get();
    }

    /** Waits for the image loaders (they decode off the main thread). */
    static Drawable shown(HandleViewActivity activity) throws InterruptedException {
        // Waits up to 100 rounds of 50 ms, about 5 s; it returns null when nothing loaded, so the
        // caller's assertNotNull fails.
        for (int i = 0; i < 100 && activity.imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return activity.imageView.getDrawable();
    }

    @Test
    public void fileUriIsShownAndActionsUseIt() throws Exception {
        Device.grantStorageAndCamera();
        // Storage and camera are granted first so the screen can go straight to loading.
        File file = Device.writeJpeg(new File(Device.mediaDir(), "v.jpg"));
        Uri uri = Uri.fromFile(file);
        HandleViewActivity activity = view(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        assertNotNull(shown(activity));
        // For a file URI, the kept path is the file's absolute path.
        assertEquals(file.getAbsolutePath(), activity.imagePath);

        tap(activity, R.id.toolbarHandle, "Set Wallpaper");
        Intent attach = inner(shadowOf(activity).getNextStartedActivityForResult().intent, Intent.ACTION_ATTACH_DATA);
        // Unlike the exported-image screen, wallpaper and share pass on the original URI
        // unchanged.
        assertEquals(uri, attach.getData());
        tap(activity, R.id.toolbarHandle, "Share");
        Intent send = inner(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND);
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(activity, R.id.toolbarHandle, "Edit");
        // Edit hands the URI to MainActivity through view_flag and view_path and closes this
        // screen.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("view_flag", false));
        assertEquals(uri.toString(), edit.getStringExtra("view_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentUriIsShown() throws Exception {
        Device.grantStorageAndCamera();
        File file = Device.writeJpeg(new File(Device.app().getCacheDir(), "c.jpg"), Color.GREEN, 0);
        Uri uri = Uri.parse("content://com.example.photos/images/7");
        // The resolver serves the green JPEG for this content URI.
        shadowOf(Device.app().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        HandleViewActivity activity = view(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        assertNotNull(shown(activity));
        // A content URI gives no file path, yet the image still loads through the resolver stream.
        assertNull(activity.imagePath);
    }

    @Test
    public void unreadableContentUriWithoutPathEndsInTheErrorToast() throws Exception {
        Device.grantStorageAndCamera();
        // No stream is registered for this URI, so no loader can read it.
        Uri uri = Uri.parse("content://com.example.photos/images/8");
        HandleViewActivity activity = view(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg"));
        String error = "Error occured while image loading.";
        waitForToast(error);
        assertNull(activity.imagePath);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void otherIntentIsRefused() {
        Device.grantStorageAndCamera();
        HandleViewActivity activity = view(new Intent(Intent.ACTION_SEND));
        // Any action other than VIEW is answered with the corrupt-file toast, and the screen
        // closes.
        assertEquals(Device.app().getString(R.string.error_corrupt), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsRationale() {
        // Storage is not granted here, and the denied result is delivered by hand with request
        // code 10.
        HandleViewActivity activity = view(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("file:///x.jpg")));
        activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Only part of the rationale text is matched.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Read/Write files"));
    }
}
