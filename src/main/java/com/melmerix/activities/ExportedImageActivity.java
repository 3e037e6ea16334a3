/*
 * Shows one image whose file path arrives in the "exported_image" intent extra, and offers
 * wallpaper, share and delete actions on that file. Loading first tries a direct sampled decode.
 * If that fails, it falls back to Universal Image Loader, then to Picasso, then to Glide, hiding
 * the progress bar when each one finishes. Each menu action reads the same extra again, so all of
 * them act on the file on screen. For users without PRO_VERSION, a banner is resumed and paused
 * with the activity, and an interstitial may follow a back press or a successful wallpaper set.
 */
package com.melmerix.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melmerix.R;
import com.melmerix.gesture.GestureImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import files.FileUtils;

import imaging.BitmapUtils;

import utils.AdsManager;
import utils.InterstitialAds;
import utils.PrefKeys;
import utils.SharedPrefs;

public class ExportedImageActivity extends AppCompatActivity {

    /**
     * Target view for every loader path: the direct bitmap, ImageLoader, Picasso and Glide.
     */
    public GestureImageView imageView;
    public ProgressBar progressBar;
    /**
     * True between onResume and onPause.
     */
    public boolean resumed = false;
    /**
     * Set only when the direct decode succeeds; stays null when a fallback loader displays the
     * image.
     */
    public Bitmap bitmap;
    /**
     * Request code passed with the wallpaper chooser and matched in onActivityResult.
     */
    public static int requestCodeWallpaper = 7;

