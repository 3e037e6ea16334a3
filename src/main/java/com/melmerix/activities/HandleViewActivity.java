/*
 * Shows an image that another app hands over with an ACTION_VIEW intent, and offers Edit, Set
 * Wallpaper and Share actions for it. On API 23 and up, setupViews waits until the storage
 * permission is granted; below that it runs straight from onCreate. setupViews stores the intent
 * data in imageUri and its resolved file path in imagePath, and the loaders and menu actions read
 * both fields later. Loading goes through a chain where each step starts only when the one before
 * it fails: Glide from the URI, then Universal Image Loader, then Picasso with a screen-width
 * transformation, then Glide from imagePath as a file.
 */
package com.melmerix.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmerix.R;
import com.melmerix.gesture.GestureImageView;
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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;

import paths.PathUtils;

import utils.PrefKeys;

public class HandleViewActivity extends AppCompatActivity {
    /**
     * Passed to startActivityForResult by both wallpaper methods so that onActivityResult can tell
     * the wallpaper chooser's result apart from others.
     */
    public static int wallpaperRequestCode = 7;
    /**
     * The same code is used by onCreate and by the rationale dialog's Enable button;
     * onRequestPermissionsResult ignores results with any other code.
     */
    public final int permissionRequestCode = 10;
    /**
     * Stays null until setupViews copies the intent data into it; Edit checks it before passing it
     * on.
     */
    public Uri imageUri = null;
    public GestureImageView imageView;
    public ProgressBar progressBar;
    /**
     * Starts empty, then setupViews sets it to the resolved file path, or to null when resolving
     * fails or gives an empty string. A null value makes the file fallback in loadScaledImage
     * fail, and makes new File(null) throw in the wallpaper and share methods.
     */
    public String imagePath = "";

    /**
     * Init Image Loader
     */
    public final void initImageLoader() {

        // The screen size stored in PrefKeys caps the size of bitmaps that Universal Image Loader
        // keeps in its memory and disk caches.
        int width = PrefKeys.getScreenWidth();
        int height = PrefKeys.getScreenHeight();

        // These display defaults turn off caching per image and honour EXIF orientation. They
        // decode at a power-of-two sample size, so a large bitmap is cut down by halving. The
        // Handler is made on the calling thread, which is the main thread when onCreate calls this
        // method.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // The disk cache goes into the app's cache directory as returned by StorageUtils.
        File cacheDir = StorageUtils.getCacheDirectory(this);

        // At most three download and decode tasks run at once, in FIFO order, and the LRU memory
        // cache holds 2 MiB of bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(width, height)
                .diskCacheExtraOptions(width, height, null)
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
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        // onCreate calls this before setupViews because the load-failure path there calls
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(config);
    }

