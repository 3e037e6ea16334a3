/*
 * Tests ViewImagesActivity, the swipeable photo viewer. Each test writes JPEGs p0, p1, ... to the
 * media folder and opens the viewer with their paths in the "images" extra and a start page in
 * "current_index". It then drives toolbar items by title through ExportedImageActivityTest's tap
 * helper. The checks cover wallpaper, share and edit acting on the page currently shown, and
 * delete removing files, shrinking the pager and finishing when none are left.
 */
package com.melmerix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.melmerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import testsupport.Device;

import static android.os.Looper.getMainLooper;
import static com.melmerix.activities.ExportedImageActivityTest.inner;
import static com.melmerix.activities.ExportedImageActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewImagesActivityTest {

    /**
     * Paths in write order, so a test can index the file behind a page; the intent gets a copy of
     * this list.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    private ViewImagesActivity open(int count, int index) throws Exception {
        for (int i = 0; i < count; i++) {
            paths.add(Device.writeJpeg(new File(Device.mediaDir(), "p" + i + ".jpg")).getAbsolutePath());
        }
        Intent intent = new Intent(Device.app(), ViewImagesActivity.class)
                .putStringArrayListExtra("images", new ArrayList<>(paths)).putExtra("current_index", index);
        return Robolectric.buildActivity(ViewImagesActivity.class, intent).setup().get();
    }

    private void delete(ViewImagesActivity activity) {
        // Delete asks for confirmation; pressing the positive button and idling lets the removal
        // and pager update finish.
        tap(activity, R.id.toolbarViewImages, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void actionsFollowTheShownPage() throws Exception {
        ViewImagesActivity activity = open(3, 1);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // Moves off the start index, so each action below must follow page 2 rather than the index
        // it opened on.
        activity.viewPager.setCurrentItem(2);

        tap(activity, R.id.toolbarViewImages, "Set Wallpaper");
        // The wallpaper action starts for a result; the attach-data intent found through inner
        // points at p2.jpg.
        Intent attach = inner(shadowOf(activity).getNextStartedActivityForResult().intent, Intent.ACTION_ATTACH_DATA);
        assertTrue(attach.getData().toString().endsWith("/p2.jpg"));

        tap(activity, R.id.toolbarViewImages, "Share");
        Intent send = inner(shadowOf(activity).getNextStartedActivity(), Intent.ACTION_SEND);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/p2.jpg"));

        tap(activity, R.id.toolbarViewImages, "Edit");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("view_flag", false));
        // Edit hands MainActivity the shown file as a file URI string with view_flag true, and the
        // viewer finishes.
        assertEquals(Uri.fromFile(new File(paths.get(2))).toString(), edit.getStringExtra("view_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesShownPhotoAndClosesWhenNoneLeft() throws Exception {
        ViewImagesActivity activity = open(3, 1);
        // Deleting page 1 of 3 removes p1, leaves 2 pages and shows p2, the photo that followed.
        delete(activity);
        assertFalse(new File(paths.get(1)).exists());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(paths.get(2), activity.images.get(activity.viewPager.getCurrentItem()));
        assertFalse(activity.isFinishing());

        // Two more deletes remove p2 and p0; with no pages left the viewer finishes.
        delete(activity);
        delete(activity);
        assertFalse(new File(paths.get(0)).exists() || new File(paths.get(2)).exists());
        assertTrue(activity.isFinishing());
    }
}
