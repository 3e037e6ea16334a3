/*
 * Shows a two-column grid of image paths in one of two modes, picked by the "view_type"
 * preference. "Edited" lists files from the app's own folder sorted by modification time; any
 * other value lists up to 50 recent images from the MediaStore. The shared imagePaths list is both
 * the adapter's data and the list that selection indices point into, so each reload clears and
 * refills it before notifying the adapter. Selection counts go to MainActivity, whose action mode
 * calls back here as onDone (confirm, then delete on a background task), onShare or onFinished.
 * onResume reloads the grid each time the fragment resumes.
 */
package com.melmerix.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.dragselectrecyclerview.DragSelectRecyclerView;
import com.melmerix.R;
import app.gallery.GridAdapter;
import com.melmerix.activities.MainActivity;
import com.melmerix.application.QuisqueApplication;
import common.Globals;
import listeners.ActionModeListener;
import listeners.ItemLongClickListener;
import selection.SelectableAdapter;
import utils.GridSpacingDecoration;
import utils.PrefKeys;
import utils.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class GalleryFragment extends Fragment implements SelectableAdapter.SelectionListener,ItemLongClickListener,ActionModeListener {


    /**
     * Handed to GridAdapter in setupRecyclerView, so changes here are what the grid shows after
     * notifyDataSetChanged.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private GridAdapter adapter;
    private DragSelectRecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Sort direction for the Edited mode; it is a plain field, so a recreated fragment starts
     * newest-first again.
     */
    private boolean descending = true;
    /**
     * Ids for the two sort items added in onCreateOptionsMenu.
     */
    private int ascMenuId = Menu.FIRST + 6;
    private int descMenuId = Menu.FIRST + 7;


    /**
     * Kept so onStop can cancel a deletion that is still running.
     */
    private DeleteFilesAsync deleteTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = View.inflate(getActivity(), R.layout.gallery_screen, null);


        setupRecyclerView(parentView, savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the sort items do not appear.
        setHasOptionsMenu(true);

        return parentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem = menu.add(Menu.NONE, descMenuId, Menu.FIRST + 8, "Desc");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The icon ending in _selected marks the active direction; invalidateOptionsMenu in
        // onOptionsItemSelected rebuilds the menu so the icons follow the new value.
        if (descending) {
            menuItem.setIcon(R.drawable.ic_desc_icon_selected);
        } else {
            menuItem.setIcon(R.drawable.ic_desc_icon);
        }

        menuItem = menu.add(Menu.NONE, ascMenuId, Menu.FIRST + 9, "Asc");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (descending) {
            menuItem.setIcon(R.drawable.ic_asc_icon);
        } else {
            menuItem.setIcon(R.drawable.ic_asc_icon_selected);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sorting applies only to the Edited list; the recent list keeps the MediaStore query
        // order.
        String viewType = SharedPrefs.get(getActivity()).getString("view_type", "Edited");
        if (viewType.equals("Edited")) {

            try {
                // Once the list is reordered, selected positions would point at other files, so
                // the selection is cleared first.
                adapter.clearSelected();
            } catch (Exception ignore){}


            // Only the title "Desc" selects descending; any other item handled here sets
            // ascending.
            if (item.getTitle().equals("Desc")) {
                descending = true;
            } else {
                descending = false;
            }

            if (imagePaths.size() != 0) {
                imagePaths.clear();
                adapter.notifyDataSetChanged();
            }

            loadEditedImages();

            getActivity().invalidateOptionsMenu();

        } else {

            Toast.makeText(getActivity(), "Sorting is not available in Recent Photos", Toast.LENGTH_SHORT).show();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with restoreInstanceState in setupRecyclerView, which runs before the adapter is
        // attached.
        adapter.saveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops any selection and the global selection flag, so a return starts
        // with nothing selected.
        adapter.clearSelected();

        Globals.selectionMode = false;

    }

    @Override
    public void onResume() {
        // MainActivity is given this fragment as its action mode listener on every resume, before
        // the list is reloaded.
        super.onResume();
        ((MainActivity) getActivity()).setActionModeListener(this);


        // The list is emptied and the adapter notified before reloading, so the grid does not show
        // paths from the previous mode.
        if (imagePaths.size() != 0) {
            imagePaths.clear();
            adapter.notifyDataSetChanged();
        }

        String viewType = SharedPrefs.get(getActivity()).getString("view_type", "Edited");
        if (viewType.equals("Edited")) {
            loadEditedImages();
        } else {
            loadRecentImages();
        }
    }

    private void setupRecyclerView(View parentView, Bundle savedInstanceState) {

        recyclerView = parentView.findViewById(R.id.galleryRecyclerView);
        emptyView = parentView.findViewById(R.id.noDataFoundTextView);
        recyclerView.setHasFixedSize(true);
        // Two columns, with spacing taken from the grid_spacing dimension.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), R.dimen.grid_spacing));
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GridAdapter(getActivity(), imagePaths);
        adapter.restoreInstanceState(savedInstanceState);
        adapter.setSelectionListener(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

    }

    private void loadEditedImages() {

        imagePaths.clear();

        // On API 30 and above the folder is Quisque under the first external media directory;
        // below that it is the path held by QuisqueApplication.
        String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getActivity().getExternalMediaDirs()[0] + "/Quisque" : QuisqueApplication.quisqueFolderPath;
        File directory = new File(path);

        if (directory != null) {
            File[] files = directory.listFiles();
            // listFiles returns null when the folder does not exist or cannot be read; the list
            // then stays empty and the empty view is shown.
            if (files != null) {

                // LASTMODIFIED_REVERSE puts the newest file first. For example, files modified at
                // times 10, 30 and 20 are listed 30, 20, 10, and 10, 20, 30 in ascending mode.
                if (descending) {
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                } else {
                    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
                }

                for (int i = 0; i < files.length; i++) {
                    // The check covers the whole absolute path, so a file is skipped if "Captured"
                    // or "Scanned" appears anywhere in it, folder names included.
                    if (files[i].getAbsolutePath().contains("Captured") || files[i].getAbsolutePath().contains("Scanned")) {
                        continue;
                    }
                    imagePaths.add(files[i].getAbsolutePath());
                }
            }
        }

        // Afterwards exactly one of the grid and the empty-state text is visible.
        if (imagePaths.size() != 0) {
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    private void loadRecentImages() {
        imagePaths.clear();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        // Sorting by _ID descending treats the highest ids as the most recent images.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID + " DESC");
        int count = 0;
        // Only the 50 most recent images are shown
        if ((count = cursor.getCount()) > 50) {
            // With 120 images, rows 0 to 49 are read; with 30, the else branch reads all 30.
            for (int i = 0; i < 50; i++) {
                cursor.moveToPosition(i);

                // The DATA column holds the file path, which the adapter and the share and delete
                // code use directly.
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePaths.add(cursor.getString(dataColumnIndex));
            }
        } else {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePaths.add(cursor.getString(dataColumnIndex));
            }
        }
        // The cursor is closed only after every needed row has been copied into imagePaths.
        cursor.close();
        if (imagePaths.size() != 0) {
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        ((MainActivity) getActivity()).clearActionMode();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so imagePaths is not
        // pruned for this batch; onCancelled closes the progress dialog.
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        adapter.toggleSelected(position);
        // A long press both selects the item and starts drag selection from it, so dragging across
        // the grid extends the selection.
        recyclerView.setDragSelectActive(true, position);
    }


    /**
     * MainActivity updates its action mode with the number of selected items.
     */
    @Override
    public void onSelectionChanged(int count) {
        ((MainActivity)getActivity()).updateActionMode(count);
    }

    @Override
    public void onFinished() {
        // Called when the action mode ends; clearing here keeps the adapter selection and the
        // global flag in step with it.
        adapter.clearSelected();
        Globals.selectionMode = false;
    }

    @Override
    public void onDone() {
        // Indices are taken before the selection is cleared, because clearing first would leave
        // nothing to delete.
        confirmDelete(adapter.getSelectedIndices());
        adapter.clearSelected();
    }

    private void confirmDelete(final Integer[] selected) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The wording follows the count: 1 gives "delete 1 photo ?" and 3 gives "delete 3 photos
        // ?".
        builder.setMessage("Are you sure want to delete " + selected.length + (selected.length > 1 ? " photos ?" : " photo ?"));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new task is created per confirmation, and the field then refers to the latest
                // one for onStop.
                deleteTask = new DeleteFilesAsync(selected);
                deleteTask.execute();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }


    @Override
    public void onShare() {

        // Selected indices are positions in imagePaths, converted here to file paths.
        Integer[] selectedItems = adapter.getSelectedIndices();
        ArrayList<String> paths = new ArrayList<>();
        for (int i=0;i<selectedItems.length;i++) {
            paths.add(imagePaths.get(selectedItems[i]));
        }
        // Several paths go out as ACTION_SEND_MULTIPLE without a chooser; a single path goes
        // through a chooser titled "Share Image".
        if (paths.size()>1) {
            shareMultiple(paths);
        } else {
            shareSingle(imagePaths.get(selectedItems[0]));
        }

        adapter.clearSelected();
    }



    /*
     * Share Multiple Selected Image
     */
    private void shareMultiple(final ArrayList<String> paths) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/jpeg");
        ArrayList<Uri> imagesUriList = new ArrayList<Uri>();
        // From API 24 (N), URIs come from the FileProvider with the com.melmerix.fileProvider
        // authority; older versions use plain file URIs. Every item is declared image/jpeg
        // whatever the file type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (String path : paths) {
                File file = new File(path);
                Uri shareFileUri = FileProvider.getUriForFile(getActivity(), "com.melmerix.fileProvider", file);
                imagesUriList.add(shareFileUri);
            }
        } else {
            for (String path : paths) {
                File file = new File(path);
                Uri shareFileUri = Uri.fromFile(file);
                imagesUriList.add(shareFileUri);
            }
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesUriList);
        startActivity(shareIntent);
    }

    /*
     * Share Single Image
     */
    private void shareSingle(final String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        Uri shareImageUri;

        // Same URI choice as in shareMultiple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            File file = new File(path);
            shareImageUri = FileProvider.getUriForFile(getActivity(), "com.melmerix.fileProvider", file);

        } else {
            shareImageUri = Uri.fromFile(new File(path));
        }

        intent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    private class DeleteFilesAsync extends AsyncTask<Void, Integer,Void> {

        /**
         * Positions in imagePaths, fixed when the task is created; both the background deletion
         * and onPostExecute resolve paths through them.
         */
        private Integer[] selectedPositions;

        private ProgressDialog progressDialog;

        /**
         * The 1-based number of the file being handled, read by the UI-thread runnable to build
         * the progress text.
         */
        private int processedCount = 0;
        private int counter = 0;

        DeleteFilesAsync(Integer[] selectedPositions) {
            this.selectedPositions = selectedPositions;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(getActivity());
            // The dialog starts at the first of the total, for example "Deleting 1/4".
            progressDialog.setMessage("Deleting 1/" + selectedPositions.length);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i=0;i<selectedPositions.length;i++) {
                processedCount = i+1;
                try {
                    // An exception for one position skips that file only; the loop continues with
                    // the next position.
                    final File file = new File(imagePaths.get(selectedPositions[i]));
                    if (file.exists()) {
                        // A file that could not be deleted stays in the grid (see onPostExecute).
                        // Files that no longer exist get no progress update.
                        file.delete();

                        // The progress text is a view, so its update is posted to the UI thread
                        // together with the PrefKeys.scanFile call for the deleted file.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefKeys.scanFile(getActivity(), file);
                                onProgressUpdate(processedCount);
                            }
                        });
                    }
                } catch (Exception ignore) {}
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
             // The message becomes, for example, "Deleting 2/4" after the second file.
             getActivity().runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     if (progressDialog!=null) {
                         progressDialog.setMessage("Deleting " + values[0] + "/" + selectedPositions.length);
                     }
                 }
             });

            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task only closes the dialog; the grid keeps every path until the next
            // reload.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            super.onPostExecute(aVoid);

            // Paths are resolved for all positions before any removal, because removing from
            // imagePaths shifts later items. For example, removing position 1 and then position 3
            // by index would drop the wrong second file.
            String[] deleteList = new String[selectedPositions.length];
            for (int i=0;i<selectedPositions.length;i++) {
               deleteList[i] = imagePaths.get(selectedPositions[i]);
            }

            for (int j=0;j<deleteList.length;j++) {
                // Removal is by path and only for files that are missing from disk.
                if (!new File(deleteList[j]).exists()) {
                    imagePaths.remove(deleteList[j]);
                }
            }

            adapter.notifyDataSetChanged();

            // The empty view appears when the last image has been deleted; otherwise the grid
            // stays visible.
            if (imagePaths.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }


        }
    }


}