    public LinearLayout adsLayout;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_image_screen);

        // initImageLoader must run before loadExportedImage, because the fallback path uses the
        // ImageLoader singleton.
        initImageLoader();
        loadExportedImage();
    }

    public final void initImageLoader(){
        // Screen dimensions bound the size of images kept in the memory and disk caches.
        int maxWidth = PrefKeys.getScreenWidth();
        int maxHeight = PrefKeys.getScreenHeight();

        // No caching for this display. EXIF orientation is honoured, downsampling uses powers of
        // two, and ARGB_8888 takes 4 bytes per pixel.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler())
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Three loader threads process requests in FIFO order. The memory cache is an LRU of 2 *
        // 1024 * 1024 = 2,097,152 bytes, and disk files in the app cache directory are named by
        // hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(maxWidth, maxHeight)
                .diskCacheExtraOptions(maxWidth, maxHeight, null)
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2*1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        // Configures the process-wide ImageLoader used by the fallback in loadExportedImage.
        ImageLoader.getInstance().init(config);
    }

    public final void loadExportedImage(){
        // The opened flag is stored before any loading, so it is set even when the screen closes
        // for a missing path.
        SharedPrefs.get(this).edit().putBoolean(PrefKeys.exportedImageOpened, true).apply();

        BitmapUtils.currentBitmap = null;

        toolbar = findViewById(R.id.toolbarExport);
        setSupportActionBar(toolbar);
        // Empty title, with the up arrow routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adsLayout = findViewById(R.id.exportedAdsLayout);
        imageView = findViewById(R.id.exportedImageView);
        progressBar = findViewById(R.id.progressBar);

        // A null path means nothing was passed; the screen then shows a toast and finishes below.
        String filePath = getIntent().getStringExtra("exported_image");

        boolean decodedDirectly = false;
        if (filePath != null) {
            try {
                Uri uri = FileUtils.getUri(new File(filePath));
                // Decodes a bitmap sampled to the screen size, then fixOrientation adjusts it
                // using the same uri. A null result or an IOException leaves decodedDirectly
                // false, so the ImageLoader path runs.
                Bitmap tempBitmap = BitmapUtils.fixOrientation(this, BitmapUtils.decodeSampledBitmap(this, uri,
                        PrefKeys.getScreenWidth(), PrefKeys.getScreenHeight(), true), uri);
                if(tempBitmap != null){
                    bitmap = tempBitmap;
                    decodedDirectly = true;
                    // The progress bar is hidden only after a successful decode; the fallback path
                    // shows it again in onLoadingStarted.
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(!decodedDirectly) {
            if (filePath != null) {
                // ImageLoader takes a URI string, so the path is turned into a file URI here.
                String imagePath = Uri.fromFile(new File(filePath)).toString();

                ImageLoader.getInstance().displayImage(imagePath, imageView,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                String message = null;
                                switch (failReason.getType()) {
                                    case IO_ERROR:
                                        message = "Input/Output error";
                                        break;
                                    case DECODING_ERROR:
                                        message = "Image can't be decoded";
                                        break;
                                    case NETWORK_DENIED:
                                        message = "Downloads are denied";
                                        break;
                                    case OUT_OF_MEMORY:
                                        message = "Out Of Memory error";
                                        break;
                                    case UNKNOWN:
                                        message = "Unknown error";
                                        break;
                                }
                                Toast.makeText(ExportedImageActivity.this, message + " Trying to load again.", Toast.LENGTH_SHORT).show();

                                // After the toast, loadScaledImage retries with Picasso and then
                                // Glide, each of which hides the progress bar when done.
                                loadScaledImage(filePath);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                Toast.makeText(this, "Problem while loading image as it has not saved yet. Please load image from photos or scanned photos.", Toast.LENGTH_SHORT).show();
                // finish() runs while onCreate is still executing, so the image is never shown.
                finish();
            }
        }

        // Pro users never see the banner area; onResume and onPause also skip the banner calls for
        // them.
        if(SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION,false)){
            adsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // All three items share id 0, so onOptionsItemSelected tells them apart by title; the
        // order values 9, 10 and 11 fix their position.
        MenuItem item1 = menu.add(0, 0, 9, "Set Wallpaper");
        item1.setIcon(R.drawable.ic_wallpaper);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item2 = menu.add(0, 0, 10, "Share");
        item2.setIcon(R.drawable.ic_share_white);
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item3 = menu.add(0, 0, 11, "Delete");
        item3.setIcon(R.drawable.ic_delete);
        item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            // The up arrow goes through onBackPressed, so it also triggers the interstitial check
            // there.
            ExportedImageActivity.this.onBackPressed();
        } else if(item.getTitle().toString().equalsIgnoreCase("Set Wallpaper")){
            setAsWallpaper(getIntent().getStringExtra("exported_image"));
        } else if(item.getTitle().toString().equalsIgnoreCase("Share")){
            shareImage(getIntent().getStringExtra("exported_image"));
        } else if(item.getTitle().toString().equalsIgnoreCase("Delete")){
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setAsWallpaper(String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            Uri uri = null;
            // From API 24 (N), a content URI from the FileProvider authority is sent with a read
            // grant; older versions pass a plain file URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.melmerix.fileProvider", new File(path));
            } else {
                uri = Uri.fromFile(new File(path));
            }
            intent.setDataAndType(uri,"image/*");
            intent.putExtra("jpg", "image/*");
            // The chooser result comes back to onActivityResult under requestCodeWallpaper; any
            // exception while building the intent ends in a toast instead.
            startActivityForResult(Intent.createChooser(intent, "Set as"), requestCodeWallpaper);
        } catch (Exception e){
            Toast.makeText(this, "Problem while setting wallpaper. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void shareImage(String path){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        Uri screenshotUri = null;
        // The same FileProvider or file URI choice as setAsWallpaper, by API level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            screenshotUri = FileProvider.getUriForFile(this, "com.melmerix.fileProvider", new File(path));
        } else {
            screenshotUri = Uri.fromFile(new File(path));
        }
        share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    public final void confirmDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure want to delete ?");
        builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The file is deleted only if it exists; scanFile then reports the removed
                    // path and the screen closes. A missing file leaves the screen open, and any
                    // exception, such as from a null extra, is ignored.
                    File file = new File(getIntent().getStringExtra("exported_image"));
                    if(file.exists()){
                        file.delete();
                        PrefKeys.scanFile(ExportedImageActivity.this, file);
                        finish();
                    }
                } catch(Exception ex){}
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful wallpaper result counts. An interstitial is shown when the user is not
        // pro, InterstitialAds.showCount is below 1, and none is already showing.
        if(requestCode == requestCodeWallpaper && resultCode == RESULT_OK) {
            if(!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION,false)
                    && InterstitialAds.showCount < 1 && !InterstitialAds.isShowing(this)){
                InterstitialAds.show(this);
            }
            Toast.makeText(this, "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed(){
        // super runs first, so the activity is already finishing when the interstitial is shown.
        super.onBackPressed();
        if(!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION,false)){
            if(!InterstitialAds.isShowing(this)) {
                InterstitialAds.show(this);
            }
        }
    }

    @Override
    public void onResume() {
        // The flag is set before super.onResume, so it is already true while the resume work runs.
        resumed = true;
        super.onResume();
        // Banner resume and pause share the PRO_VERSION check, so they stay paired.
        if(!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION,false))
            AdsManager.showBanner(adsLayout);
    }

    @Override
    public void onPause(){
        resumed = false;
        super.onPause();
        // Uses the same PRO_VERSION check as onResume, so a banner is only paused when it was
        // shown.
        if(!SharedPrefs.get(this).getBoolean(PrefKeys.PRO_VERSION,false))
            AdsManager.pauseBanner();
    }
    public final void loadScaledImage(String filePath){
        // Height keeps the screen's aspect ratio for the screen width
        int maxWidth = PrefKeys.getScreenWidth();
        // For a 1080 x 2340 screen, ratio = 2340 / 1080 = 2.1666..., so maxHeight = (int)(1080 *
        // 2.1666...) = 2340.
        double ratio = (double)PrefKeys.getScreenHeight() / (double)PrefKeys.getScreenWidth();
        int maxHeight = (int)(maxWidth*ratio);

        // Picasso goes first, scaled to fit inside 800 x 800 with no fade; maxWidth and maxHeight
        // are used only by the Glide fallback.
        Picasso.get().load(new File(filePath)).noFade().resize(800, 800).centerInside()
        .into(imageView, new Callback() {
            @Override
            public void onError(Exception e) {
                // On a Picasso failure, Glide loads the same file sized to maxWidth x maxHeight.
                // Returning false from both listener methods lets Glide go on and handle the
                // target itself.
                RequestBuilder<Drawable> requestBuilder = Glide.with(ExportedImageActivity.this).load(new File(filePath))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(ExportedImageActivity.this,
                                        "Error occured while image loading.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).override(maxWidth, maxHeight);

                requestBuilder.into(imageView);
            }
            @Override
            public void onSuccess() {
                // On success, focus moves to the image view and the progress bar is hidden.
                imageView.requestFocus();
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
