/*
 * Shows the scanned photos found directly in the scan folder as a two-column grid, ordered by
 * last-modified time with newest first by default, and lets the user switch the order and select,
 * share or delete photos. LoadPhotosTask reads the folder off the main thread and replaces
 * photoPaths, the list the GridAdapter also holds. The list is reloaded on every resume and on
 * each order change. A long press starts drag selection, and a nonzero selection count opens a
 * contextual action bar whose delete and share items act on the selected positions in photoPaths;
 * DeletePhotosTask removes the files in the background and then drops their paths.
 */
package com.melmerix.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.GridAdapter;

import cab.ContextualActionBar;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;

import selection.SelectableAdapter;

import common.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listeners.ItemLongClickListener;

import utils.AdsManager;
import utils.GridSpacingDecoration;
import utils.PrefKeys;
import utils.SharedPrefs;

public class ScannedPhotosActivity extends AppCompatActivity implements ContextualActionBar.Callback, ItemLongClickListener, SelectableAdapter.SelectionListener {

    // Adapter
    public GridAdapter photoAdapter;

    // CAB
    public ContextualActionBar actionMode;

    // Load photos task
    public LoadPhotosTask loadTask;

    // ProgressBar
    public ProgressBar progressBar;

    // Views
    public DragSelectRecyclerView galleryRecyclerView;
    public TextView emptyView;

    // Ads Layout
    public LinearLayout adsLayout;

    // Sorted
    public boolean descending = true;

    /**
     * The adapter holds this same list, so every change here is followed by photoAdapter.notifyDataSetChanged().
     * LoadPhotosTask reads the folder on a worker thread and fills it on the main thread; it is
     * emptied on the main thread before each new load.
     */
    public ArrayList<String> photoPaths = new ArrayList<>();

    /**
     * Folder that loadPhotoList reads; chosen in setupViews by API level and unchanged for the
     * life of the activity.
     */
    public String scanDirectory = "";

    /**
     * Kept so onStop can cancel a delete that is still running.
     */
    public DeletePhotosTask deleteTask;

    /**
     * Must run after setContentView. The adapter is given photoPaths itself, so later loads only
     * change that list and notify. Saved selection and action bar state are restored from
     * savedState, which is null on a first start.
     */
    public final void setupViews(Bundle savedState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            scanDirectory = getScanMediaDir().getAbsolutePath();
        } else {
            scanDirectory = QuisqueApplication.quisqueFolderPath;
        }

        // Selection mode is shared through Globals, so it is reset each time the screen is built.
        Globals.selectionMode = false;

