/*
 * Tests the scanned-photos screen, which lists images from the media directory newest first, can
 * reverse the order, and lets the user select, share and delete them through a contextual action
 * bar. setUp empties the media directory and makes ShadowPausedAsyncTask run background work on
 * the calling thread, so the list load finishes inside start. start keeps its ActivityController
 * so one test can recreate the screen as a rotation does. The cell and cab helpers come from
 * GalleryFragmentTest and drive the grid selection and read the action bar.
 */
package com.melmerix.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.melmerix.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Device;

import static android.os.Looper.getMainLooper;
import static com.melmerix.fragments.GalleryFragmentTest.cab;
import static com.melmerix.fragments.GalleryFragmentTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScansScreenTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Device.mediaDir();
        // Each test then sees only the files it writes itself.
        FileUtils.cleanDirectory(dir);
        Device.grantStorageAndCamera();
        // Runnable::run executes each task at once on the calling thread; the worker test swaps
        // this for a queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Kept from the last start so a test can rebuild the same screen with recreate.
     */
    private ActivityController<ScannedPhotosActivity> controller;

    private ScannedPhotosActivity start() {
        controller = Robolectric.buildActivity(ScannedPhotosActivity.class,
                new Intent(Device.app(), ScannedPhotosActivity.class)).setup();
        // Runs what the load queued on the main thread, so photoPaths is filled once start
        // returns.
        shadowOf(getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void listsScansNewestFirstAndReordersAscDesc() throws Exception {
        // The third argument sets the order: Scanned_2 with the larger value is listed first, and
        // edited.jpg, largest of all, must not be listed at all.
        File older = Device.writeJpeg(new File(dir, "Scanned_1.jpg"), 0xFF00FF00, 1_000_000L);
        File newer = Device.writeJpeg(new File(dir, "Scanned_2.jpg"), 0xFF0000FF, 2_000_000L);
        Device.writeJpeg(new File(dir, "edited.jpg"), 0xFFFF0000, 3_000_000L);
        ScannedPhotosActivity activity = start();
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), activity.photoPaths);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarScanned)).getMenu();
        // Menu item 1 sorts oldest first and item 0 newest first; each choice reloads, so the
        // looper is drained before the order is checked.
        activity.onOptionsItemSelected(menu.getItem(1));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(older.getPath(), newer.getPath()), activity.photoPaths);
        activity.onOptionsItemSelected(menu.getItem(0));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), activity.photoPaths);
    }

    @Test
    public void theWorkerLeavesTheShownListAloneUntilTheLoadEnds() throws Exception {
        File scan = Device.writeJpeg(new File(dir, "Scanned_1.jpg"), 0xFF00FF00, 1_000_000L);
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are now queued instead of run, so the load can be run on a separate real thread.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        ScannedPhotosActivity activity = start();
        Thread worker = new Thread(tasks.remove(0));
        worker.start();
        worker.join();
        // After the background part finishes the shown list is still empty: the result reaches
        // photoPaths and the adapter only when the main looper runs the completion step.
        assertTrue(activity.photoPaths.isEmpty());
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(scan.getPath()), activity.photoPaths);
        assertEquals(1, activity.galleryRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void noScansShowsNoDataText() {
        ScannedPhotosActivity activity = start();
        // With no scans the empty text replaces the grid.
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
        assertEquals(View.GONE, activity.galleryRecyclerView.getVisibility());
    }

    @Test
    public void selectShareAndDeleteAfterAsking() throws Exception {
        File older = Device.writeJpeg(new File(dir, "Scanned_1.jpg"), 0xFF00FF00, 1_000_000L);
        File newer = Device.writeJpeg(new File(dir, "Scanned_2.jpg"), 0xFF0000FF, 2_000_000L);
        ScannedPhotosActivity activity = start();
        // Two cells selected; the action bar title is cab_title formatted with the count 2.
        cell(activity, 0, true);
        cell(activity, 1, false);
        assertEquals(activity.getString(R.string.cab_title, 2), cab(activity).getTitle().toString());
        cab(activity).getMenu().performIdentifierAction(R.id.share_cab, 0);
        // Sharing two photos sends ACTION_SEND_MULTIPLE directly.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(activity).getNextStartedActivity().getAction());

        // This selection, made after the first share, is shared through ACTION_CHOOSER instead.
        cell(activity, 1, true);
        cab(activity).getMenu().performIdentifierAction(R.id.share_cab, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Position 0 is the newer file because the list is newest first, so newer still existing
        // proves the negative button deleted nothing.
        cell(activity, 0, true);
        cab(activity).getMenu().performIdentifierAction(R.id.done, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to delete 1 photo ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(newer.exists());

        cell(activity, 0, true);
        cell(activity, 1, false);
        cab(activity).getMenu().performIdentifierAction(R.id.done, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After confirming, the latest dialog is the progress dialog; it ends on Deleting 2/2 and
        // must already be dismissed, since deletion ran at once through the executor set in setUp.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting 2/2", shadowOf(progress).getMessage().toString());
        // The progress dialog is closed and neither file is left.
        assertFalse(progress.isShowing() || newer.exists() || older.exists());
        assertTrue(activity.photoPaths.isEmpty());
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void selectionBarComesBackWhenThePhoneTurns() throws Exception {
        Device.writeJpeg(new File(dir, "Scanned_1.jpg"), 0xFF00FF00, 1_000_000L);
        Device.writeJpeg(new File(dir, "Scanned_2.jpg"), 0xFF0000FF, 2_000_000L);
        ScannedPhotosActivity activity = start();
        cell(activity, 0, true);
        cell(activity, 1, false);
        // recreate destroys and rebuilds the screen as a configuration change does; the selection
        // must survive, so the bar shows two again and sharing still sends both files.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.cab_title, 2), cab(activity).getTitle().toString());
        cab(activity).getMenu().performIdentifierAction(R.id.share_cab, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
