/*
 * Runs the app's home screen: a drawer menu, a floating menu for photo scan, camera and gallery, a
 * gallery fragment, and a contextual bar whose done, share and close events go to a listener that
 * the fragment registers. Startup checks storage and camera permission. On API 30 and up it also
 * decides whether images must be copied from the folder at QuisqueApplication.quisqueFolderPath
 * into a per-app media folder. It then creates folders, empties ScanCaptured in the background and
 * shows the gallery. A picked or captured image goes to the editor activity with a timestamped
 * destination prepared first, and onActivityResult moves the edited file there and opens
 * ExportedImageActivity. The in-progress paths are mirrored in static PrefKeys fields so the
 * result handler can find them after recreation, and the same handler also serves billing for the
 * pro unlock and QR and barcode scans.
 */
package com.melmerix.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dsphotoeditor.sdk.activity.DsPhotoEditorActivity;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;

import cab.ContextualActionBar;

import files.FolderCopier;

import com.melmerix.fragments.GalleryFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listeners.ActionModeListener;

import paths.PathUtils;

import scanner.ScanIntegrator;
import scanner.ScanResult;

import utils.AdsManager;
import utils.InterstitialAds;
import utils.PrefKeys;
import utils.SharedPrefs;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ContextualActionBar.Callback {
    /**
     * Request codes 7, 8 and 9 route results in onActivityResult to the gallery, camera and editor
     * branches. Any other code, after the billing processor has seen it, falls through to the scan
     * result parser, so a new code needs its own branch placed before that final else.
     */
    private int galleryRequestCode = 7;
    private int cameraRequestCode = 8;
    private int editRequestCode = 9;
    /**
     * Matched in onRequestPermissionsResult; storage write and camera permission are always
     * requested together under this one code.
     */
    private final int permissionRequestCode = 10;
    /**
     * The contextual bar shown while gallery items are selected, null when none is showing. It is
     * rebuilt from saved state in initViews and created or finished in updateActionMode.
     */
    private ContextualActionBar actionMode;
    /**
     * Receives done, share and finish events from the contextual bar; while it is null those
     * events are dropped. Set by setActionModeListener and cleared by clearActionMode.
     */
    private ActionModeListener actionModeListener;
    /**
     * An empty string means unset. capturedPhotoPath is where the camera writes and survives
     * recreation through the saved bundle. editedPhotoPath is where the edited image is moved and
     * is not saved, so readers fall back to PrefKeys.capturedImagePath and
     * PrefKeys.editedImagePath when the field is empty.
     */
    private String capturedPhotoPath = "", editedPhotoPath = "";
    /**
     * True for 2000 ms after a first back press; a second press inside that window leaves the
     * activity.
     */
    private boolean exitPending = false;
    /**
     * Created on the first go-pro drawer tap, used for purchases and owned-product checks, and
     * released in onDestroy.
     */
    private BillingProcessor billingProcessor;
    private NavigationView navigationView;
    /**
     * Bundle key under which capturedPhotoPath is saved and restored, so a camera result arriving
     * after recreation still finds its file.
     */
    private final String capturedPhotoKey = "capturedPhoto";
    private final String logTag = "MainActivity----->>";
    private LinearLayout adsLayout;
    private FloatingActionMenu homeMenu;
    private FloatingActionButton photoScanButton, cameraButton, galleryButton;
    /**
     * The copy task started from the migration dialog; a new click cancels the previous task
     * before starting another.
     */
    private MigrationTask migrationTask;
    /**
     * Progress dialog of MigrationTask, written and read only through the static setProgressDialog
     * and getProgressDialog helpers.
     */
    private Dialog progressDialog;
    /**
     * Background task that empties the ScanCaptured folder; it is started on each setup pass and
     * cancelled in onStop.
     */
    private CleanupTask cleanupTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ad setup is skipped when the pro flag is set, matching onResume and onPause, which also
        // skip their banner calls for pro users.
        if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.initialize(this);
        }
        initViews(savedInstanceState);
    }

    /**
     * Builds the toolbar, drawer and floating menu, and restores the saved selection bar and
     * camera path. It then runs first-launch setup: directly below API 23, otherwise through the
     * permission check. It ends with the rate-prompt counter and pro-only visibility changes.
     */
    private void initViews(@Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState runs after the
        // listener is added so the icon matches whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps each menu icon's own colours instead of tinting them all alike.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        // The current menu is cleared before inflating because inflateMenu adds to whatever items
        // are already present; pro users get a separate drawer menu resource.
        if (SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer_pro);
        } else {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }

        // Brings back a contextual bar saved by onSaveInstanceState, with this activity attached
        // for its callbacks.
        actionMode = ContextualActionBar.restoreState(savedInstanceState, this, this);
        if (savedInstanceState != null && savedInstanceState.containsKey(capturedPhotoKey)) {
            capturedPhotoPath = savedInstanceState.getString(capturedPhotoKey);
        }
        //floating button
        homeMenu = (FloatingActionMenu) findViewById(R.id.homeMenu);
        photoScanButton = (FloatingActionButton) findViewById(R.id.photoScanBtn);
        cameraButton = (FloatingActionButton) findViewById(R.id.cameraBtn);
        galleryButton = (FloatingActionButton) findViewById(R.id.galleryBtn);
        // Tapping anywhere outside the expanded menu collapses it.
        homeMenu.setClosedOnTouchOutside(true);
        setupFabAnimation();
        photoScanButton.setOnClickListener(v -> {
            onPhotoScanClick(v);
        });
        cameraButton.setOnClickListener(v -> {
            onCameraClick(v);
        });
        galleryButton.setOnClickListener(v -> {
            onGalleryClick(v);
        });
        // Below API 23, permissions are granted at install time, so setup runs here directly. From
        // API 23, checkPermissionsAndSetup runs the same steps once both permissions are held, or
        // asks for them first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
                InterstitialAds.load(this);
            }
            // Cancelling first means only one cleanup task is live, even if setup runs more than
            // once.
            if (cleanupTask != null) {
                cleanupTask.cancel(true);
            }
            cleanupTask = new CleanupTask();
            cleanupTask.execute();
            showMainFragment();
            //Opened image for editing using open with!
            if (getIntent().getBooleanExtra("view_flag", false)) {
                String path = getIntent().getStringExtra("view_path");
                if (path == null) {
                    Toast.makeText(this, getString(R.string.error_while_loading), Toast.LENGTH_SHORT).show();
                } else {
                    File mediaStorageDir = new File(QuisqueApplication.quisqueFolderPath);
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                    // The output name is the current millisecond count, so a time of 1234567 ms
                    // gives 1234567.jpg in the app folder.
                    String timestamp = System.currentTimeMillis() + ".jpg";
                    editedPhotoPath = QuisqueApplication.quisqueFolderPath + "/" + timestamp;
                    // The static copy lets onActivityResult find the destination even when
                    // editedPhotoPath has been reset, since that field is not kept in the instance
                    // bundle.
                    PrefKeys.editedImagePath = editedPhotoPath;

                    Intent startIntent = new Intent(this, DsPhotoEditorActivity.class);
                    startIntent.setData(Uri.parse(path));
                    // The editor receives the string resource R.string.jmd under its key extra and
                    // Pictures as its output directory extra; its result is moved to
                    // editedPhotoPath afterwards.
                    startIntent.putExtra("ds_photo_editor_api_key", getString(R.string.jmd));
                    startIntent.putExtra("ds_photo_editor_output_directory", "Pictures");

                    // The result is handled in the editRequestCode branch of onActivityResult.
                    startActivityForResult(startIntent, editRequestCode);
                }
            }
        } else {
            checkPermissionsAndSetup();
        }
        // Rate prompt countdown: counter 0 is stored as 1 on the first launch and 1 as 2 on the
        // second. From the third launch, counter 2 exceeds 1, so the dialog appears on every
        // launch until APP_RATED is set. The Later button resets the counter to 0, restarting the
        // two-launch wait.
        int counter = SharedPrefs.get(this).getInt(PrefKeys.RATE_COUNTER, 0);
        if (counter > 1) {
            if (SharedPrefs.get(this).getBoolean(PrefKeys.APP_RATED, false)) {
                //dont show rate dialog
            } else {
                showRateDialog(false);
            }
        } else {
            counter++;
            SharedPrefs.get(this).edit().putInt(PrefKeys.RATE_COUNTER, counter).apply();
        }
        // The gallery fragment is what the main view shows, so its drawer item starts checked.
        navigationView.setCheckedItem(R.id.nav_gallery);

        // Pro users never see the banner area; GONE removes its space rather than leaving a blank
        // strip.
        if (SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    /*Floating action menu*/
    private void onPhotoScanClick(View view) {
        // Opens the photo-scan menu and collapses the floating menu with its animation.
        startActivity(new Intent(MainActivity.this, PhotoScanMainMenu.class));
        homeMenu.close(true);
    }

    private void onCameraClick(View view) {
        // From API 24, a file URI handed to another app is rejected by the platform, so newer
        // devices capture through a FileProvider content URI. API 23 and below use the file-URI
        // route in launchCameraOrGallery.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                launchCameraCapture();
            } catch (Exception e) {
                Toast.makeText(this, "Problem while connecting to CAMERA. Ensure that device has camera.", Toast.LENGTH_SHORT).show();
            }
        } else {
            launchCameraOrGallery(0);
        }
        homeMenu.close(true);
    }

    private void onGalleryClick(View view) {
        // Flag 1 takes the gallery branch of launchCameraOrGallery.
        launchCameraOrGallery(1);
        homeMenu.close(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is shown on every resume and paused in onPause; pro users skip both.
        if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.showBanner(adsLayout);
        }
        // One-time prompt after the first edit. PHOTO_EDITED is set when a photo is sent to the
        // editor, and SHOW_RATE_DIALOG (default true) is cleared here whether or not the dialog
        // could be shown, so this path fires at most once.
        if (SharedPrefs.get(this).getBoolean(PrefKeys.SHOW_RATE_DIALOG, true) && !SharedPrefs.get(this).getBoolean(PrefKeys.APP_RATED, false) && SharedPrefs.get(this).getBoolean(PrefKeys.PHOTO_EDITED, false)) {
            if (!isFinishing()) {
                showRateDialog(false);
            }
            SharedPrefs.get(this).edit().putBoolean(PrefKeys.SHOW_RATE_DIALOG, false).apply();
        }
    }

    @Override
    protected void onPause() {
        // The menu is closed before pausing so it is collapsed when the user comes back.
        homeMenu.close(true);
        super.onPause();
        if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.pauseBanner();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the folder cleanup when the screen leaves view; files already deleted stay
        // deleted, and the next setup pass starts a fresh task.
        if (cleanupTask != null) {
            cleanupTask.cancel(true);
        }
    }

    /**
     * Needs both storage write and camera permission. If either is missing, both are requested and
     * the rest continues in onRequestPermissionsResult, which repeats the same steps. Below API 23
     * nothing happens here, because initViews has already run setup.
     */
    private void checkPermissionsAndSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);

            if (hasWritePermission == PackageManager.PERMISSION_GRANTED && (hasCameraPermission == PackageManager.PERMISSION_GRANTED)) {
                // From API 30 the app folder lives under the first external media directory. If
                // DATA_MIGRATED is set, folders are just created. Otherwise an updated install
                // that still has the folder at QuisqueApplication.quisqueFolderPath gets the
                // migration dialog when the new folder is missing, and every other case is marked
                // migrated at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
                    if (PrefKeys.DEBUG) {
                        Log.d(logTag, "Android >= 11.");
                    }
                    if (SharedPrefs.get(this).getBoolean(PrefKeys.DATA_MIGRATED, false)) {
                        if (PrefKeys.DEBUG) {
                            Log.d(logTag, "Migrated User.");
                        }
                        createAppFolders();
                    } else {
                        if (isExistingUser()) {//existing user
                            if (PrefKeys.DEBUG) {
                                Log.d(logTag, "Existing user.");
                            }
                            if (needsDataMigration()) {
                                if (PrefKeys.DEBUG) {
                                    Log.d(logTag, "Data migration is required.");
                                }
                                // The dialog does not block: ads, cleanup and the gallery fragment
                                // below still start behind it.
                                showMigrationDialog();
                            } else {
                                if (PrefKeys.DEBUG) {
                                    Log.d(logTag, "Data migration is not required.");
                                }
                                // Marking the install as migrated stops this check from running on
                                // later launches.
                                SharedPrefs.get(this).edit().putBoolean(PrefKeys.DATA_MIGRATED, true).apply();
                                createAppFolders();
                            }
                        } else {//new user
                            if (PrefKeys.DEBUG) {
                                Log.d(logTag, "New user.");
                            }
                            SharedPrefs.get(this).edit().putBoolean(PrefKeys.DATA_MIGRATED, true).apply();
                            createAppFolders();
                        }
                    }
                } else {
                    if (PrefKeys.DEBUG) {
                        Log.d(logTag, "Android < 11.");
                    }
                    // mkdir folders
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque");
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    File scannedMediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque/ScanCaptured");
                    if (!scannedMediaStorageDir.exists()) {
                        scannedMediaStorageDir.mkdirs();
                    }
                }
                // Shared tail for every granted case: an interstitial load for non-pro users, a
                // fresh ScanCaptured cleanup, the gallery fragment, then any pending open-with
                // image.
                if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
                    InterstitialAds.load(this);
                }
                if (cleanupTask != null) {
                    cleanupTask.cancel(true);
                }
                cleanupTask = new CleanupTask();
                cleanupTask.execute();
                showMainFragment();
                if (getIntent().getBooleanExtra("view_flag", false)) {
                    String path = getIntent().getStringExtra("view_path");
                    if (path == null) {
                        Toast.makeText(this, getString(R.string.error_while_loading), Toast.LENGTH_SHORT).show();
                    } else {
                        File mediaStorageDir = null;
                        // Editor output goes to the per-app media folder on API 30 and up,
                        // otherwise to the folder at QuisqueApplication.quisqueFolderPath; either
                        // is created if missing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
                            mediaStorageDir = getMediaDir();
                        } else {
                            mediaStorageDir = new File(QuisqueApplication.quisqueFolderPath);
                        }
                        if (!mediaStorageDir.exists()) {
                            mediaStorageDir.mkdirs();
                        }
                        String timestamp = System.currentTimeMillis() + ".jpg";
                        editedPhotoPath = mediaStorageDir + "/" + timestamp;
                        PrefKeys.editedImagePath = editedPhotoPath;

                        Intent startIntent = new Intent(MainActivity.this, DsPhotoEditorActivity.class);
                        startIntent.setData(Uri.parse(path));
                        startIntent.putExtra("ds_photo_editor_api_key", getString(R.string.jmd));
                        startIntent.putExtra("ds_photo_editor_output_directory", "Pictures");
                        startActivityForResult(startIntent, editRequestCode);
                    }
                }
            } else {
                // The answer arrives in onRequestPermissionsResult under permissionRequestCode.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, permissionRequestCode);
                //request permission
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setActionModeListener(ActionModeListener actionModeListener) {
        this.actionModeListener = actionModeListener;
    }

    /**
     * replace rather than add, so repeated setup passes, such as one after a permission retry,
     * leave a single gallery fragment in mainView. commit throws if state has already been saved;
     * the exception is printed and the fragment is not shown.
     */
    private void showMainFragment() {
        GalleryFragment mainFragment = new GalleryFragment();
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainView, mainFragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the bar and the camera path are saved. A null or empty path is skipped, so restore
        // leaves the field at its empty default.
        super.onSaveInstanceState(outState);
        if (actionMode != null) {
            actionMode.saveState(outState);
        }
        if (capturedPhotoPath != null && !TextUtils.isEmpty(capturedPhotoPath)) {
            outState.putString(capturedPhotoKey, capturedPhotoPath);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Uses the same key as initViews, so both restore routes yield the same path.
        if (savedInstanceState.containsKey(capturedPhotoKey)) {
            capturedPhotoPath = savedInstanceState.getString(capturedPhotoKey);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCabFinished(ContextualActionBar mode) {
        // Forwards the bar's closing to the current listener, if there is one.
        if (actionModeListener != null) {
            actionModeListener.onFinished();
        }
        return true;
    }

    @Override
    public boolean onCabCreated(ContextualActionBar mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Only the done and share items are routed. Any other item is ignored, and every click is
        // still reported as handled.
        if (item.getItemId() == R.id.done) {
            if (actionModeListener != null) {
                actionModeListener.onDone();
            }
        } else if (item.getItemId() == R.id.share_cab) {
            if (actionModeListener != null) {
                actionModeListener.onShare();
            }
        }
        return true;
    }

    public void clearActionMode() {
        // Drops only the listener; an open bar stays on screen, and its events are then ignored.
        if (actionModeListener != null) {
            actionModeListener = null;
        }
    }

    /**
     * count is the number of selected items. For 3, a bar is created on first use and its title
     * filled with 3. For 0, an active bar is finished and nulled so the next selection builds a
     * new one. A count of 0 with no active bar does nothing.
     */
    public void updateActionMode(int count) {
        if (count > 0) {
            if (actionMode == null) {
                actionMode = new ContextualActionBar(this, R.id.cabMain)
                        .setMenu(R.menu.cab_menu)
                        .setCloseDrawable(R.drawable.ic_close)
                        .start(this);//show cab
            }
            actionMode.setTitle(R.string.cab_title, count);
        } else if (actionMode != null && actionMode.isActive()) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_gallery) {
            // Gallery is the screen already shown
        } else if (id == R.id.nav_scanned) {
            startActivity(new Intent(MainActivity.this, ScannedPhotosActivity.class));
        } else if (id == R.id.nav_slideshow) {
            startActivity(new Intent(MainActivity.this, SlideShowActivity.class));
        } else if (id == R.id.nav_qrcode) {
            // FIND_MULTIPLE defaults to true and is passed to the scanner; results come back to
            // the final else of onActivityResult.
            boolean find_multiple = SharedPrefs.get(this).getBoolean(PrefKeys.FIND_MULTIPLE, true);
            ScanIntegrator integrator = new ScanIntegrator(this);
            // This item scans QR only; the barcode item below lists twelve other formats and
            // leaves QR out.
            integrator.setDesiredFormat("QR_CODE");
            integrator.setPrompt("QR Code");
            // Uses camera 0 and asks for the scanned image along with the decoded text.
            integrator.setCameraId(0);
            integrator.setFindMultiple(find_multiple);
            integrator.setImageEnabled(true);
            integrator.startScan();
        } else if (id == R.id.nav_barcode) {
            boolean find_multiple = SharedPrefs.get(this).getBoolean(PrefKeys.FIND_MULTIPLE, true);
            List<String> supported_formats = new ArrayList<>();
            supported_formats.add("CODE_39");
            supported_formats.add("CODE_93");
            supported_formats.add("CODE_128");
            supported_formats.add("DATA_MATRIX");
            supported_formats.add("EAN_8");
            supported_formats.add("EAN_13");
            supported_formats.add("ITF");
            supported_formats.add("PDF_417");
            supported_formats.add("RSS_14");
            supported_formats.add("RSS_EXPANDED");
            supported_formats.add("UPC_A");
            supported_formats.add("UPC_E");

            ScanIntegrator integrator = new ScanIntegrator(this);
            integrator.setDesiredFormats(supported_formats);
            integrator.setPrompt("Bar Code");
            integrator.setCameraId(0);
            integrator.setFindMultiple(find_multiple);
            integrator.setImageEnabled(true);
            integrator.startScan();

        } else if (id == R.id.nav_go_pro) {
            // The first tap only builds the processor; unlock or purchase then happens in its
            // callbacks once it is ready. Owned products unlock, and a restored history calls
            // purchasePro. Later taps check ownership directly. Any owned product at all counts as
            // pro.
            if (billingProcessor == null) {
                if (PrefKeys.DEBUG) {
                    Log.d(logTag, "BP is null.");
                }
                initBilling();
            } else {
                if (PrefKeys.DEBUG) {
                    Log.d(logTag, "BP is not null.");
                }
                if (billingProcessor.listOwnedProducts().size() > 0) {
                    unlockProVersion();
                } else {
                    purchasePro();
                }
            }

        } else if (id == R.id.nav_manage) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_rate_app) {
            openPlayStore();
        } else if (id == R.id.nav_more_apps) {
            startActivity(new Intent(MainActivity.this, MoreAppsActivity.class));
        } else if (id == R.id.nav_send) {
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        } else if (id == R.id.nav_update) {
            openPlayStore();
        }

        // Closes the drawer after every item, including Gallery, which otherwise does nothing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first look at every result when it exists; the branches
        // below still run for all request codes, chosen by requestCode.
        if (billingProcessor != null) {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The editor has returned. On success, the camera capture is deleted, the editor's output
        // is moved to the prepared timestamped path and shown in ExportedImageActivity. On cancel,
        // both the capture and any file at the prepared path are deleted.
        if (requestCode == editRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // editedPhotoPath is empty after recreation, so the static copy is used.
                if (TextUtils.isEmpty(editedPhotoPath)) {
                    editedPhotoPath = PrefKeys.editedImagePath;
                }
                String destImgPath = editedPhotoPath;
                // Only camera captures are deleted; a gallery pick leaves cameraUsed false, so the
                // user's original image is kept.
                if (PrefKeys.cameraUsed) // If camera used
                {
                    try {
                        if (TextUtils.isEmpty(capturedPhotoPath)) {
                            capturedPhotoPath = PrefKeys.capturedImagePath;
                        }
                        File captured = new File(capturedPhotoPath);
                        if (captured.exists()) {
                            captured.delete();
                        }
                        // Scanning after the delete lets the media index drop its entry for the
                        // removed file.
                        PrefKeys.scanFile(this, captured);
                    } catch (Exception ignored) {
                    }
                    PrefKeys.cameraUsed = false;
                }
                // Both copies are cleared before the move, so a later edit cannot reuse this
                // destination; destImgPath keeps the value for the steps below.
                editedPhotoPath = "";
                PrefKeys.editedImagePath = "";
                try {
                    String selectedImagePath = null;
                    Uri selectedImageUri = data.getData();
                    // Turns the editor's result URI into a file path; a null data Intent throws
                    // here and ends in the toast below.
                    selectedImagePath = PathUtils.getPath(this, selectedImageUri);

                    // Fallback for URIs that PathUtils cannot resolve. The URI path is split at
                    // ':' and the second part is used, so /document/primary:Pictures/a.jpg gives
                    // Pictures/a.jpg. A path with no ':' has no second part and throws into the
                    // catch.
                    if (selectedImagePath == null) {
                        String filemanagerPath = new File(selectedImageUri.getPath()).getPath();
                        String[] separated = filemanagerPath.split(":");
                        selectedImagePath = separated[1];
                    }
                    File tempFile = new File(selectedImagePath);
                    File destFile = new File(destImgPath);

                    // renameTo moves the file within one filesystem and returns false otherwise.
                    // On false, the toast is shown and ExportedImageActivity still opens with the
                    // editor's own path.
                    if (tempFile.renameTo(destFile)) {
                        selectedImagePath = destFile.getAbsolutePath();
                    } else {
                        Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                    // Both paths are scanned so the media index forgets the old location and picks
                    // up the new one.
                    PrefKeys.scanFile(this, tempFile);
                    PrefKeys.scanFile(this, destFile);
                    Intent intent = new Intent(MainActivity.this, ExportedImageActivity.class);
                    intent.putExtra("exported_image", selectedImagePath);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "Something went wrong while parsing data.", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Cancelled edit: the same camera cleanup as in the success branch.
                if (PrefKeys.cameraUsed) {
                    try {
                        if (TextUtils.isEmpty(capturedPhotoPath)) {
                            capturedPhotoPath = PrefKeys.capturedImagePath;
                        }
                        File captured = new File(capturedPhotoPath);
                        if (captured.exists()) {
                            captured.delete();
                        }
                        PrefKeys.scanFile(this, captured);
                    } catch (Exception ignored) {
                    }
                    PrefKeys.cameraUsed = false;
                }
                try {
                    // Removes anything left at the prepared destination so that no partial output
                    // remains.
                    if (TextUtils.isEmpty(editedPhotoPath)) {
                        editedPhotoPath = PrefKeys.editedImagePath;
                    }
                    File tempFile = new File(editedPhotoPath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                } catch (Exception ignored) {
                }

                editedPhotoPath = "";
                PrefKeys.editedImagePath = "";
            }
        } else if (requestCode == cameraRequestCode) {
            // The camera has finished. The capture file is sent to the editor, which returns under
            // editRequestCode. The capture is not deleted here but after the edit, since the
            // editor is given that file as its data.
            if (resultCode == Activity.RESULT_OK) {
                if (TextUtils.isEmpty(capturedPhotoPath)) {
                    capturedPhotoPath = PrefKeys.capturedImagePath;
                }
                Uri capturedImgUri = Uri.fromFile(new File(capturedPhotoPath));
                File mediaStorageDir = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
                    mediaStorageDir = getMediaDir();
                } else {
                    mediaStorageDir = new File(QuisqueApplication.quisqueFolderPath);
                }
                String timestamp = System.currentTimeMillis() + ".jpg";
                editedPhotoPath = mediaStorageDir + "/" + timestamp;
                PrefKeys.editedImagePath = editedPhotoPath;

                Intent startIntent = new Intent(MainActivity.this, DsPhotoEditorActivity.class);
                startIntent.setData(capturedImgUri);
                startIntent.putExtra("ds_photo_editor_api_key", getString(R.string.jmd));
                startIntent.putExtra("ds_photo_editor_output_directory", "Pictures");
                // PHOTO_EDITED drives the one-time rate prompt in onResume.
                SharedPrefs.get(this).edit().putBoolean(PrefKeys.PHOTO_EDITED, true).apply();
                startActivityForResult(startIntent, editRequestCode);
            } else {
                // Cancelled capture: only the static copies are cleared, and capturedPhotoPath
                // keeps its value until the next capture overwrites it.
                PrefKeys.capturedImagePath = "";
                PrefKeys.editedImagePath = "";
            }
        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
            // Gallery pick: the chosen content URI goes straight to the editor with a new
            // timestamped destination. Any exception, such as from null data, shows the toast
            // instead.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri selectedImageUri = data.getData();
                    File mediaStorageDir = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
                        mediaStorageDir = getMediaDir();
                    } else {
                        mediaStorageDir = new File(QuisqueApplication.quisqueFolderPath);
                    }
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }
                    String timestamp = System.currentTimeMillis() + ".jpg";
                    editedPhotoPath = mediaStorageDir + "/" + timestamp;
                    PrefKeys.editedImagePath = editedPhotoPath;
                    Intent startIntent = new Intent(MainActivity.this, DsPhotoEditorActivity.class);
                    startIntent.setData(selectedImageUri);
                    startIntent.putExtra("ds_photo_editor_api_key", getString(R.string.jmd));
                    startIntent.putExtra("ds_photo_editor_output_directory", "Pictures");
                    SharedPrefs.get(this).edit().putBoolean(PrefKeys.PHOTO_EDITED, true).apply();
                    startActivityForResult(startIntent, editRequestCode);
                } catch (Exception e) {
                    Toast.makeText(this, "Error while selecting photo. Make sure you are choosing photo from correct source.", Toast.LENGTH_SHORT).show();
                }
            } else {
                PrefKeys.capturedImagePath = "";
                PrefKeys.editedImagePath = "";
            }
        } else {
            // Every other result is offered to the scanner parser. A null result means the code
            // was not a scan, and null contents means nothing was read. The format falls back to
            // an empty string before both go to QRBarDetailsActivity.
            ScanResult scanResult = ScanIntegrator.parseResult(requestCode, resultCode, data);
            if (scanResult != null) {
                if (scanResult.getContents() != null) {
                    String contents = scanResult.getContents();
                    contents = contents == null ? "" : contents;
                    String qrFormat = scanResult.getFormatName();
                    qrFormat = qrFormat != null ? qrFormat : "";
                    startActivity(new Intent(MainActivity.this, QRBarDetailsActivity.class)
                            .putExtra(PrefKeys.SCAN_RESULT_FORMAT, qrFormat)
                            .putExtra(PrefKeys.SCAN_RESULT_DATA, contents)
                    );
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry shows the rationale dialog, whose Enable button asks again. If all are
        // granted, the same setup runs as in the granted branch of checkPermissionsAndSetup. If
        // both arrays arrive empty, the loop never runs and setup proceeds.
        if (requestCode == permissionRequestCode) {
            boolean permissionGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                }
            }
            if (!permissionGranted) {
                showPermissionRationale();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
                    if (PrefKeys.DEBUG) {
                        Log.d(logTag, "Android >= 11.");
                    }
                    if (SharedPrefs.get(this).getBoolean(PrefKeys.DATA_MIGRATED, false)) {
                        if (PrefKeys.DEBUG) {
                            Log.d(logTag, "Migrated User.");
                        }
                        createAppFolders();
                    } else {
                        if (isExistingUser()) {//existing user
                            if (PrefKeys.DEBUG) {
                                Log.d(logTag, "Existing user.");
                            }
                            if (needsDataMigration()) {
                                if (PrefKeys.DEBUG) {
                                    Log.d(logTag, "Data migration is required.");
                                }
                                showMigrationDialog();
                            } else {
                                if (PrefKeys.DEBUG) {
                                    Log.d(logTag, "Data migration is not required.");
                                }
                                SharedPrefs.get(this).edit().putBoolean(PrefKeys.DATA_MIGRATED, true).apply();
                                createAppFolders();
                            }
                        } else {//new user
                            if (PrefKeys.DEBUG) {
                                Log.d(logTag, "New user.");
                            }
                            SharedPrefs.get(this).edit().putBoolean(PrefKeys.DATA_MIGRATED, true).apply();
                            createAppFolders();
                        }
                    }
                } else {
                    if (PrefKeys.DEBUG) {
                        Log.d(logTag, "Android < 11.");
                    }
                    // mkdir folders
                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque");
                    if (!mediaStorageDir.exists()) {
                        mediaStorageDir.mkdirs();
                    }

                    File scannedMediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque/ScanCaptured");
                    if (!scannedMediaStorageDir.exists()) {
                        scannedMediaStorageDir.mkdirs();
                    }
                }
                if (!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION, false)) {
                    InterstitialAds.load(this);
                }
                if (cleanupTask != null) {
                    cleanupTask.cancel(true);
                }
                cleanupTask = new CleanupTask();
                cleanupTask.execute();
                showMainFragment();
                if (getIntent().getBooleanExtra("view_flag", false)) {
                    String path = getIntent().getStringExtra("view_path");
                    if (path == null) {
                        Toast.makeText(this, getString(R.string.error_while_loading), Toast.LENGTH_SHORT).show();
                    } else {
                        // Same destination choice as in checkPermissionsAndSetup; here the output
                        // directory extra is Quisque.
                        File mediaStorageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getMediaDir() : new File(QuisqueApplication.quisqueFolderPath);//api 30
                        mediaStorageDir.mkdirs();
                        String timestamp = System.currentTimeMillis() + ".jpg";
                        editedPhotoPath = mediaStorageDir + "/" + timestamp;
                        PrefKeys.editedImagePath = editedPhotoPath;
                        Intent startIntent = new Intent(MainActivity.this, DsPhotoEditorActivity.class);
                        startIntent.setData(Uri.parse(path));
                        startIntent.putExtra("ds_photo_editor_api_key", getString(R.string.jmd));
                        startIntent.putExtra("ds_photo_editor_output_directory", "Quisque");
                        startActivityForResult(startIntent, editRequestCode);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise, leaving takes two presses within 2000 ms.
        // Presses at 0 and 1500 ms leave; presses at 0 and 2500 ms only show the toast twice.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitPending) {
                super.onBackPressed();
                // The ad objects are released only on this real exit, after super has begun
                // finishing the activity.
                InterstitialAds.destroy();
                AdsManager.destroy();
            } else {
                exitPending = true;
                if (!isFinishing()) {
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                }
                // The Handler is bound to the main thread here, so the delayed reset and the back
                // press touch exitPending on the same thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Used from API 24. The capture path is timestamped in the media folder (API 30 and up) or in
     * the folder at QuisqueApplication.quisqueFolderPath, and the camera writes to it through a
     * FileProvider URI. The folder is not created here; setup must have made it already.
     */
    private void launchCameraCapture() {
        PrefKeys.cameraUsed = true;
        String timestamp = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
            capturedPhotoPath = getMediaDir() + "/" + timestamp;
        } else {
            capturedPhotoPath = QuisqueApplication.quisqueFolderPath + "/" + timestamp;
        }
        // Static copy for onActivityResult, used when capturedPhotoPath is empty.
        PrefKeys.capturedImagePath = capturedPhotoPath;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority string must match the provider declared for the app, and the file must lie
        // under a path that provider exposes; otherwise getUriForFile throws into the caller's
        // catch.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                "com.melmerix.fileProvider", new File(capturedPhotoPath)));
        // The grant flags let the camera app write to the content URI.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(takePictureIntent, cameraRequestCode);
    }

    // 0 captures with the camera, anything else picks from the gallery
    private void launchCameraOrGallery(int flag) {
        if (flag == 0) {
            PrefKeys.cameraUsed = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File mediaStorageDir = new File(QuisqueApplication.quisqueFolderPath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // The cast happens before the division: 5000000000 ms keeps its low 32 bits as
            // 705032704, which halves to 352516352 and gives 352516352.jpg.
            String timestamp = (int) System.currentTimeMillis() / 2 + ".jpg";
            capturedPhotoPath = QuisqueApplication.quisqueFolderPath + "/" + timestamp;
            Uri uri = Uri.fromFile(new File(capturedPhotoPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // From API 21, the grant flags on the intent reach the camera app. Before that, each
            // app that can handle the intent is granted access to the URI one by one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            PrefKeys.capturedImagePath = capturedPhotoPath;
            try {
                startActivityForResult(intent, cameraRequestCode);
            } catch (Exception e) {
                Toast.makeText(this, "Problem while connecting to CAMERA. Ensure that device has camera.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Clearing cameraUsed keeps the edit result from deleting the picked original.
            PrefKeys.cameraUsed = false;
            try {
                // Any app that offers images can answer; the result comes back under
                // galleryRequestCode.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, galleryRequestCode);
            } catch (Exception e) {
                Toast.makeText(this, "Problem while opening GALLERY. Ensure that device has a gallery app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shown after any denial and not dismissible by tapping outside. Enable runs
     * checkPermissionsAndSetup again, which requests again; Dismiss closes the activity. Once the
     * user has blocked further requests, the system denies at once, so this dialog reappears until
     * permission is granted in Settings.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Quisquee requires permission for below reason : \n\n" +
                "# Read/Write files : To Read and Save images to storage after editing.\n\n" +
                "#Camera : To Capture photo using camera." +
                "\n\n# Note: If you will not able to see the permission dialog again then go to Settings and allow permission to Quisquee.");
        builder.setCancelable(false);
        builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermissionsAndSetup();
            }
        });
        builder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * isExit makes every choice also close the activity, and every call here passes false.
     * Touching the stars or pressing 5 Stars marks the app rated and opens the store. Later resets
     * RATE_COUNTER to 0, so the countdown in initViews restarts.
     */
    private void showRateDialog(final boolean isExit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = View.inflate(this, R.layout.rate_view, null);
        builder.setTitle("Rate " + getString(R.string.app_name));
        builder.setView(view);
        TextView tv = (TextView) view.findViewById(R.id.rateTextView);
        tv.setText("Please rate us on Google Play if you liked " + getString(R.string.app_name) +
                ". Your little support will make us much motivated to keep " + getString(R.string.app_name) + " running well.");
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // Any touch event on the bar counts as rating; returning true consumes it, so the stars
        // themselves do not change.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SharedPrefs.get(MainActivity.this).edit().putBoolean(PrefKeys.APP_RATED, true).apply();
                openPlayStore();
                if (isExit) {
                    finish();
                }
                return true;
            }
        });
        builder.setPositiveButton("5 Stars", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefs.get(MainActivity.this).edit().putBoolean(PrefKeys.APP_RATED, true).apply();
                openPlayStore();
                if (isExit) {
                    finish();
                }
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPrefs.get(MainActivity.this).edit().putInt(PrefKeys.RATE_COUNTER, 0).apply();
                if (isExit) {
                    finish();
                }
            }
        });
        builder.show();
    }

    private void openPlayStore() {
        // The market scheme opens the store app; if no app handles it, the
        // ActivityNotFoundException falls back to the web page.
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void shareApp() {
        // Lets the user pick any app that accepts plain text for the share message.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        final String shareMessage = "Quisquee :- #1 tool for scan and edit photos" +
                " with 20+ tools and features like Photo Scan, Editor, Slideshow, Muzei and many more." +
                "\nDownload Free : https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Resets the static interstitial counters so the next instance counts from zero, and
        // releases the billing connection if one was made.
        super.onDestroy();
        InterstitialAds.actionCount = 0;
        InterstitialAds.adCount = 0;
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    private void initBilling() {
        // If billing is unavailable, a toast is shown and the activity closes. Otherwise the
        // processor connects and reports back through the handler. Owned products at init, or a
        // new purchase, unlock pro; a restored history starts purchasePro; any billing error
        // closes the activity.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
            finish();
        } else {
            billingProcessor = new BillingProcessor(this, getString(R.string.license_key),
                    null, new BillingProcessor.IBillingHandler() {
                @Override
                public void onBillingInitialized() {
                    // The callbacks reach the activity through the static helpers below.
                    if (getBillingProcessor(MainActivity.this).listOwnedProducts().size() > 0) {
                        onProUnlocked(MainActivity.this);
                    }
                }

                @Override
                public void onProductPurchased(String s, TransactionDetails transactionDetails) {
                    onProUnlocked(MainActivity.this);
                }

                @Override
                public void onBillingError(int i, Throwable throwable) {
                    showToast(MainActivity.this, getString(R.string.something_went_wrong));
                    finish();
                }

                @Override
                public void onPurchaseHistoryRestored() {
                    triggerPurchase(MainActivity.this);
                }
            });
        }
    }

    private void purchasePro() {
        // Any owned product unlocks pro; otherwise the purchase flow for com.melmerix.pro starts
        // and ends in onProductPurchased.
        if (billingProcessor.listOwnedProducts().size() > 0) {
            unlockProVersion();
        } else {
            billingProcessor.purchase(this, "com.melmerix.pro");
        }
    }

    private void unlockProVersion() {
        // Sets the pro flag and restarts this activity in a cleared task, so onCreate runs again,
        // skips ads, picks the pro drawer menu and hides the banner.
        showToast("Thank you for Unlocking ads free version of Quisquee. Enjoy benefits of ads free version.");
        SharedPrefs.get(this).edit().putBoolean(PrefKeys.PRO_VERSION, true).apply();
        startActivity(new Intent(MainActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Static forwarders that the billing handler and MigrationTask use to reach this instance's
     * members.
     */
    private static void triggerPurchase(MainActivity mainActivity) {
        mainActivity.purchasePro();
    }

    private static void showToast(MainActivity mainActivity, String message) {
        mainActivity.showToast(message);
    }

    private static void onProUnlocked(MainActivity mainActivity) {
        mainActivity.unlockProVersion();
    }

    private static BillingProcessor getBillingProcessor(MainActivity mainActivity) {
        return mainActivity.billingProcessor;
    }

    /**
     * Stores the dialog on the activity and returns it, so it can be chained.
     */
    private static Dialog setProgressDialog(MainActivity mainActivity, Dialog dialog) {
        mainActivity.progressDialog = dialog;
        return dialog;
    }

    private static Dialog getProgressDialog(MainActivity mainActivity) {
        return mainActivity.progressDialog;
    }

    /**
     * Icon toggle for the floating menu: both axes shrink from 1 to 0.2 in 50 ms, then grow back
     * to 1 in 150 ms, 200 ms in all. The image is swapped when growing starts, at the icon's
     * smallest size: close when open, add-photo when closed. The overshoot interpolator with
     * tension 2 applies to both phases, so each briefly passes its end scale.
     */
    private void setupFabAnimation() {
        AnimatorSet iconAnimSet = new AnimatorSet();
        ObjectAnimator oaIconShrinkX = ObjectAnimator.ofFloat(homeMenu.getMenuIconView(), "scaleX", 1f, 0.2f);
        ObjectAnimator oaIconShrinkY = ObjectAnimator.ofFloat(homeMenu.getMenuIconView(), "scaleY", 1f, 0.2f);
        ObjectAnimator oaIconGrowX = ObjectAnimator.ofFloat(homeMenu.getMenuIconView(), "scaleX", 0.2f, 1f);
        final ObjectAnimator oaIconGrowY = ObjectAnimator.ofFloat(homeMenu.getMenuIconView(), "scaleY", 0.2f, 1f);
        oaIconShrinkX.setDuration(50);
        oaIconShrinkY.setDuration(50);
        oaIconGrowX.setDuration(150);
        oaIconGrowY.setDuration(150);
        oaIconGrowX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                homeMenu.getMenuIconView().setImageResource(homeMenu.isOpened() ? R.drawable.ic_close : R.drawable.ic_add_photo);
            }
        });
        iconAnimSet.play(oaIconShrinkX).with(oaIconShrinkY);
        // Growing starts after the X shrink ends; the Y shrink runs alongside it with the same 50
        // ms.
        iconAnimSet.play(oaIconGrowX).with(oaIconGrowY).after(oaIconShrinkX);
        iconAnimSet.setInterpolator(new OvershootInterpolator(2));
        homeMenu.setIconToggleAnimatorSet(iconAnimSet);
    }

    /**
     * Runs cleanScanFolder off the main thread; it returns nothing and has no post step.
     */
    private class CleanupTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            cleanScanFolder();
            return null;
        }
    }

    /**
     * Deletes every plain file in ScanCaptured, under the media folder on API 30 and up or under
     * external storage below it, and leaves subfolders. Each deleted path is scanned so the media
     * index drops it. Because this runs on every setup pass, files there last only until the next
     * launch. Errors are swallowed, and the remaining files stay in place.
     */
    private void cleanScanFolder() {
        File folder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
            folder = new File(getMediaDir().getAbsolutePath() + "/ScanCaptured");
        } else {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque/ScanCaptured");
        }
        if (PrefKeys.DEBUG) {
            Log.d(logTag, "Cleaning folder path : " + folder.getAbsolutePath());
        }
        if (folder.exists() && folder.isDirectory()) {
            try {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (file != null && !file.isDirectory()) {
                        file.delete();
                        PrefKeys.scanFile(MainActivity.this, file);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first external media directory plus /Quisque without creating it. It returns
     * null below API 21 or when the system lists no media directory.
     */
    private File getMediaDir() {
        File mediaDir = null;
        File externalMediaDirs[] = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//api 21
            externalMediaDirs = getExternalMediaDirs();
        }
        if (externalMediaDirs != null && externalMediaDirs.length > 0) {
            mediaDir = new File(externalMediaDirs[0].getAbsolutePath() + "/Quisque");
        }
        return mediaDir;
    }

    public boolean isAppUpdated() {
        // A fresh install has equal first-install and last-update times; any update changes
        // lastUpdateTime, so unequal times mean updated. Missing package info counts as not
        // updated.
        try {
            long updateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            long installTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            return installTime != updateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean isExistingUser() {
        // True only for an updated install that still has the folder at
        // QuisqueApplication.quisqueFolderPath; a fresh install returns false even if that folder
        // exists.
        if (isAppUpdated()) {
            if (PrefKeys.DEBUG) {
                Log.d(logTag, "User updated app.");
            }
            File oldAppDir = new File(QuisqueApplication.quisqueFolderPath);
            if (oldAppDir.exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean needsDataMigration() {
        // On API 30 and up, migration is needed when the media folder is missing or no media
        // directory is listed; below API 30 it is never needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//api 30
            File[] externalMediaDirs = getExternalMediaDirs();
            String mediaDir = null;
            if (externalMediaDirs != null && externalMediaDirs.length > 0) {
                mediaDir = externalMediaDirs[0].getAbsolutePath() + "/Quisque";
                File dir = new File(mediaDir);
                if (dir.exists()) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void createAppFolders() {
        // Creates Quisque under the first media directory, then its ScanCaptured child; nothing
        // happens when no media directory is listed.
        File[] externalMediaDirs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//api 21
            externalMediaDirs = getExternalMediaDirs();
        }

        if (externalMediaDirs != null && externalMediaDirs.length > 0) {
            File mediaStorageDir = null;
            mediaStorageDir = new File(externalMediaDirs[0].getAbsolutePath() + "/Quisque");
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdir();
            }
            File scannedMediaStorageDir = new File(mediaStorageDir.getAbsolutePath() + "/ScanCaptured");
            if (!scannedMediaStorageDir.exists()) {
                scannedMediaStorageDir.mkdirs();
            }
        }
    }

    private void showMigrationDialog() {
        // Full-screen dialog that closes only through its buttons: migrate starts MigrationTask,
        // and exit closes the activity.
        final Dialog dialog = new Dialog(this, R.style.DialogThemeFullScreen);
        dialog.setContentView(R.layout.data_migration_dialog);
        dialog.setCancelable(false);
        dialog.findViewById(R.id.migrateDataBtn).setOnClickListener(view ->
        {
            onMigrateClick(dialog, view);
        });
        dialog.findViewById(R.id.exitAppBtn).setOnClickListener(view ->
        {
            onExitClick(view);
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void onMigrateClick(Dialog dialog, View view) {
        // Dismisses the dialog, then starts a fresh copy task after cancelling any earlier one.
        if (!isFinishing()) {
            dialog.dismiss();
        }
        if (migrationTask != null) {
            migrationTask.cancel(true);
        }
        migrationTask = new MigrationTask();
        migrationTask.execute();
    }

    private void onExitClick(View view) {
        finish();
    }

    /**
     * Copies the folder at QuisqueApplication.quisqueFolderPath into the media folder while a
     * full-screen progress dialog is shown, then offers an OK button that restarts the app.
     */
    private class MigrationTask extends AsyncTask<Void, Void, Boolean> {
        private String sourceDir;
        /**
         * Read when the task is created and used only for the dialog text; doInBackground calls
         * getMediaDir again for the real target.
         */
        private String targetDir = getMediaDir().getAbsolutePath();

        public MigrationTask() {
            sourceDir = QuisqueApplication.quisqueFolderPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the screen on during the copy so the device does not sleep mid-transfer; this
            // is cleared in onPostExecute.
            if (navigationView != null) {
                navigationView.setKeepScreenOn(true);
            }
            setProgressDialog(MainActivity.this, new Dialog(MainActivity.this, R.style.DialogThemeFullScreen));
            getProgressDialog(MainActivity.this).setContentView(R.layout.data_migration_progress_dialog);
            getProgressDialog(MainActivity.this).setCancelable(false);
            getProgressDialog(MainActivity.this).setCanceledOnTouchOutside(false);
            getProgressDialog(MainActivity.this).findViewById(R.id.okBtn).setOnClickListener(this::onOkClicked);
            // The text names the source and target folders, each with a trailing slash.
            String text = getString(R.string.migrating_data_from) + "\n\n" + sourceDir + "/" +
                    "\n\n" + getString(R.string.to) + "\n\n" + targetDir + "/";
            ((TextView) getProgressDialog(MainActivity.this).findViewById(R.id.pleaseWaitTV)).setText(text);
            if (!isFinishing()) {
                getProgressDialog(MainActivity.this).show();
            }
        }

        private void onOkClicked(View view) {
            // Closes every activity in the task and starts a new MainActivity, so setup runs again
            // with DATA_MIGRATED set and the new folders in place.
            if (!isFinishing() && getProgressDialog(MainActivity.this).isShowing()) {
                getProgressDialog(MainActivity.this).dismiss();
            }
            finishAffinity();
            startActivity(new Intent(MainActivity.this, MainActivity.class));
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // An IOException means a failed copy and returns false; the dialog then shows the
                // error text.
                FolderCopier.copy(new File(sourceDir), getMediaDir());
                if (PrefKeys.DEBUG) {
                    Log.d(logTag, "Data migration is completed.");
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (PrefKeys.DEBUG) {
                    Log.d(logTag, "Data migration error.");
                }
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Skipped entirely if the activity is finishing, which leaves DATA_MIGRATED unset, so
            // the dialog is offered again on the next launch. Otherwise the flag is set whether
            // the copy succeeded or not, so migration is not offered again.
            if (!isFinishing()) {
                SharedPrefs.get(MainActivity.this).edit().putBoolean(PrefKeys.DATA_MIGRATED, true).apply();
                if (navigationView != null) {
                    navigationView.setKeepScreenOn(false);
                }
                // The wait text and progress bar are hidden and OK is shown; the result message
                // goes into descriptionTV with the same source and target lines.
                getProgressDialog(MainActivity.this).findViewById(R.id.pleaseWaitTV).setVisibility(View.GONE);
                createAppFolders();
                getProgressDialog(MainActivity.this).findViewById(R.id.migrationProgressBar).setVisibility(View.GONE);
                getProgressDialog(MainActivity.this).findViewById(R.id.okBtn).setVisibility(View.VISIBLE);
                String text = "";
                if (status) {
                    text = getString(R.string.data_migration_completed);
                    getProgressDialog(MainActivity.this).findViewById(R.id.okBtn).setVisibility(View.VISIBLE);
                } else {
                    text = getString(R.string.data_migration_error);
                }
                text = text + "\n\n" + sourceDir + "/" + "\n\n" + getString(R.string.to) + "\n\n" + targetDir + "/";
                ((TextView) getProgressDialog(MainActivity.this).findViewById(R.id.descriptionTV)).setText(text);
            }
        }
    }
}
