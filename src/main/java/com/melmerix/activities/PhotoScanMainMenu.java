/*
 * Lets the user pick an image from the gallery or take one with the camera, passes it to
 * ScanActivity for scanning, and then opens ExportedImageActivity with the scanned result. Each
 * step is started with startActivityForResult under its own request code (7 gallery, 8 camera, 9
 * scan), and onActivityResult starts the next step from the code it gets back. For the camera, the
 * target path is decided before launch and kept both in capturedPath and in the static
 * PrefKeys.capturedImagePath, and the camera branch of onActivityResult reads it from there rather
 * than from the result intent. Ad banners follow pause and resume unless the pro flag is set.
 */
package com.melmerix.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import common.ScanSupport;

import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;
import com.scanlibrary.ScanActivity;

import java.io.File;
import java.util.List;

import utils.AdsManager;
import utils.PrefKeys;
import utils.SharedPrefs;

public class PhotoScanMainMenu extends AppCompatActivity {

    public final String logTag = "PhotoScanMainMenu-->";

    public LinearLayout scanAdsLayout;

    public ImageView logoIcon;

    public LinearLayout mainMenuAdsLayout;

    /**
     * The three codes must differ from each other, since onActivityResult tells the results apart
     * only by these values.
     */
    public int REQUEST_GALLERY = 7;
    public int REQUEST_CAMERA = 8;
    public int REQUEST_SCAN = 9;

    /**
     * Absolute path the camera was asked to write to; set by createImageFile and empty until the
     * first capture.
     */
    public String capturedPath = "";

    public File photoFile = null;

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout;
     * onResume later needs mainMenuAdsLayout for the banner.
     */
    public final void setupToolbarAndViews() {

        // Setup toolbar
        Toolbar mToolbar = findViewById(R.id.toolbarMainMenu);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Photo Scan");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scanAdsLayout = (LinearLayout) findViewById(R.id.scanAdsLayout);

        logoIcon = (ImageView) findViewById(R.id.logoIcon);

        mainMenuAdsLayout = (LinearLayout) findViewById(R.id.mainMenuAdsLayout);

        // Camera Click
        View cameraLayout = findViewById(R.id.cameraLayout);
        cameraLayout.setOnClickListener(view -> onCameraClick(view));

        // Gallery Click
        View galleryLayout = findViewById(R.id.galleryLayout);
        galleryLayout.setOnClickListener(view -> onGalleryClick(view));
    }

    private void onCameraClick(View view) {
        // Above API 23 the output location is passed as a FileProvider content URI; at 23 and
        // below launchCameraLegacy passes a file URI. Any failure, including no app to handle the
        // capture intent, ends in the same toast.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                launchCamera();
            } catch (Exception e) {
                Toast.makeText(this, "Problem while connecting to CAMERA. Ensure that device has camera.", Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                launchCameraLegacy();
            } catch (Exception e) {
                Toast.makeText(this, "Problem while connecting to CAMERA. Ensure that device has camera.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onGalleryClick(View view) {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            Toast.makeText(this, "Problem while opening GALLERY. Ensure that device has a gallery app.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void launchCamera() {
        photoFile = createImageFile();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match the app's declared FileProvider, or getUriForFile throws and
        // onCameraClick shows its toast. The grant flags let the camera app write through the URI.
        Uri photoURI = FileProvider.getUriForFile(
                this, "com.melmerix.fileProvider",
                photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Only builds a path and records it; no file or folder is created here. A clock reading of
     * 1234 ms gives .../ScanCaptured/1234.jpg, under the app media folder from API 30 and under
     * QuisqueApplication.quisqueFolderPath below it.
     */
    public final File createImageFile() {
        // Create an image file name
        String mImageName = String.valueOf(System.currentTimeMillis()) + ".jpg";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            capturedPath = getScanMediaDir() + "/ScanCaptured/" + mImageName;
        } else {
            capturedPath = QuisqueApplication.quisqueFolderPath + "/ScanCaptured/" + mImageName;
        }

        // Also kept in a static so onActivityResult can still find the path when capturedPath is
        // empty.
        PrefKeys.capturedImagePath = capturedPath;

        return new File(capturedPath);
    }

    /**
     * Returns the first external media directory plus /Quisque, or null before API 21 or when the
     * system reports no such directory.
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
     * Used at API 23 and below, where the photo location is a file URI. Before API 21, instead of
     * relying on the intent flags, read and write access to the URI is granted to each package
     * whose activity matches the capture intent.
     */
    public void launchCameraLegacy() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = createImageFile();

        Uri uriSavedImage = Uri.fromFile(photoFile);

        if (photoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getPackageManager().
                        queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uriSavedImage, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Both the gallery and camera branches hand
        // ScanActivity a URI string under ScanSupport.imageUriKey. Both first load the "image_output"
        // preference, default 80, into imageQuality.
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            try {
                String mFilePath = data.getData().toString();

                ScanActivity.imageQuality = SharedPrefs.get(PhotoScanMainMenu.this).getInt("image_output", 80);
                Intent scanIntent = new Intent(PhotoScanMainMenu.this, ScanActivity.class)
                        .putExtra(ScanSupport.imageUriKey, mFilePath);
                startActivityForResult(scanIntent, REQUEST_SCAN);
            } catch (Exception e) {
                Toast.makeText(this, "Error while selecting photo. Make sure you are choosing photo from correct source.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // A new instance of this activity starts with capturedPath empty, so the static copy
            // set by createImageFile is used instead.
            if (TextUtils.isEmpty(capturedPath)) {
                capturedPath = PrefKeys.capturedImagePath;
            }
            ScanActivity.imageQuality = SharedPrefs.get(PhotoScanMainMenu.this).getInt("image_output", 80);
            Uri mUri = Uri.fromFile(new File(capturedPath));
            Intent scanIntent = new Intent(PhotoScanMainMenu.this, ScanActivity.class)
                    .putExtra(ScanSupport.imageUriKey, mUri.toString());
            startActivityForResult(scanIntent, REQUEST_SCAN);
        } else if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
            String mScannedImagePath = data.getStringExtra(ScanSupport.resultPathKey);

            Intent scanIntent = new Intent(PhotoScanMainMenu.this, ExportedImageActivity.class)
                    .putExtra("exported_image", mScannedImagePath);
            startActivity(scanIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        setupToolbarAndViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item finishes the activity. No menu is built here, so in practice this is the
        // toolbar's home arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Banners are handled only for non-pro users; the pro flag defaults to false, so a missing
        // preference counts as non-pro.
        if (!SharedPrefs.get(PhotoScanMainMenu.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.pauseBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the banner in mainMenuAdsLayout again on each resume, matching the pause in
        // onPause.
        if (!SharedPrefs.get(PhotoScanMainMenu.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.showBanner(mainMenuAdsLayout);
        }
    }
}
