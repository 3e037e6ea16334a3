/*
 * Shows a list of image file paths, passed in by the launching intent, as swipeable pages, with
 * toolbar actions to edit, set as wallpaper, share or delete the page on screen. The images list
 * and currentIndex, which follows the pager's selected page, are what every menu action reads to
 * find its file. onCreate sets up the image loader, pager and adapter before any action can run.
 * For users without the pro flag, a banner is shown and paused with the lifecycle, and an
 * interstitial may appear at creation or after a successful wallpaper result; the resumed flag
 * gates the second of these.
 */
package com.melmerix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.melmerix.R;

import java.io.File;
import java.util.ArrayList;

import app.gallery.ImagePagerAdapter;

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

import utils.AdsManager;
import utils.InterstitialAds;
import utils.PrefKeys;
import utils.SharedPrefs;

public class ViewImagesActivity extends AppCompatActivity {

    /**
     * Starts empty and is replaced in onCreate by the intent's "images" extra; the same list goes
     * to the adapter, so removals in confirmDelete reach the pager once notifyDataSetChanged is
     * called.
     */
    public ArrayList<String> images = new ArrayList<>();
    public LinearLayout adsLayout;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public ImagePagerAdapter imageAdapter;

    /**
     * Passed with the wallpaper chooser and matched in onActivityResult to recognise its result.
     */
    public static int wallpaperRequestCode = 7;

    /**
     * True only between onResume and onPause; read by the interstitial check posted from
     * onActivityResult.
     */
    public boolean resumed = false;
    /**
     * Page now shown; seeded from the intent's "current_index" and updated by onPageSelected, it
     * indexes images for Edit, Set Wallpaper, Share and Delete.
     */
    public int currentIndex = 0;

    // Configures the image loader with screen-sized decoding, memory and disk caches.
    public final void initImageLoader() {
        // The screen size caps the dimensions at which decoded bitmaps are kept in the memory
        // cache and written to disk.
        int screenWidth = PrefKeys.getScreenWidth();
        int screenHeight = PrefKeys.getScreenHeight();

        // Per-display defaults turn off caching unless a display call overrides it, and decode at
        // power-of-two sample sizes (1/2, 1/4, …) to fit the target view.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().
                cacheInMemory(false).
                cacheOnDisk(false).
                considerExifParams(true).
                imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
                bitmapConfig(Bitmap.Config.ARGB_8888).
                displayer(new SimpleBitmapDisplayer()).
                handler(new Handler()).
                build();

        File cacheDir = StorageUtils.getCacheDirectory(this);

        // Three loader threads take tasks in FIFO order; the memory cache is an LRU of 2 * 1024 *
        // 1024 = 2,097,152 bytes, and the disk cache lives in the app cache directory with hashed
        // file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).
                memoryCacheExtraOptions(screenWidth, screenHeight).
                diskCacheExtraOptions(screenWidth, screenHeight, null).
                threadPoolSize(3).
                tasksProcessingOrder(QueueProcessingType.FIFO).
                denyCacheImageMultipleSizesInMemory().
                memoryCache(new LruMemoryCache(2 * 1024 * 1024)).
                memoryCacheSize(2 * 1024 * 1024).
                memoryCacheSizePercentage(13).
                diskCache(new UnlimitedDiskCache(cacheDir)).
                diskCacheSize(50 * 1024 * 1024).
                diskCacheFileCount(100).
                diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).
                imageDownloader(new BaseImageDownloader(this)).
                imageDecoder(new BaseImageDecoder(true)).
                defaultDisplayImageOptions(defaultOptions).
                writeDebugLogs().
                build();

