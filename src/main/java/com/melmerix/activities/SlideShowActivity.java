/*
 * Runs a full-screen slideshow of the app's saved images. A background task lists the image
 * folder, skips some files by name and sorts the rest oldest first. On the UI thread it then
 * attaches the pager adapter and starts a timer that flips to the next page every slideDelay
 * milliseconds. A flip, whether the timer caused it or the user made it, restarts the timer. The
 * activity finishes after the last page. onPause stops the timer and cancels a running load, and
 * onResume either reloads or restarts the timer.
 */
package com.melmerix.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.gallery.ImageListAdapter;

import com.melmerix.R;
import com.melmerix.application.QuisqueApplication;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import se.emilsjolander.flipview.FlipView;

import utils.PrefKeys;
import utils.SharedPrefs;

public class SlideShowActivity extends AppCompatActivity implements ImageListAdapter.LoadErrorListener{

    public ArrayList<String> imagePaths = new ArrayList<>();
    public Handler handler;
    public ImageView mainImage;
    public TextView noDataTextView;
    /**
     * Index of the page on screen, set by the flip listener and compared with the last index in
     * advanceToNextPage.
     */
    public int currentPosition = 0;
    /**
     * Delay between pages in milliseconds; initViews overwrites it with the value saved by
     * SettingsActivity.
     */
    public int slideDelay = 6000;
    public Runnable slideRunnable;
    private ProgressBar progressBar;
    public ImageListAdapter imagePagerAdapter;
    public FlipView flipView;
    public LoadGalleryTask loadGalleryTask;
    /**
     * Becomes true only in onPostExecute, so a load cancelled by onPause leaves it false.
     */
    private boolean galleryLoaded = false;

    /**
     * Same lookup as in SettingsActivity: "<first external media dir>/Quisque", or null below
     * Lollipop or when no media dir exists.
     */
    public final File getMediaDirectory() {
        File[] externalMediaDirs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getExternalMediaDirs() : null;
        return externalMediaDirs != null && externalMediaDirs.length > 0 ? new File(externalMediaDirs[0].getAbsolutePath() + "/Quisque") : null;
    }

    /**
     * Sets up the ImageLoader singleton. onCreate calls it before initViews creates the views and
     * the adapter.
     */
    public final void configureImageLoader() {
        int screenWidth = PrefKeys.getScreenWidth();
        int screenHeight = PrefKeys.getScreenHeight();
        // Caching is turned off for each display, and images are decoded subsampled by a power of
        // two to fit, in full ARGB_8888 colour.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Three loader threads serve requests in FIFO order. The LRU memory cache is 2 * 1024 *
        // 1024 = 2,097,152 bytes, and the disk cache size is set to 50 * 1024 * 1024 = 52,428,800
        // bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(screenWidth, screenHeight)
                .diskCacheExtraOptions(screenWidth, screenHeight, null)
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(displayImageOptions)
                .writeDebugLogs()
                .build();

        ImageLoader.getInstance().init(config);
    }

    public final void initViews(){
        handler = new Handler();
        slideDelay = SharedPrefs.get(this).getInt("slideshow_timings", 6000);
        mainImage = findViewById(R.id.mainImage);
        flipView = findViewById(R.id.slideShowViewPager);
        noDataTextView = findViewById(R.id.noDataFoundTextView);
        progressBar = findViewById(R.id.galleryPB);
        // The adapter receives the imagePaths list object itself, so the list that loadImagePaths
        // fills in place is the one the adapter pages through.
        imagePagerAdapter = new ImageListAdapter(SlideShowActivity.this, imagePaths, this);

        // Every flip drops the pending timer and posts a new one, so each page stays on screen for
        // a full slideDelay from the moment it appears.
        flipView.setOnFlipListener((view, position, id) -> {
            //remove slide show callback
            handler.removeCallbacks(slideRunnable);

            //update current position
            currentPosition = position;

            //call run slide show
            handler.postDelayed(slideRunnable, slideDelay);

            //animate flip view
            view.startAnimation(AnimationUtils.loadAnimation(SlideShowActivity.this, R.anim.animation_quisque));
        });
    }

