/*
 * Loads an image by URI from the intent, shows it fitted in a container, and places four corner
 * handles over it that native code detects. The user can rotate the image in quarter turns and
 * then scan it. Scanning crops to the handles through native perspective code, publishes the
 * result in ScanSupport.sharedBitmap, and opens ResultActivity; the path that activity returns is
 * passed back as this activity's result. The bitmap field is the shared working image, and the
 * rotating and scanning flags keep the background tasks from overlapping. Images load through
 * Glide, then Universal Image Loader, then Picasso, so the image loader must be initialized before
 * the views.
 */
package com.scanlibrary;

import imaging.BitmapUtils;
import scanner.Dimens;
import scanlib.Layouts;
import scanlib.Strings;
import scanner.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import common.ScanSupport;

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
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity {

    private ProgressBar progressBar;
    private ImageView scanButton;
    private ImageView imageView;
    private FrameLayout imageContainer;
    /**
     * Its points are in the pixel coordinates of the displayed, fitted bitmap, not of the working
     * bitmap.
     */
    private PolygonView polygonView;
    /**
     * Working image: a copy of the loaded image, replaced by each rotation and read by ScanTask.
     * It stays null until a loader succeeds, and the rotate buttons check for that.
     */
    private Bitmap bitmap;
    /**
     * Matched in onActivityResult to recognise the result coming back from ResultActivity.
     */
    private int resultRequestCode = 7;
    /**
     * Holds the raw intent extra and may be null, in which case initViews closes the screen.
     */
    private String imagePath = "";
    /**
     * Set in RotateTask.onPreExecute and cleared in its onPostExecute, so further rotate clicks
     * are ignored while a rotation runs.
     */
    private boolean rotating = false;
    /**
     * Set by the scan click and cleared when ScanTask completes or is cancelled; while set,
     * further scan clicks only show a toast.
     */
    private boolean scanning = false;
    /**
     * Kept so onPause can cancel it.
     */
    private ScanTask scanTask;
    private RotateTask rotateTask;
    private Uri imageUri = null;
    public static int imageQuality = 80;

    static {
        // Runs when the class is initialised, before any native method below can be called; if a
        // library is missing, loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("Scanner");
    }

    /**
     * Scales to the largest size with the bitmap's own aspect ratio that fits in width by height.
     * For example, 1000x500 (ratio 2) into 800x800 (ratio 1) takes the else branch and gives
     * 800x400, while into 1600x400 (ratio 4) it gives 800x400 by height. If either bound is zero
     * or negative, the input comes back unchanged.
     */
    public static Bitmap scaleToFit(Bitmap bmp, int width, int height) {
        if (height > 0 && width > 0) {
            int nh, nw;
            float aspectRatio = (float) bmp.getWidth() / bmp.getHeight();
            float viewRatio = (float) width / height;
            if (viewRatio > aspectRatio) {
                nh = height;
                nw = (int) (nh * aspectRatio);
            } else {
                nw = width;
                nh = (int) (nw / aspectRatio);
            }
            bmp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
        }
        return bmp;
    }

    public static native Bitmap getMagicColorBitmap(Bitmap src);

    public static native Bitmap getGrayBitmap(Bitmap src);

    public static native Bitmap getBWBitmap(Bitmap src);

    /**
     * Reads the system display metrics, so the value is the screen size in pixels, not this
     * window's size.
     */
    private static int getDisplayHeight() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.heightPixels;
    }

    private static int getDisplayWidth() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Finishing without setResult leaves the caller with RESULT_CANCELED.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Returns coordinates that toPointList reads as four x values followed by four y values.
     */
    public static native float[] getPoints(Bitmap src);

    /**
     * Pairs index i with index i+4, so (points[0], points[4]) is the first point and (points[3],
     * points[7]) the last; at least eight entries are required. The list order is not yet the
     * corner order, which validatePoints establishes.
     */
    private List<PointF> toPointList(Bitmap src) {
        float[] points = getPoints(src);
        float x1 = points[0];
        float x2 = points[1];
        float x3 = points[2];
        float x4 = points[3];
        float y1 = points[4];
        float y2 = points[5];
        float y3 = points[6];
        float y4 = points[7];
        List<PointF> pointFS = new ArrayList<PointF>();
        pointFS.add(new PointF(x1, y1));
        pointFS.add(new PointF(x2, y2));
        pointFS.add(new PointF(x3, y3));
        pointFS.add(new PointF(x4, y4));
        return pointFS;
    }

    /**
     * Native detection followed by validation, so the result always holds four keyed corners,
     * falling back to the image's own corners.
     */
    private Map<Integer, PointF> detectPoints(Bitmap src) {
        List<PointF> pointFS = toPointList(src);
        return validatePoints(src, pointFS);
    }

    /**
     * Keys are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, the order cropToPoints
     * passes on as points 1 to 4. For a 400x300 bitmap this gives (0,0), (400,0), (0,300) and
     * (400,300).
     */
    private Map<Integer, PointF> defaultPoints(Bitmap src) {
        Map<Integer, PointF> pointFMap = new HashMap<Integer, PointF>();
        pointFMap.put(0, new PointF(0, 0));
        pointFMap.put(1, new PointF(src.getWidth(), 0));
        pointFMap.put(2, new PointF(0, src.getHeight()));
        pointFMap.put(3, new PointF(src.getWidth(), src.getHeight()));
        return pointFMap;
    }

    public static native Bitmap getScannedBitmap(Bitmap original,
                                                 float x1, float y1,
                                                 float x2, float y2,
                                                 float x3, float y3,
                                                 float x4, float y4);

    /**
     * Converts handle coordinates from the image view's size to the working bitmap's pixels,
     * scaling each axis separately. With a 2000x1500 original in a 1000x750 view, both ratios are
     * 2, so a handle at (100,50) becomes (200,100) before the native crop.
     */
    private Bitmap cropToPoints(Bitmap original, Map<Integer, PointF> points) {
        float widthRatio = (float) original.getWidth() / imageView.getWidth();
        float heightRatio = (float) original.getHeight() / imageView.getHeight();
        float x1 = points.get(0).x * widthRatio;
        float x2 = points.get(1).x * widthRatio;
        float x3 = points.get(2).x * widthRatio;
        float x4 = points.get(3).x * widthRatio;
        float y1 = points.get(0).y * heightRatio;
        float y2 = points.get(1).y * heightRatio;
        float y3 = points.get(2).y * heightRatio;
        float y4 = points.get(3).y * heightRatio;
        return getScannedBitmap(original, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    private void initViews() {
        // Cancel finishes without setting a result.
        findViewById(ViewIds.cancelButton).setOnClickListener(this::onCancelClicked);
        progressBar = findViewById(ViewIds.progressBar);
        imageView = findViewById(ViewIds.sourceImageView);
        scanButton = findViewById(ViewIds.scanButton);
        scanButton.setOnClickListener(new ScanClickListener());
        imageContainer = findViewById(ViewIds.sourceFrame);
        polygonView = findViewById(ViewIds.polygonView);

        // The extra is a URI string; when it is absent, the else branch at the end shows a toast
        // and closes the screen.
        imagePath = getIntent().getStringExtra(ScanSupport.imageUriKey);
        if (imagePath != null) {
            imageUri = Uri.parse(imagePath);
            if (imageUri != null) {
                // Whichever loader succeeds copies its bitmap into the bitmap field through
                // resizeBitmap and calls displayBitmap, which also hides the progress bar.
                com.bumptech.glide.Glide.with(this)
                        .load(imageUri)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Fall back to another image loader when the first one fails
                                ImageLoader.getInstance().displayImage(imageUri.toString(), imageView, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        // Only these failure types retry with Picasso; any other
                                        // failure leaves no image, so rotate and scan keep showing
                                        // the wait message.
                                        boolean requiresWorkaround = false;
                                        switch (failReason.getType()) {
                                            case IO_ERROR:
                                            case DECODING_ERROR:
                                            case NETWORK_DENIED:
                                            case OUT_OF_MEMORY:
                                            case UNKNOWN:
                                                requiresWorkaround = true;
                                                break;
                                        }

                                        if (requiresWorkaround) {
                                            // Picasso loads straight into imageView, and its
                                            // drawable is then read back as a BitmapDrawable.
                                            Picasso.get().load(imageUri)
                                                    .into(imageView, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                                            int bitmapWidth = bitmap.getWidth();
                                                            int bitmapHeight = bitmap.getHeight();
                                                            // resizeBitmap at the bitmap's own size makes a
                                                            // same-size ARGB_8888 copy, so rotation and cropping
                                                            // work on a bitmap separate from the loader's.
                                                            ScanActivity.this.bitmap = resizeBitmap(bitmap, bitmapWidth, bitmapHeight);
                                                            if (ScanActivity.this.bitmap != null) {
                                                                displayBitmap(ScanActivity.this.bitmap);
                                                                // The progress bar is hidden only on success, so
                                                                // when all three loaders fail it stays visible.
                                                                progressBar.setVisibility(View.GONE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                        }

                                                    });
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        int bitmapWidth = bitmap.getWidth();
                                        int bitmapHeight = bitmap.getHeight();
                                        ScanActivity.this.bitmap = resizeBitmap(bitmap, bitmapWidth, bitmapHeight);
                                        if (ScanActivity.this.bitmap != null) {
                                            displayBitmap(ScanActivity.this.bitmap);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });

                                // Returning false lets Glide still handle the failure on its
                                // target as usual while the fallback load runs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The drawable's bitmap is copied the same way as in the fallback
                                // paths.
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                ScanActivity.this.bitmap = resizeBitmap(bitmap, bitmapWidth, bitmapHeight);
                                if (ScanActivity.this.bitmap != null) {
                                    displayBitmap(ScanActivity.this.bitmap);
                                    progressBar.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide also set the drawable into imageView;
                                // displayBitmap then replaces it with the fitted bitmap after the
                                // next layout.
                                return false;
                            }
                        })
                        .into(imageView);
            } else {
                Toast.makeText(this, Strings.noImage, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, Strings.noImage, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Turns by -90 degrees (the right button uses 90). All three buttons stay disabled until
        // RotateTask.onPostExecute re-enables them, the rotating flag guards against a second
        // rotation, and a null bitmap means loading has not finished.
        findViewById(ViewIds.rotateLeftButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    if (!ScanActivity.this.rotating) {
                        findViewById(ViewIds.rotateLeftButton).setEnabled(false);
                        findViewById(ViewIds.rotateRightButton).setEnabled(false);
                        findViewById(ViewIds.scanButton).setEnabled(false);
                        // Any earlier task is cancelled before the field is replaced, so onPause
                        // only ever has the latest one to cancel.
                        if (rotateTask != null) {
                            rotateTask.cancel(true);
                        }
                        rotateTask = new RotateTask(-90);
                        rotateTask.execute();
                    }
                } else {
                    showWaitMessage();
                }
            }
        });
        findViewById(ViewIds.rotateRightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    if (!ScanActivity.this.rotating) {
                        findViewById(ViewIds.rotateLeftButton).setEnabled(false);
                        findViewById(ViewIds.rotateRightButton).setEnabled(false);
                        findViewById(ViewIds.scanButton).setEnabled(false);
                        if (rotateTask != null) {
                            rotateTask.cancel(true);
                        }
                        rotateTask = new RotateTask(90);
                        rotateTask.execute();
                    }
                } else {
                    showWaitMessage();
                }
            }
        });
    }

    /**
     * Configures the global ImageLoader singleton, which this class uses only as Glide's fallback.
     * Images are not cached per display, EXIF orientation is honoured, decoding subsamples by
     * powers of two, and pixels are ARGB_8888. Decoded sizes are bounded by the display size read
     * just below.
     */
    private void initImageLoader() {
        int width = getDisplayWidth();
        int height = getDisplayHeight();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        File cacheDir = StorageUtils.getCacheDirectory(this);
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
                .imageDownloader(new BaseImageDownloader(ScanActivity.this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();
        // Must run before initViews, since a Glide failure there calls
        // ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(config);
    }

    /**
     * A scan needs exactly four keyed points; anything else falls through to the wait message.
     */
    private boolean hasFourPoints(Map<Integer, PointF> points) {
        return (points.size() == 4);
    }

    /**
     * PolygonView orders the raw points into keyed corners and judges the shape. A shape it
     * rejects is replaced by the bitmap's full-frame corners, so the handles are always placed.
     */
    private Map<Integer, PointF> validatePoints(Bitmap src, List<PointF> points) {
        Map<Integer, PointF> pointFMap = this.polygonView.getOrderedPoints(points);
        if (!this.polygonView.isValidShape(pointFMap)) {
            pointFMap = defaultPoints(src);
        }
        return pointFMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader();
        setContentView(Layouts.scanLayout);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from ResultActivity is relayed with its path under the same key and closes
        // this screen. Any other result, such as a cancel, keeps the user here to adjust the
        // corners and scan again.
        if (requestCode == resultRequestCode && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra(ScanSupport.resultPathKey);
            Intent intent = new Intent();
            intent.putExtra(ScanSupport.resultPathKey, path);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask never runs onPostExecute, so a paused scan does not open
        // ResultActivity. Its onCancelled resets the scanning flag so the user can scan again, and
        // RotateTask's onCancelled restores the buttons.
        if (this.scanTask != null) {
            this.scanTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        if (this.rotateTask != null) {
            this.rotateTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * setRectToRect with CENTER scales uniformly so the bitmap fits inside width by height,
     * enlarging it if it is smaller. createBitmap then yields the scaled bounds, because the
     * translation does not change the size. For example, 2000x1000 into 1000x1000 gives 1000x500,
     * and 500x250 into the same box also gives 1000x500.
     */
    private Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix;
        RectF bitmapRect;
        RectF targetRect;

        matrix = new Matrix();
        bitmapRect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        targetRect = new RectF(0f, 0f, width, height);
        matrix.setRectToRect(bitmapRect, targetRect, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Waits for the next global layout so the container has its size, and removes the listener on
     * the first call so the work runs only once. The handle overlay is then sized to the fitted
     * bitmap plus padding on every side and centred over it. For example, a 1000x500 bitmap with
     * 16 px padding gives a 1032x532 overlay, so handle coordinates match the displayed pixels.
     */
    private void displayBitmap(final Bitmap image) {
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = imageContainer.getWidth();
                int height = imageContainer.getHeight();
                // Before layout the container can report zero, and the image's own size is then
                // used instead.
                if (width == 0 || height == 0) {
                    width = image.getWidth();
                    height = image.getHeight();
                }

                Bitmap bitmap = fitBitmap(image, width, height);
                imageView.setImageBitmap(bitmap);
                // Detection runs on the displayed-size bitmap, so the handles are in view
                // coordinates, which cropToPoints later scales back to the working bitmap.
                Bitmap scaledBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                Map<Integer, PointF> pointFMap = detectPoints(scaledBitmap);
                polygonView.setPoints(pointFMap);
                polygonView.setVisibility(View.VISIBLE);
                int padding = (int) getResources().getDimension(Dimens.polygonPadding);
                int doublePadding = padding * 2;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledBitmap.getWidth() + doublePadding, scaledBitmap.getHeight() + doublePadding);
                layoutParams.gravity = Gravity.CENTER;
                polygonView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Same steps as displayBitmap but run at once; it is used after a rotation, when the container
     * has already been laid out.
     */
    private void showBitmap(Bitmap bitmap) {
        int width = imageContainer.getWidth();
        int height = imageContainer.getHeight();
        if (width == 0 || height == 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        bitmap = fitBitmap(bitmap, width, height);
        imageView.setImageBitmap(bitmap);
        Bitmap scaledBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        Map<Integer, PointF> pointFMap = detectPoints(scaledBitmap);
        polygonView.setPoints(pointFMap);
        polygonView.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(Dimens.polygonPadding);
        int doublePadding = padding * 2;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledBitmap.getWidth() + doublePadding, scaledBitmap.getHeight() + doublePadding);
        layoutParams.gravity = Gravity.CENTER;
        polygonView.setLayoutParams(layoutParams);
    }

    private void showWaitMessage() {
        Toast.makeText(this, "Please wait while loading OR select valid points.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rotates the working bitmap off the UI thread by the signed angle the button passes in.
     */
    private class RotateTask extends AsyncTask<Void, Void, Void> {
        int degrees;

        RotateTask(int degrees) {
            this.degrees = degrees;
        }

        @Override
        protected void onPreExecute() {
            rotating = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result replaces the working bitmap, so later rotations and the next scan start
            // from the rotated image.
            bitmap = BitmapUtils.rotate(bitmap, degrees);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            rotating = false;
            progressBar.setVisibility(View.GONE);
            findViewById(ViewIds.rotateLeftButton).setEnabled(true);
            findViewById(ViewIds.rotateRightButton).setEnabled(true);
            findViewById(ViewIds.scanButton).setEnabled(true);
            // Corners are detected again on the rotated image, which discards any handles the user
            // had moved.
            showBitmap(bitmap);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A rotation already under way still finishes in the background, so it is shown and
            // the buttons come back as when the task is not cancelled.
            onPostExecute(null);
        }
    }

    /**
     * Crops the working bitmap to the user's four points off the UI thread. The image goes to
     * ResultActivity only through the static ScanSupport.sharedBitmap, never through the intent.
     */
    private class ScanTask extends AsyncTask<Void, Void, Bitmap> {

        private Map<Integer, PointF> points;

        ScanTask(Map<Integer, PointF> points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            // The scanning flag was already set by the click listener before execute().
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            scanning = false;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            scanning = false;
            super.onPostExecute(bitmap);
            progressBar.setVisibility(View.GONE);
            // The launch intent carries no data, and the path coming back is handled in
            // onActivityResult under resultRequestCode.
            startActivityForResult(new Intent(ScanActivity.this, ResultActivity.class), resultRequestCode);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The points are in displayed-bitmap coordinates and are scaled up to the working
            // bitmap inside cropToPoints.
            final Bitmap croppedBitmap = cropToPoints(bitmap, points);
            // Rescales the crop to the largest size with its own aspect ratio that fits the source
            // dimensions. With a 2000x1500 source and an 800x1000 crop (ratio 0.8), the view ratio
            // of 1.33 is larger, so the result is 1200x1500.
            ScanSupport.sharedBitmap = scaleToFit(croppedBitmap, bitmap.getWidth(), bitmap.getHeight());
            // scaleToFit hands back the cropped bitmap itself when it already has the size.
            if (croppedBitmap != null && croppedBitmap != ScanSupport.sharedBitmap) {
                // The intermediate crop is recycled only when scaleToFit produced a separate
                // bitmap, leaving sharedBitmap intact.
                croppedBitmap.recycle();
            }
            return ScanSupport.sharedBitmap;
        }
    }

    private class ScanClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A second click while a scan runs only shows a toast, until onPostExecute or
            // onCancelled clears the flag.
            if (!scanning) {
                // Takes the handles as the user left them, keyed like defaultPoints.
                Map<Integer, PointF> points = polygonView.getPoints();
                if (hasFourPoints(points)) {
                    scanning = true;
                    scanTask = new ScanTask(points);
                    scanTask.execute();
                } else {
                    showWaitMessage();
                }
            } else {
                Toast.makeText(ScanActivity.this, "Scanning in progress...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Draws the bitmap into a new ARGB_8888 canvas scaled about its centre, stretching each axis
     * independently. For example, 200x100 into 400x400 gives scales of 2 and 4 about (200,200) and
     * draws at (100,150), which maps the source exactly onto 0 to 400 on both axes. Callers pass
     * the bitmap's own size, so in practice the result is a same-size copy.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float scaleX = newWidth / (float) bitmap.getWidth();
        float scaleY = newHeight / (float) bitmap.getHeight();
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(result);
        canvas.setMatrix(matrix);

        float left = pivotX - (bitmap.getWidth() / 2);
        float top = pivotY - (bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));

        return result;
    }
}