        // The library ignores a second init on an initialized singleton, so the first
        // configuration stays in force when this activity is recreated.
        ImageLoader.getInstance().init(config);
    }

    public final void setAsWallpaper(String path) {
        try {
            Uri outputFileUri;
            Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                setWallpaper.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                outputFileUri = FileProvider.getUriForFile(ViewImagesActivity.this,
                        "com.melmerix.fileProvider",
                        new File(path));
            } else {
                outputFileUri = Uri.fromFile(new File(path));
            }
            setWallpaper.setDataAndType(outputFileUri, "image/*");
            setWallpaper.putExtra("jpg", "image/*");
            startActivityForResult(Intent.createChooser(setWallpaper, "Set as"), wallpaperRequestCode);

        } catch (Exception e) {
            Toast.makeText(ViewImagesActivity.this, "Problem while setting wallpaper. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same kind of URI as setAsWallpaper and sends it as EXTRA_STREAM with type
     * image/jpeg through a chooser.
     */
    public final void shareImage(String path) {
        Intent shareImage = new Intent(Intent.ACTION_SEND);
        shareImage.setType("image/jpeg");
        Uri outputFileUri;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            outputFileUri = FileProvider.getUriForFile(ViewImagesActivity.this,
                    "com.melmerix.fileProvider",
                    new File(path));
        } else {
            outputFileUri = Uri.fromFile(new File(path));
        }

        shareImage.putExtra(android.content.Intent.EXTRA_STREAM, outputFileUri);
        startActivity(Intent.createChooser(shareImage, "Share Image"));
    }

    /**
     * Deletes the file under currentIndex only after "Yes"; "No" just dismisses the dialog.
     */
    public final void confirmDelete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ViewImagesActivity.this);
        alertDialog.setMessage("Are you sure want to delete ?");
        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // With three paths and currentIndex 2, "Yes" deletes the third file, drops it
                    // from the list, refreshes the pager and passes the file to PrefKeys.scanFile;
                    // the activity finishes only when the list ends up empty. A missing file
                    // changes nothing, and any exception is dropped without a message.
                    final File file = new File(images.get(currentIndex));
                    if (file.exists()) {
                        file.delete();
                        images.remove(currentIndex);
                        imageAdapter.notifyDataSetChanged();
                        PrefKeys.scanFile(ViewImagesActivity.this, file);
                        if (images.size() == 0) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or another request code shows neither toast nor interstitial.
        if (requestCode == wallpaperRequestCode && resultCode == RESULT_OK) {
            if (!SharedPrefs.get(ViewImagesActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
                // The resumed check keeps the interstitial from being shown while the activity is
                // not in the foreground. The result arrives before onResume, so the check is
                // posted to run after it.
                viewPager.post(() -> {
                    if (InterstitialAds.showCount < 1 && !InterstitialAds.isShowing(ViewImagesActivity.this) && resumed) {
                        InterstitialAds.show(ViewImagesActivity.this);
                    }
                });
            }
            // Shown to pro and non-pro users alike.
            Toast.makeText(this, "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        // Cleared before super so a posted interstitial check that runs afterwards sees the
        // activity as not in the foreground.
        resumed = false;
        super.onPause();
        if (!SharedPrefs.get(ViewImagesActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.pauseBanner();
        }
    }

    @Override
    public void onResume() {
        // Set before super so checks posted earlier find the activity resumed.
        resumed = true;
        super.onResume();
        if (!SharedPrefs.get(ViewImagesActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            AdsManager.showBanner(adsLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_images_screen);

        initImageLoader();

        toolbar = (Toolbar) findViewById(R.id.toolbarViewImages);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("");

        adsLayout = (LinearLayout) findViewById(R.id.pagerAdsLayout);
        viewPager = (ViewPager) findViewById(R.id.mPager);
        images = getIntent().getStringArrayListExtra("images");
        imageAdapter = new ImagePagerAdapter(ViewImagesActivity.this, images);
        viewPager.setAdapter(imageAdapter);
        // Both the pager position and currentIndex are set from the same extra (default 0),
        // because the listener is added later and never reports this first selection.
        viewPager.setCurrentItem(getIntent().getIntExtra("current_index", 0));
        currentIndex = getIntent().getIntExtra("current_index", 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex matching the visible page for the menu actions.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Interstitial is offered once enough sessions have passed; otherwise the session counter is reset.
        if (!SharedPrefs.get(ViewImagesActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            // Example: with showCount 0, sessionCount 2 and no interstitial on screen, show is
            // called and sessionCount is left as it is here; if one is already showing,
            // sessionCount goes back to 0.
            if (InterstitialAds.showCount < 1 && InterstitialAds.sessionCount >= 2) {
                if (!InterstitialAds.isShowing(this)) {
                    InterstitialAds.show(this);
                } else {
                    InterstitialAds.sessionCount = 0;
                }
            }
        }

        // Pro users lose the banner area entirely; onResume likewise skips showBanner for them.
        if (SharedPrefs.get(ViewImagesActivity.this).getBoolean(PrefKeys.PRO_VERSION, false)) {
            adsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All four items share id 0, so onOptionsItemSelected tells them apart by title; order
        // values 8 to 11 fix their left-to-right order in the toolbar.
        MenuItem edit = menu.add(0, 0, 8, "Edit");
        edit.setIcon(R.drawable.ic_edit_image);
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem setWallpaper = menu.add(0, 0, 9, "Set Wallpaper");
        setWallpaper.setIcon(R.drawable.ic_wallpaper);
        setWallpaper.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem share = menu.add(0, 0, 10, "Share");
        share.setIcon(R.drawable.ic_share_white);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem delete = menu.add(0, 0, 11, "Delete");
        delete.setIcon(R.drawable.ic_delete);
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes; every other action is picked by a case-insensitive title match.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getTitle().toString().equalsIgnoreCase("Edit")) {
            startActivity(new Intent(ViewImagesActivity.this, MainActivity.class).
                    putExtra("view_flag", true).
                    putExtra("view_path", Uri.fromFile(new File(images.get(currentIndex))).toString()).
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else if (item.getTitle().toString().equalsIgnoreCase("Set Wallpaper")) {
            setAsWallpaper(images.get(currentIndex));
        } else if (item.getTitle().toString().equalsIgnoreCase("Share")) {
            shareImage(images.get(currentIndex));
        } else if (item.getTitle().toString().equalsIgnoreCase("Delete")) {
            confirmDelete();
        }
        // Every branch falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

}