        // Setup toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbarScanned);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Scanned Photos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.galleryPB);

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);

        galleryRecyclerView = (DragSelectRecyclerView) findViewById(R.id.galleryRecyclerView);
        emptyView = (TextView) findViewById(R.id.noDataFoundTextView);

        galleryRecyclerView.setHasFixedSize(true);
        // Two columns, with spacing from the grid_spacing dimension between cells.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(ScannedPhotosActivity.this, 2);
        galleryRecyclerView.addItemDecoration(new GridSpacingDecoration(this, R.dimen.grid_spacing));

        galleryRecyclerView.setLayoutManager(mLayoutManager);

        photoAdapter = new GridAdapter(ScannedPhotosActivity.this, photoPaths);

        photoAdapter.restoreInstanceState(savedState);
        photoAdapter.setSelectionListener(ScannedPhotosActivity.this);
        photoAdapter.setListener(this);

        // Place adapter to recycler view
        galleryRecyclerView.setAdapter(photoAdapter);

        actionMode = ContextualActionBar.restoreState(savedState, ScannedPhotosActivity.this, ScannedPhotosActivity.this);

        // Pro users never see the ad area; for everyone else onResume shows a banner in it.
        if (SharedPrefs.get(ScannedPhotosActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same lookup as in PhotoScanMainMenu: the first external media directory plus /Quisque, or
     * null before API 21 or when none exists.
     */
    public final File getScanMediaDir() {
        File mediaDir = null;
        final File[] dirs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dirs = getExternalMediaDirs();
        else
            dirs = null;
        if (dirs != null && dirs.length > 0) {
            mediaDir = new File(dirs[0].getAbsolutePath() + "/Quisque");
        }
        return mediaDir;
    }

    /**
     * Runs on the LoadPhotosTask worker thread and reads only direct children into a new list. A
     * null listing, such as a missing folder, gives an empty list.
     */
    public final ArrayList<String> loadPhotoList() {
        ArrayList<String> paths = new ArrayList<>();
        File[] sortedFiles = new File(scanDirectory).listFiles();
        if (sortedFiles == null) return paths;
        // The list is backed by the array, so sorting and reversing it also reorders the array
        List<File> filesSorted = Arrays.asList(sortedFiles);
        sortFiles(filesSorted);

        if (descending) {
            Collections.reverse(filesSorted);
        }
        // Keeps only entries whose absolute path contains Scanned and does not contain Captured,
        // so the capture folder and other files are left out. The test covers the whole path, so a
        // directory name containing either word affects every entry.
        for (File photo : sortedFiles) {
            if (photo.getAbsolutePath().contains("Scanned") && !(photo.getAbsolutePath().contains("Captured"))) {
                paths.add(photo.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * From API 24 each path becomes a FileProvider content URI, and below that a file URI. The
     * intent is started directly without a chooser, and every item is sent as image/jpeg.
     */
    public final void shareMultiple(ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        ArrayList<Uri> files = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            for (String path : imagePaths) {
                File file = new File(path);
                Uri uri = FileProvider.getUriForFile(ScannedPhotosActivity.this, "com.melmerix.fileProvider", file);
                files.add(uri);
            }
        else {
            for (String path : imagePaths) {
                File file = new File(path);
                Uri uri = Uri.fromFile(file);
                files.add(uri);
            }
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(intent);
    }

    /**
     * Same URI choice as shareMultiple, but for one file and through a chooser titled Share Image.
     */
    public final void shareSingle(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(path);
        Uri shareImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            shareImage = FileProvider.getUriForFile(ScannedPhotosActivity.this, "com.melmerix.fileProvider", file);
        else
            shareImage = Uri.fromFile(file);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, shareImage);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * Deletion starts only on Yes. The indices are positions in photoPaths at the time of
     * selection, so the list has to stay unchanged until the task ends. One index gives the
     * message ending photo ?, and more give photos ?.
     */
    public final void confirmDelete(final Integer indices[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ScannedPhotosActivity.this);
        builder.setMessage("Are you sure want to delete " + indices.length + (indices.length > 1 ? " photos ?" : " photo ?"));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTask = new DeletePhotosTask(indices);
                deleteTask.execute();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanned_screen);

        setupViews(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items get id 0, so onOptionsItemSelected tells them apart by title. The selected
        // icon marks the current order.
        MenuItem mDesc = menu.add(0, 0, 9, "Desc");
        mDesc.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (descending) {
            mDesc.setIcon(R.drawable.ic_desc_icon_selected);
        } else {
            mDesc.setIcon(R.drawable.ic_desc_icon);
        }

        MenuItem mAsc = menu.add(0, 0, 10, "Asc");
        mAsc.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (descending) {
            mAsc.setIcon(R.drawable.ic_asc_icon);
        } else {
            mAsc.setIcon(R.drawable.ic_asc_icon_selected);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than home is one of the two sort items. The selection is cleared first,
        // since its positions would not fit the reloaded list, and any error from that is ignored.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            try {
                photoAdapter.clearSelected();
            } catch (Exception e) {
            }

            if (item.getTitle().equals("Desc")) {
                descending = true;
            } else {
                descending = false;
            }

            // Emptied at once so the grid does not keep showing the old order while the new load
            // runs.
            if (photoPaths.size() != 0) {
                photoPaths.clear();
                photoAdapter.notifyDataSetChanged();
            }

            // cancel and reset previous task
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            loadTask = new LoadPhotosTask();
            loadTask.execute();

            // Rebuilds the menu so onCreateOptionsMenu swaps the icons to match the new order.
            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!SharedPrefs.get(ScannedPhotosActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.pauseBanner();
        }

        // cancel and reset previous task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!SharedPrefs.get(ScannedPhotosActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.showBanner(adsLayout);
        }

        // Reloading on every resume picks up files added or removed while the screen was not in
        // front.
        if (photoPaths.size() != 0) {
            photoPaths.clear();
            photoAdapter.notifyDataSetChanged();
        }

        // cancel and reset previous task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadPhotosTask();
        loadTask.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        // When cancelled, onPostExecute does not run and photoPaths is not trimmed; onCancelled
        // closes the progress dialog, and the reload in onResume reads the folder again.
        if (deleteTask != null) deleteTask.cancel(true);

        // Clears the shared Globals flag once the screen is no longer visible.
        Globals.selectionMode = false;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            // The indices are copied into this array before clearSelected, so clearing does not
            // change what the dialog and DeletePhotosTask delete.
            Integer[] selectedIndices = photoAdapter.getSelectedIndices();
            confirmDelete(selectedIndices);
            photoAdapter.clearSelected();
        } else {
            if (item.getItemId() == R.id.share_cab) {
                Integer[] sharedPathsIndices = photoAdapter.getSelectedIndices();
                ArrayList<String> pathList = new ArrayList<>();
                for (int i = 0; i < sharedPathsIndices.length; i++) {
                    pathList.add(photoPaths.get(sharedPathsIndices[i]));
                }
                // One selected path goes to shareSingle with a chooser, and two or more go to
                // shareMultiple.
                if (pathList.size() > 1) {
                    shareMultiple(pathList);
                } else {
                    shareSingle(photoPaths.get(sharedPathsIndices[0]));
                }
                photoAdapter.clearSelected();
            }
        }
        return true;
    }

    /**
     * Sorts in place by last-modified time, oldest first. It returns the sign of the long
     * difference instead of casting it to int, which could overflow: a difference of 3,000,000,000
     * ms would wrap to a negative int and invert the order.
     */
    public final void sortFiles(List<File> files) {
        Collections.sort(files, (o1, o2) -> {
            long diff = o1.lastModified() - o2.lastModified();
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            } else {
                return -1;
            }
        });
    }

    /**
     * The action bar is created only at the first nonzero count and then just retitled, for
     * example cab_title with 3 when three items are selected. At zero it is finished and dropped,
     * so the next selection builds a new one.
     */
    public void updateSelection(int selectedCount) {
        if (selectedCount > 0) {
            if (actionMode == null) {
                actionMode = new ContextualActionBar(ScannedPhotosActivity.this, R.id.cabMain)
                        .setMenu(R.menu.cab_menu)
                        .setCloseDrawable(R.drawable.ic_close)
                        .start(this);
            }
            actionMode.setTitle(R.string.cab_title, selectedCount);
        } else {
            if (actionMode != null && actionMode.isActive()) {
                actionMode.finish();
                actionMode = null;
            }
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        updateSelection(count);
    }

    /**
     * Selects or deselects the pressed item and starts drag selection from its index, so dragging
     * extends the selection from there.
     */
    @Override
    public void onItemLongClick(int index) {
        photoAdapter.toggleSelected(index);
        galleryRecyclerView.setDragSelectActive(true, index);
    }

    @Override
    public boolean onCabCreated(ContextualActionBar cab, Menu menu) {
        return true;
    }

    /**
     * Closing the action bar also clears every selection and leaves selection mode.
     */
    @Override
    public boolean onCabFinished(ContextualActionBar cab) {
        photoAdapter.clearSelected();
        Globals.selectionMode = false;
        return true;
    }

    /**
     * The adapter's selection and, when present, the action bar state are saved here and restored
     * by setupViews.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        photoAdapter.saveInstanceState(outState);
        if (actionMode != null)
            actionMode.saveState(outState);
    }

    /**
     * Each instance runs once. Callers cancel the old task and create a new one for each load.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public ArrayList<String> doInBackground(Void... params) {
            return loadPhotoList();
        }

        @Override
        public void onPostExecute(ArrayList<String> paths) {
            super.onPostExecute(paths);

            progressBar.setVisibility(View.GONE);
            // photoPaths is replaced on the main thread, where the adapter reads it.
            photoPaths.clear();
            photoPaths.addAll(paths);

            // An empty result shows emptyView and hides the grid instead of notifying the adapter.
            if (photoPaths.size() != 0) {
                photoAdapter.notifyDataSetChanged();
                galleryRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                galleryRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes the files at the given positions in photoPaths, so the list must not change before
     * onPostExecute. A missing file or a failed delete is skipped without stopping the loop, and a
     * cancelled task still deletes every file the user confirmed.
     */
    public class DeletePhotosTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Counts the indices tried so far, whether or not a file was deleted. It also serves as
         * the 1-based number shown in the dialog.
         */
        public int deletedCount = 0;

        public ProgressDialog progressDialog;
        public Integer[] indices;

        public int processed = 0;

        public DeletePhotosTask(Integer[] indices) {
            this.indices = indices;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ScannedPhotosActivity.this);
            // The dialog cannot be dismissed by touching outside it; it closes in onPostExecute or
            // onCancelled.
            progressDialog.setMessage("Deleting 1/" + indices.length);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // deletedCount is raised before use, so index deletedCount - 1 is the current one.
            // With indices [4, 7], the first pass deletes photoPaths[4], the second photoPaths[7],
            // and the loop stops at 2.
            while (deletedCount < indices.length) {
                deletedCount++;
                try {
                    final File file = new File(photoPaths.get(indices[deletedCount - 1]));
                    if (file.exists()) {
                        file.delete();
                        // Only a file that existed leads to the PrefKeys.scanFile call and the
                        // progress update, both run on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefKeys.scanFile(ScannedPhotosActivity.this, file);

                                onProgressUpdate(deletedCount);
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(final Integer... values) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.setMessage("Deleting " + String.valueOf(values[0]) + "/" + indices.length);
                }
            });

            super.onProgressUpdate(values);

        }

        @Override
        public void onCancelled() {
            // When onStop cancels the task, the dialog is closed here instead of in onPostExecute.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            super.onPostExecute(aVoid);

            // Paths are collected before any removal, because removing by index would shift later
            // entries. Removing positions 1 and 2 of [a, b, c] one at a time leaves [a, c], where
            // position 2 no longer exists. An entry whose file could not be deleted stays.
            String path[] = new String[indices.length];
            for (int i = 0; i < indices.length; i++) {
                path[i] = photoPaths.get(indices[i]);
            }
            for (int i = 0; i < path.length; i++) {
                // Removal is by value, so the order in which entries are removed does not matter.
                if (!new File(path[i]).exists()) {
                    photoPaths.remove(path[i]);
                }
            }
            photoAdapter.notifyDataSetChanged();

            // Deleting the last photo replaces the grid with the empty view; a list that still has
            // entries keeps the grid as it was.
            if (photoPaths.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                galleryRecyclerView.setVisibility(View.GONE);
            }
        }
    }

}