    /**
     * Function to setup layout views and image on it
     */
    public final void setupViews() {
        // The toolbar must be made the support action bar before getSupportActionBar is called;
        // otherwise that call gives no bar to set the title on.
        Toolbar toolbar = findViewById(R.id.toolbarHandle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        imageView = findViewById(R.id.viewImageView);
        progressBar = findViewById(R.id.progressBar);
        // The activity can show an image only when the intent carries ACTION_VIEW and a data URI.
        // Every other case shows the corrupt-file toast and finishes.
        String action = getIntent().getAction();

        if (action != null) {
            if (action.equals(Intent.ACTION_VIEW)) {
                if (getIntent().getData() != null) {

                    try {
                        // PathUtils turns the content URI into a file-system path. The wallpaper
                        // and share actions and the last loading fallback need that path, so any
                        // exception or empty result becomes null here.
                        imagePath = PathUtils.getPath(this, getIntent().getData());
                        if (TextUtils.isEmpty(imagePath)) {
                            imagePath = null;
                        }
                    } catch (Exception e) {
                        imagePath = null;
                    }

                    imageUri = getIntent().getData();
                    if(imageUri != null) {
                        // First attempt: Glide loads straight from the URI. The progress bar is
                        // hidden only by the success callbacks of a loader, or by the final
                        // failure.
                        Glide.with(this)
                                .load(imageUri)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        // Second attempt after Glide fails: Universal Image Loader
                                        // loads the same URI as a string into the same view, using
                                        // the defaults set in initImageLoader.
                                        ImageLoader.getInstance().displayImage(imageUri.toString(), imageView, new SimpleImageLoadingListener(){

                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                progressBar.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                                // Each FailReason type is mapped to a readable
                                                // message. The toast then adds the "trying" text,
                                                // because a third attempt follows.
                                                String message = null;
                                                switch (failReason.getType()) {
                                                    case IO_ERROR:
                                                        message = getString(R.string.io_error);
                                                        break;
                                                    case DECODING_ERROR:
                                                        message = getString(R.string.decode_error);
                                                        break;
                                                    case NETWORK_DENIED:
                                                        message = getString(R.string.download_denied);
                                                        break;
                                                    case OUT_OF_MEMORY:
                                                        message = getString(R.string.out_of_memory);
                                                        break;
                                                    case UNKNOWN:
                                                        message = getString(R.string.unknow_error);
                                                        break;
                                                }

                                                Toast.makeText(HandleViewActivity.this, message + getString(R.string.trying_load), Toast.LENGTH_SHORT).show();
                                                // Third attempt: Picasso scales the image to screen
                                                // width, and on failure falls back to the file path.
                                                loadScaledImage();
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                        });

                                        // Returning false means Glide has not handled the failure
                                        // itself, so its own error handling on the target still
                                        // runs.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        // Returning false lets Glide put the drawable into
                                        // imageView as usual.
                                        return false;
                                    }
                                })
                                .into(imageView);

                    } else {
                        Toast.makeText(this, getString(R.string.error_corrupt), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_corrupt), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_corrupt), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, getString(R.string.error_corrupt), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public final void setWallpaperFromProvider(String path) {
        Uri uri = null;
        Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.melmerix.fileProvider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }

        i.setDataAndType(uri, "image/*");
        // Using the request code means onActivityResult can confirm that the wallpaper was set.
        startActivityForResult(Intent.createChooser(i, "Set as"), wallpaperRequestCode);
    }

    public final void setWallpaperFromFile(String path) {
        Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
        i.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        startActivityForResult(Intent.createChooser(i, "Set as"), wallpaperRequestCode);
    }

    /**
     * Uses the same choice of URI by API level as setWallpaperFromProvider, but passes the URI as
     * EXTRA_STREAM of an ACTION_SEND chooser.
     */
    public final void shareImageFromProvider(String path) {
        Uri uri = null;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.melmerix.fileProvider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }

        i.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(i, "Share Image"));
    }

    public final void shareImageFromFile(String path) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(i, "Share Image"));
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Enable requests the
     * permission again with the same code, which leads back to onRequestPermissionsResult; Dismiss
     * closes the activity.
     */
    public final void showPermissionRationale() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Quisque requires permission for below reason : \n\n" +
                "# Read/Write files : To Read and Save images to storage after editing.\n\n" +
                "# Note: If you will not able to see the permission dialog again then go to Settings and allow permission to Quisque.");
        dialog.setCancelable(false);
        dialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        });

        dialog.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.show();
    }

    public final void loadScaledImage() {
        //Get the width, height ratio
        int screenWidth = PrefKeys.getScreenWidth();
        // Screen height divided by width; for example 1000×2000 gives 2.0.
        double heightRatio = (double) PrefKeys.getScreenHeight() / (double) PrefKeys.getScreenWidth();

        //get scaled screen size
        final int scaledHeight = (int) (screenWidth * heightRatio);

        // Scales each decoded bitmap to exactly the screen width and keeps the source's aspect
        // ratio. For a 500×250 source on a 1000-wide screen, the ratio is 0.5 and the height
        // becomes 500.
        Transformation transformation = new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                int targetWidth = PrefKeys.getScreenWidth();
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int newHeight = (int) (targetWidth * aspectRatio);

                // A very wide source can round down to a height of 0; for example, 3000×1 scaled
                // to a width of 1000 gives 0.33, which truncates to 0. createScaledBitmap rejects
                // a size of zero, so the screen-derived scaledHeight is used in that case.
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, (newHeight == 0 ? scaledHeight : newHeight), false);
                // createScaledBitmap can hand back the source itself when the size does not
                // change. Picasso requires the source to be recycled only when a new bitmap is
                // returned.
                if (result != source) {
                    //recycle the original bitmap
                    source.recycle();
                }

                return result;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, so every load that uses this
                // transformation shares the same suffix.
                return "transformation desiredWidth";
            }
        };

        // If this load fails too, the image is read from imagePath as a plain file. A further
        // failure, or no imagePath (Glide fails a null model), only toasts and hides the progress
        // bar.
        Picasso.get().load(imageUri).transform(transformation).noFade().into(imageView, new Callback() {
            @Override
            public void onError(Exception e) {
                //Could not load the image from uri
                //try to load from file

                Glide.with(HandleViewActivity.this)
                        .load(imagePath == null ? null : new File(imagePath))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Toast.makeText(HandleViewActivity.this, "Error occured while image loading.", Toast.LENGTH_SHORT).show();
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imageView);
            }

            @Override
            public void onSuccess() {
                // The Picasso load succeeded, so the later fallback never runs; only the spinner
                // needs to be hidden.
                imageView.requestFocus();
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the wallpaper chooser shows a toast. Share is started
        // without asking for a result.
        if (requestCode == wallpaperRequestCode && resultCode == RESULT_OK) {
            Toast.makeText(this, "Wallpaper set successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_layout);
        initImageLoader();

        // Runtime permissions exist only from API 23. Without the grant, setupViews is held back
        // until onRequestPermissionsResult reports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                setupViews();
            }
        } else {
            setupViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // All three items share item id 0, so onOptionsItemSelected tells them apart by title; a
        // title changed here must also be changed there. The order values 9, 10 and 11 place Set
        // Wallpaper, Share and Edit in that order.
        MenuItem editItem = menu.add(0, 0, 11, "Edit");
        editItem.setIcon(R.drawable.ic_edit_image);
        editItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        MenuItem wallpaperItem = menu.add(0, 0, 9, "Set Wallpaper");
        wallpaperItem.setIcon(R.drawable.ic_wallpaper);
        wallpaperItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem shareItem = menu.add(0, 0, 10, "Share");
        shareItem.setIcon(R.drawable.ic_share_white);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getTitle().toString().equalsIgnoreCase("Edit")) {
            if(imageUri != null) {
                // The editor gets the URI string and a flag in its extras, and this viewer closes
                // so that Back does not return to it.
                startActivity(new Intent(this, MainActivity.class).putExtra("view_flag", true).putExtra("view_path", imageUri.toString()));
                finish();
            } else {
                Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getTitle().toString().equalsIgnoreCase("Set Wallpaper")) {

            // The file URI is tried first, then the FileProvider URI. With a null imagePath both
            // calls throw, so the user sees the toast.
            try {
                setWallpaperFromFile(imagePath);
            } catch (Exception e) {
                try {
                    setWallpaperFromProvider(imagePath);
                } catch (Exception p) {
                    Toast.makeText(this, "Problem occurred while setting wallpaper.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (item.getTitle().toString().equalsIgnoreCase("Share")) {
            try {
                shareImageFromFile(imagePath);
            } catch (Exception e) {
                try {
                    shareImageFromProvider(imagePath);
                } catch (Exception p) {
                    Toast.makeText(this, "Problem occurred while sharing this type of image.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {

            // Any entry that is denied brings up the rationale dialog. An empty results array, as
            // after an interrupted request, leaves allGranted true, so setupViews runs.
            boolean allGranted = true;

            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }

            if (!allGranted) {
                showPermissionRationale();
            } else {
                setupViews();
            }

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
