/*
 * Robolectric tests of the photo grid shown in MainActivity. Photos with fixed modification times
 * go into the media folder, and the tests check list order, the empty state, the sort menu and the
 * selection bar's share, delete and close. They also check that a tap opens the viewer and that
 * Recents mode reads a fake MediaStore provider. setUp empties the folder, grants permissions,
 * runs AsyncTasks inline and resets the static Globals.selectionMode, which would otherwise carry
 * over from an earlier test. cell and cab are public so other grid screens' tests can reuse them.
 */
package com.melmerix.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melmerix.R;
import com.melmerix.activities.MainActivity;
import com.melmerix.activities.ViewImagesActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gallery.GridAdapter;
import common.Globals;
import testsupport.Device;
import utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    private File dir;
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        dir = Device.mediaDir();
        // Empties the folder so only this test's files are listed.
        FileUtils.cleanDirectory(dir);
        Device.grantStorageAndCamera();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Static flag; a true left by an earlier test would open the grid in selection mode.
        Globals.selectionMode = false;
    }

    private void writePhotos() throws Exception {
        // Times 1,000,000, 2,000,000 and 3,000,000 ms make a oldest and c newest.
        a = Device.writeJpeg(new File(dir, "a.jpg"), 0xFFFF0000, 1_000_000L);
        b = Device.writeJpeg(new File(dir, "b.jpg"), 0xFF00FF00, 2_000_000L);
        c = Device.writeJpeg(new File(dir, "c.jpg"), 0xFF0000FF, 3_000_000L);
        // Scanned_9 is newest of all, yet the expected lists leave it out, and the ScanCaptured
        // folder is never listed either.
        Device.writeJpeg(new File(dir, "Scanned_9.jpg"), 0xFF000000, 4_000_000L);
        new File(dir, "ScanCaptured").mkdirs();
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Device.app(), MainActivity.class)).setup().get();
        // Lets the grid's load and first layout finish.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.galleryRecyclerView);
    }

    private static List<String> paths(Activity activity) {
        // Reads the adapter's own list, so order checks see exactly what the grid binds.
        return ((GridAdapter) grid(activity).getAdapter()).imagePaths;
    }

    /** Taps or long-presses a cell of the photo grid (the gallery's or the scans' screen). */
    public static void cell(Activity activity, int position, boolean longPress) {
        // Idles first so the RecyclerView lays out; findViewHolderForAdapterPosition returns null
        // for a position with no bound holder.
        shadowOf(getMainLooper()).idle();
        View image = grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.commonImageView);
        if (longPress) {
            image.performLongClick();
        } else {
            image.performClick();
        }
    }

    /** The contextual bar shown in the screen's R.id.cabMain place. */
    public static Toolbar cab(Activity activity) {
        View place = activity.findViewById(R.id.cabMain);
        // cabMain may be the Toolbar itself or a container holding it as its first child.
        return place instanceof Toolbar ? (Toolbar) place : (Toolbar) ((ViewGroup) place).getChildAt(0);
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void listsAppFolderNewestFirstWithoutScans() throws Exception {
        writePhotos();
        MainActivity activity = start();
        assertEquals(Arrays.asList(c.getPath(), b.getPath(), a.getPath()), paths(activity));
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noDataFoundTextView).getVisibility());
    }

    @Test
    public void emptyFolderShowsNoDataText() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataFoundTextView).getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
    }

    @Test
    public void ascAndDescReorderAndSwapIcons() throws Exception {
        writePhotos();
        MainActivity activity = start();
        Menu menu = toolbar(activity).getMenu();
        // The Desc icon's colour at start; after switching, Asc and Desc each take a different
        // colour, checked below.
        assertEquals(0xFFFFC107, iconColor(menu, "Desc"));
        // Menu.FIRST + 6 gives oldest-first order a, b, c, and Menu.FIRST + 7 gives newest-first
        // order c, b, a.
        menu.performIdentifierAction(Menu.FIRST + 6, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(a.getPath(), b.getPath(), c.getPath()), paths(activity));
        // The menu is fetched again, since sorting can rebuild it with new icons.
        menu = toolbar(activity).getMenu();
        assertEquals(0xFFFFB300, iconColor(menu, "Asc"));
        assertEquals(0xFFB0BEC5, iconColor(menu, "Desc"));
        menu.performIdentifierAction(Menu.FIRST + 7, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(c.getPath(), b.getPath(), a.getPath()), paths(activity));
    }

    /** The colour of an icon's shape, read above the word drawn on it. */
    private static int iconColor(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                BitmapDrawable icon = (BitmapDrawable) menu.getItem(i).getIcon();
                // Samples the horizontal centre, one tenth down from the top, to stay above the
                // drawn word; a 100×100 icon is read at (50, 10).
                return icon.getBitmap().getPixel(icon.getBitmap().getWidth() / 2, icon.getBitmap().getHeight() / 10);
            }
        }
        // A missing title fails the test with that title as the message.
        throw new AssertionError(title);
    }

    @Test
    public void selectShareDeleteAndCloseBar() throws Exception {
        writePhotos();
        MainActivity activity = start();
        // A long press enters selection mode; the next plain tap adds a second cell, so the bar
        // title reads the count 2.
        cell(activity, 0, true);
        assertTrue(Globals.selectionMode);
        cell(activity, 1, false);
        assertEquals(activity.getString(R.string.cab_title, 2), cab(activity).getTitle().toString());

        // Two items are shared as one ACTION_SEND_MULTIPLE with fileProvider URIs, and sharing
        // closes the bar.
        cab(activity).getMenu().performIdentifierAction(R.id.share_cab, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("com.melmerix.fileProvider", uris.get(0).getAuthority());
        assertEquals(View.GONE, activity.findViewById(R.id.cabMain).getVisibility());

        cell(activity, 2, true);
        // A single item instead goes out as a chooser wrapping ACTION_SEND.
        cab(activity).getMenu().performIdentifierAction(R.id.share_cab, 0);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Positions 0 and 2 are c and a in newest-first order.
        cell(activity, 0, true);
        cell(activity, 2, false);
        cab(activity).getMenu().performIdentifierAction(R.id.done, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to delete 2 photos ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertTrue(c.exists() && a.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The progress dialog ends on "Deleting 2/2" and is dismissed; only b stays on disk and in
        // the grid.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deleting 2/2", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertFalse(c.exists() || a.exists());
        assertEquals(Arrays.asList(b.getPath()), paths(activity));

        cell(activity, 0, true);
        // The ImageButton in the bar is its close control; clicking it ends selection mode and
        // hides the bar.
        for (int i = 0; i < cab(activity).getChildCount(); i++) {
            if (cab(activity).getChildAt(i) instanceof ImageButton) {
                cab(activity).getChildAt(i).performClick();
            }
        }
        assertFalse(Globals.selectionMode);
        assertEquals(View.GONE, activity.findViewById(R.id.cabMain).getVisibility());
        // Outside selection mode a tap opens the viewer instead of selecting.
        cell(activity, 0, false);
        assertEquals(ViewImagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOpensViewerWithListAndIndex() throws Exception {
        writePhotos();
        MainActivity activity = start();
        cell(activity, 1, false);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewImagesActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the grid's current list and the tapped position.
        assertEquals(paths(activity), viewer.getStringArrayListExtra("images"));
        assertEquals(1, viewer.getIntExtra("current_index", -1));
    }

    /** MediaStore's images, 60 rows, highest _ID first as asked. */
    public static class Images extends ContentProvider {
        /**
         * The last cursor handed out, kept so a test can check the app closed it.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // addRow needs one value per projection column, so the caller's projection must have
            // two columns: path, then id.
            MatrixCursor cursor = new MatrixCursor(projection);
            last = cursor;
            // Ids run 60 down to 1, with selection and sort order ignored, so the rows already
            // arrive highest id first.
            for (int i = 60; i > 0; i--) {
                cursor.addRow(new Object[]{"/sdcard/DCIM/" + i + ".jpg", i});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void recentsListsNewestFiftyMediaStoreImagesAndDoesNotSort() throws Exception {
        writePhotos();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // commit writes the view type before the activity reads it.
        SharedPrefs.get(Device.app()).edit().putString("view_type", "Recents").commit();
        MainActivity activity = start();
        // Of 60 rows only the first 50 are kept, ids 60 down to 11.
        assertEquals(50, paths(activity).size());
        assertEquals("/sdcard/DCIM/60.jpg", paths(activity).get(0));
        assertEquals("/sdcard/DCIM/11.jpg", paths(activity).get(49));
        // The app closes the cursor after reading it.
        assertTrue(Images.last.isClosed());
        // The Asc item is refused in Recents with a toast, and the order stays unchanged.
        toolbar(activity).getMenu().performIdentifierAction(Menu.FIRST + 6, 0);
        assertEquals("Sorting is not available in Recent Photos", ShadowToast.getTextOfLatestToast());
        assertEquals("/sdcard/DCIM/60.jpg", paths(activity).get(0));
    }
}