    /**
     * Runs on the background thread. From Android 11 on it lists the media directory, and below
     * that the application folder path. A null directory or a failed listing leaves the list
     * empty.
     */
    private void loadImagePaths() {
        imagePaths.clear();
        File mediaDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? getMediaDirectory()
                : new File(QuisqueApplication.quisqueFolderPath);
        boolean includeScanned = SharedPrefs.get(SlideShowActivity.this).getBoolean(PrefKeys.SLIDE_SHOW, false);
        if (mediaDir != null){
            File[] bitmapFiles = mediaDir.listFiles();
            if (bitmapFiles != null){
                // LASTMODIFIED_COMPARATOR sorts by ascending modification time, so the oldest file
                // comes first.
                Arrays.sort(bitmapFiles, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
                for (File bitmapFile : bitmapFiles) {
                    // Paths containing "Captured" are always skipped. Paths containing "Scanned"
                    // are kept only when SLIDE_SHOW is true. For example, ".../Scanned_2.jpg"
                    // shows up only with that setting on.
                    if (includeScanned) {
                        if (!bitmapFile.getAbsolutePath().contains("Captured")) {
                            imagePaths.add(bitmapFile.getAbsolutePath());
                        }
                    } else {
                        String path = bitmapFile.getAbsolutePath();
                        if (!path.contains("Captured") && !path.contains("Scanned")) {
                            imagePaths.add(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flips to the following page, or ends the slideshow on the last one. With three images,
     * positions 0 and 1 flip forward and position 2 finishes. A failed flip is reported only as a
     * toast.
     */
    private void advanceToNextPage() {
        if (currentPosition != imagePaths.size() - 1) {
            try {
                flipView.smoothFlipTo(currentPosition + 1);
            } catch (Exception e) {
                Toast.makeText(this, "Slideshow encountered a problem. Please close and start again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onError() {
        advanceToNextPage();
    }

    /**
     * The adapter is attached only when there is something to show; an empty list shows the
     * no-data text instead.
     */
    private void updateGalleryVisibility() {
        if (imagePaths.size() == 0) {
            noDataTextView.setVisibility(View.VISIBLE);
            flipView.setVisibility(View.GONE);
        } else {
            flipView.setAdapter(imagePagerAdapter);
            flipView.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //keep screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.slide_show_screen);
        configureImageLoader();
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps the activity from flipping pages or finishing while it is
        // not visible.
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
        if (loadGalleryTask != null) {
            loadGalleryTask.cancel(true);
            loadGalleryTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list, or a load cancelled by onPause, triggers a fresh load on resume.
        if (imagePaths.isEmpty() || !galleryLoaded) {
            if (loadGalleryTask != null) {
                loadGalleryTask.cancel(true);
                loadGalleryTask = null;
            }
            loadGalleryTask = new LoadGalleryTask();
            loadGalleryTask.execute();
        } else if (galleryLoaded) {
            // A loaded gallery resumes at currentPosition with a full delay before the next flip.
            scheduleNextSlide();
        }
    }

    /**
     * Removing the old callback first means at most one slide callback is pending at a time.
     */
    private void scheduleNextSlide() {
        if (slideRunnable != null) {
            handler.removeCallbacks(slideRunnable);
        }
        // The handler was created on the UI thread in initViews, so runOnUiThread runs
        // advanceToNextPage at once on that same thread.
        slideRunnable = () -> runOnUiThread(this::advanceToNextPage);
        handler.postDelayed(slideRunnable, slideDelay);
    }

    /**
     * Loads the file list off the UI thread. The pre and post steps touch views, so they run on
     * the UI thread.
     */
    public class LoadGalleryTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... voids) {
            loadImagePaths();

            return null;
        }

        @Override
        public void onPostExecute(Void items) {
            super.onPostExecute(items);

            progressBar.setVisibility(View.GONE);
            // The adapter is attached before the timer starts, and galleryLoaded is set last, so
            // onResume only restarts the timer after a finished load.
            updateGalleryVisibility();
            scheduleNextSlide();
            galleryLoaded = true;
        }
    }

}
