/*
 * Shows a cropped scan that another screen places in ScanSupport.sharedBitmap, lets the user apply
 * a filter or rotate the image by 90 degrees, and writes the chosen image to a JPEG whose path is
 * returned to the caller. originalBitmap holds the unfiltered image and is replaced by rotated
 * copies. currentBitmap holds the last filter result and stays null until a filter or the Original
 * entry is chosen. Work runs in AsyncTasks, and the shared processing flag makes filter and rotate
 * clicks do nothing while a task is running. Once the entry animations end, the scan filter is
 * applied automatically, and saving writes currentBitmap when set, otherwise originalBitmap.
 */
package com.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import common.ScanSupport;
import imaging.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;

import scanlib.Drawables;
import scanlib.Ids;
import scanlib.Layouts;
import scanlib.ScanFilters;
import scanlib.Strings;

import utils.PrefKeys;

public class ResultActivity extends Activity {
    /**
     * Set to true from a task's onPreExecute and cleared when that task finishes or is cancelled.
     * The filter, rotate and Original handlers check it, but the save button does not.
     */
    private boolean processing = false;
    private ProgressBar progressBar;
    private ImageView previewView;
    /**
     * Every filter reads from this image, so filters never stack, and RotateTask swaps in rotated
     * copies so later filters and saves keep the rotation.
     */
    private Bitmap originalBitmap;
    /**
     * Null until the first filter finishes or Original is clicked. After Original it is the same
     * object as originalBitmap.
     */
    private Bitmap currentBitmap;
    private ImageView rotateRightButton;
    private ImageView rotateLeftButton;
    /**
     * Filled in by setupViews before any SaveTask is built, because SaveTask reads it when it is
     * constructed.
     */
    private String savePath = "";
    private SaveTask saveTask;
    private RotateTask rotateTask;
    private FilterTask filterTask;
    private LinearLayout previewLayout;

    private LinearLayout originalLayout;
    private LinearLayout magicColorLayout;
    private LinearLayout scanLayout;
    private LinearLayout grayLayout;
    private LinearLayout bwLayout;

    private ImageView originalIcon;
    private ImageView magicColorIcon;
    private ImageView scanIcon;
    private ImageView grayIcon;
    private ImageView bwIcon;
    private ImageView invertIcon;

    private TextView originalLabel;
    private TextView magicColorLabel;
    private TextView scanLabel;
    private TextView grayLabel;
    private TextView bwLabel;
    private TextView invertLabel;

    private ImageView saveButton;

    /**
     * Only on API 21 and above does this return a subfolder of the first external media directory.
     * On older versions, or when the platform gives no directories, it returns null. The folder is
     * not created here.
     */
    private File getSaveDirectory() {
        File externalPath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File[] externalDirs = getExternalMediaDirs();
            if (externalDirs != null && externalDirs.length > 0) {
                File mediaDir = externalDirs[0];
                externalPath = new File(mediaDir.getAbsolutePath() + "/Quisque");
            }
        }
        return externalPath;
    }

    /**
     * Returns the shared static bitmap as it is, without copying it, so changes to it are seen by
     * the screen that set it.
     */
    private Bitmap getSourceBitmap() {
        return ScanSupport.sharedBitmap;

    }



    /**
     * Converts the bitmap into a 4-channel OpenCV Mat and runs ScanFilters.preprocess with factor
     * 1.0 and then binarize. The result is copied into a new ARGB_8888 bitmap, and the input
     * bitmap is left untouched.
     */
    private Bitmap applyScanFilter(Bitmap bitmap) {
        //Scanning Filter
        Mat sourceMat = new Mat(new Size(bitmap.getWidth(), bitmap.getHeight()),CvType.CV_8UC4);
        Utils.bitmapToMat(bitmap, sourceMat);
        Mat grayMat = ScanFilters.preprocess(sourceMat, 1.0);
        // Frees the native memory of the input Mat before binarize runs, since only the
        // preprocessed Mat is needed from here on.
        sourceMat.release();
        Mat bwMat = ScanFilters.binarize(grayMat);
        // The output size comes from the binarized Mat rather than from the input, so matToBitmap
        // always gets a bitmap whose size matches the Mat.
        Bitmap result=Bitmap.createBitmap((int)bwMat.size().width,(int)bwMat.size().height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(bwMat, result);
        bwMat.release();
        return result;
    }



    /**
     * The order of steps matters here. previewView must be found before setPreviewBitmap is
     * called, and the scanLayout listener is attached near the end, well before the slide
     * animation ends and clicks it about 1400 ms later.
     */
    private void setupViews() {
        // On API 30 and above the app-specific media directory is used. Earlier versions put the
        // folder under the root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            savePath = getSaveDirectory().getAbsolutePath();
        } else {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque";
        }
        findViewById(Ids.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(Ids.progressBar);
        originalIcon = (ImageView) findViewById(Ids.originalIcon);
        magicColorIcon=(ImageView) findViewById(Ids.magicColorIcon);
        scanLayout=(LinearLayout) findViewById(Ids.scanLayout);
        grayIcon=(ImageView) findViewById(Ids.grayIcon);
        bwIcon=(ImageView) findViewById(Ids.bwIcon);
        invertIcon=(ImageView) findViewById(Ids.invertIcon);

        invertLabel=(TextView) findViewById(Ids.invertLabel);
        originalLabel=(TextView) findViewById(Ids.originalLabel);
        magicColorLabel=(TextView) findViewById(Ids.magicColorLabel);
        grayLabel=(TextView) findViewById(Ids.grayLabel);
        bwLabel=(TextView) findViewById(Ids.bwLabel);

        previewView = (ImageView) findViewById(Ids.previewImage);
        previewLayout = (LinearLayout) findViewById(Ids.previewLayout);


        originalLayout=(LinearLayout)findViewById(Ids.originalLayout);
        originalLayout.setOnClickListener(new OriginalClickListener());
        magicColorLayout=(LinearLayout)findViewById(Ids.magicColorLayout);
        magicColorLayout.setOnClickListener(new MagicColorClickListener());

        grayLayout=(LinearLayout)findViewById(Ids.grayLayout);
        grayLayout.setOnClickListener(new GrayClickListener());
        bwLayout =(LinearLayout)findViewById(Ids.bwLayout);

        scanLabel=(TextView) findViewById(Ids.scanLabel);
        scanIcon=(ImageView) findViewById(Ids.scanIcon);


        rotateLeftButton = (ImageView) findViewById(Ids.rotateLeftButton);
        rotateRightButton = (ImageView) findViewById(Ids.rotateRightButton);

        bwLayout.setOnClickListener(new BwClickListener());
        // Grows the preview from nothing to full size around its centre over 700 ms, and
        // setFillAfter keeps the final full size once it ends.
        Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(700);
        anim.setFillAfter(true);
        previewView.startAnimation(anim);
        // The same bitmap is shown and kept as the unfiltered source for every later filter and
        // rotation.
        Bitmap sourceBitmap= getSourceBitmap();
        setPreviewBitmap(sourceBitmap);
        originalBitmap=sourceBitmap;
        saveButton = (ImageView) findViewById(Ids.saveButton);

        // The 700 ms start offset makes the slide begin just as the scale animation ends, so the
        // preview moves down from 700 ms to 1400 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f,
                0f, ScanSupport.getSlideDistance());
        translateAnimation.setStartOffset(700);
        translateAnimation.setDuration(700);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the preview panel and clicks the scan entry, which runs filter type 3
                // automatically. If a task is running at that moment, the click does nothing and
                // no filter is applied.
                previewLayout.setVisibility(View.GONE);
                scanLayout.performClick();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        previewLayout.startAnimation(translateAnimation);
        saveButton.setOnClickListener(new SaveClickListener());
        rotateLeftButton.setOnClickListener(v -> rotateLeft(v));
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotate and save stay disabled until RotateTask.onPostExecute, or its
                // onCancelled, enables them again.
                if (!processing) {
                    findViewById(Ids.rotateLeftButton)
                            .setEnabled(false);
                    findViewById(Ids.rotateRightButton)
                            .setEnabled(false);
                    findViewById(Ids.saveButton)
                            .setEnabled(false);
                    // Only a task that has already finished can be non-null here while processing
                    // is false, so this cancel normally has no effect on a running rotation.
                    if (rotateTask != null) {
                        rotateTask
                                .cancel(true);
                    }
                    // Positive 90 here, where rotateLeft uses -90. Both values go to
                    // BitmapUtils.rotate unchanged.
                    rotateTask = new RotateTask(90);
                    rotateTask
                            .execute();
                }
            }
        });

        // The invert entry runs filter type 6, then marks only the invert icon and label as
        // selected.
        findViewById(Ids.invertButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!processing) {
                            if (filterTask != null) {
                                filterTask.cancel(true);
                            }
                            filterTask = new FilterTask(6);
                            filterTask
                                    .execute();
                            try {
                                originalIcon.setImageResource(Drawables.originalNormal);
                                // Unselected entries get the normal icon and the #021221 label
                                // colour, while the chosen entry gets its selected icon and a
                                // white label. The same pattern repeats in every filter handler.
                                originalLabel.setTextColor(Color.parseColor("#021221"));
                                magicColorIcon.setImageResource(Drawables.magicColorNormal);
                                magicColorLabel.setTextColor(Color.parseColor("#021221"));
                                scanIcon.setImageResource(Drawables.scanNormal);
                                scanLabel.setTextColor(Color.parseColor("#021221"));
                                grayIcon.setImageResource(Drawables.grayNormal);
                                grayLabel.setTextColor(Color.parseColor("#021221"));
                                bwIcon.setImageResource(Drawables.bwNormal);
                                bwLabel.setTextColor(Color.parseColor("#021221"));
                                invertIcon.setImageResource(Drawables.invertSelected);
                                invertLabel.setTextColor(Color.parseColor("#FFFFFF"));
                            } catch (Exception e) {
                                Toast.makeText(ResultActivity.this, "Problem occurred! Try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        // The scan entry runs filter type 3, which is applyScanFilter. It is also clicked by code
        // when the slide animation ends.
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!processing) {
                    if (filterTask != null) {
                        filterTask.cancel(true);
                    }
                    filterTask = new FilterTask(3);
                    filterTask
                            .execute();
                    originalIcon.setImageResource(Drawables.originalNormal);
                    originalLabel.setTextColor(Color.parseColor("#021221"));
                    magicColorIcon.setImageResource(Drawables.magicColorNormal);
                    magicColorLabel.setTextColor(Color.parseColor("#021221"));
                    scanIcon.setImageResource(Drawables.scanSelected);
                    scanLabel.setTextColor(Color.parseColor("#FFFFFF"));
                    grayIcon.setImageResource(Drawables.grayNormal);
                    grayLabel.setTextColor(Color.parseColor("#021221"));
                    bwIcon.setImageResource(Drawables.bwNormal);
                    bwLabel.setTextColor(Color.parseColor("#021221"));
                    invertIcon.setImageResource(Drawables.invertNormal);
                    invertLabel.setTextColor(Color.parseColor("#021221"));

                }
            }
        });

    }

    /**
     * Mirrors the right-rotate handler but passes -90.
     */
    private void rotateLeft(View view) {
        if (!processing) {
            findViewById(Ids.rotateLeftButton)
                    .setEnabled(false);
            findViewById(Ids.rotateRightButton)
                    .setEnabled(false);
            findViewById(Ids.saveButton)
                    .setEnabled(false);
            if (rotateTask != null) {
                rotateTask
                        .cancel(true);
            }
            rotateTask = new RotateTask(-90);
            rotateTask
                    .execute();
        }
    }
    /**
     * Works on a mutable ARGB_8888 copy, so src is never changed. The loop inverts each colour
     * channel and keeps alpha.
     */
    public Bitmap invertBitmap(Bitmap src) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();


        // Needs one int per pixel, for example 2000×3000 gives 6,000,000 ints, about 24 MB, on top
        // of the copied bitmap.
        int[] pixels=new int[width*height];
        bitmap.getPixels(pixels,0,width,0,0,width,height);

        for (int i = 0; i < pixels.length; i++) {
            // flip the RGB bits, keep alpha
            pixels[i] ^= 0x00ffffff;
        }

        bitmap.setPixels(pixels,0,width,0,0,width,height);
        return bitmap;
    }


    /**
     * Saves the filtered image if one exists, otherwise the unfiltered original. Any exception is
     * printed, closes the stream and yields false rather than propagating.
     */
    private Boolean writeBitmapToFile(String path) {
        Bitmap bmap;
        boolean success = false;
        FileOutputStream outputStream = null;
        // A filtered image takes priority. originalBitmap is written only while no filter or
        // Original choice has set currentBitmap.
        if (currentBitmap != null)
            bmap = currentBitmap;
        else bmap = originalBitmap;

        try {
            outputStream = new FileOutputStream(path);
            // JPEG quality is read from the static ScanActivity.imageQuality at the moment of
            // saving.
            bmap.compress(Bitmap.CompressFormat.JPEG, ScanActivity.imageQuality, outputStream);
            outputStream.close();
            outputStream.flush();
            // Reached only if opening, compressing and closing the stream did not throw.
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(outputStream);
        }

        return success;}

    public void setPreviewBitmap(Bitmap bitmap) {
        previewView.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, because every findViewById call there reads
        // from it.
        setContentView(Layouts.resultLayout);
        setupViews();


    }

    /**
     * All running tasks are cancelled when the activity leaves the foreground. Their onCancelled
     * handlers clear processing and enable the buttons again, and onPostExecute does not run for a
     * cancelled task.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (saveTask != null) {
            saveTask.cancel(true);
            // The progress bar is hidden even if the task had already finished, because cancel on
            // a finished AsyncTask has no other effect.
            progressBar.setVisibility(View.GONE);
        }
        if (rotateTask != null) {
            rotateTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }
        if (filterTask != null) {
            filterTask.cancel(true);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike the other handlers this one does not check processing. It disables the save button
     * until SaveTask finishes or is cancelled, and replaces any earlier SaveTask.
     */
    private class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveButton.setEnabled(false);
            if (saveTask != null) {
                saveTask.cancel(true);
            }
            saveTask = new SaveTask();
            saveTask.execute();
        }
    }

    /**
     * The constructor runs on the UI thread and shows the progress bar at once, before execute is
     * even called.
     */
    private class RotateTask extends AsyncTask<Void, Void, Void> {
        private int angle = 0;

        public RotateTask(int angle) {
            this.angle = angle;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Both bitmaps are rotated by the same angle so the filtered and unfiltered images
            // stay aligned for later filters and for saving.
            originalBitmap = BitmapUtils.rotate(originalBitmap, angle);
            if (currentBitmap != null)
                currentBitmap = BitmapUtils.rotate(currentBitmap, angle);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // Shows the filtered image when there is one, otherwise the rotated original.
            if (currentBitmap == null)
                setPreviewBitmap(originalBitmap);
            else setPreviewBitmap(currentBitmap);
            processing = false;
            findViewById(Ids.rotateLeftButton)
                    .setEnabled(true);
            findViewById(Ids.rotateRightButton)
                    .setEnabled(true);
            findViewById(Ids.saveButton)
                    .setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            // execute calls this on the UI thread before returning, so a second rotate click right
            // after the first already sees processing set and is ignored.
            processing = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A rotation already under way still finishes in the background, so the preview shows
            // its result and the buttons come back as when the task is not cancelled.
            onPostExecute(null);
        }
    }

    /**
     * filterType selects the filter: 2 magic colour, 3 scan, 4 black and white, 5 gray, 6 invert.
     * Any other value leaves currentBitmap unchanged with succeeded still true.
     */
    private class FilterTask extends AsyncTask<Void, Void, Void> {
        int filterType;
        /**
         * Becomes false only when originalBitmap is null at the moment the filter would run.
         */
        boolean succeeded = true;

        public FilterTask(int filterType) {
            this.filterType = filterType;
        }

        @Override
        protected Void doInBackground(Void... params) {
           // Each branch starts from originalBitmap, so choosing gray after black and white
           // filters the unfiltered image and not the earlier result.
           if(filterType==2){
               if (originalBitmap == null) {
                   succeeded = false;
               } else {
                   currentBitmap = ScanActivity.getMagicColorBitmap(originalBitmap);
               }

           }
           else if(filterType==3){
               if (originalBitmap == null) {
                   succeeded = false;
               } else {
                   currentBitmap = applyScanFilter(originalBitmap);
               }
           }
           else if(filterType==4)
           {
               // BW
               if (originalBitmap == null) {
                   succeeded = false;
               } else {
                   currentBitmap = ScanActivity.getBWBitmap(originalBitmap);
               }

           }
           else if(filterType==5)
           {
               //Gray
               if (originalBitmap == null) {
                   succeeded = false;
               } else {
                   currentBitmap = ScanActivity.getGrayBitmap(originalBitmap);
               }

           }
           else if(filterType==6)
           {
              //invert
               if (originalBitmap == null) {
                   succeeded = false;
               } else {
                   currentBitmap = invertBitmap(originalBitmap);
               }

           }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // A pending save is cancelled first, so a save started before this filter cannot write
            // while currentBitmap is being replaced.
            if (saveTask != null)
                saveTask.cancel(true);
            processing = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing processing first lets clicks be accepted again even when the activity is
            // finishing and the view updates below are skipped.
            processing = false;
            if (!succeeded) {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ResultActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    // For an unknown filter type this shows whatever currentBitmap already held,
                    // which is null if no filter has run yet.
                    previewView.setImageBitmap(currentBitmap);
                }
            }

        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            processing = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            processing = false;
        }
    }

    /**
     * Needs no task: the unfiltered image becomes the current one, so saving writes it and
     * rotation rotates it as both fields.
     */
    private class OriginalClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!processing) {
                currentBitmap = originalBitmap;
                previewView.setImageBitmap(originalBitmap);
                originalIcon.setImageResource(Drawables.originalSelected);
                originalLabel.setTextColor(Color.parseColor("#FFFFFF"));
                magicColorIcon.setImageResource(Drawables.magicColorNormal);
                magicColorLabel.setTextColor(Color.parseColor("#021221"));
                scanIcon.setImageResource(Drawables.scanNormal);
                scanLabel.setTextColor(Color.parseColor("#021221"));
                grayIcon.setImageResource(Drawables.grayNormal);
                grayLabel.setTextColor(Color.parseColor("#021221"));
                bwIcon.setImageResource(Drawables.bwNormal);
                bwLabel.setTextColor(Color.parseColor("#021221"));
                invertIcon.setImageResource(Drawables.invertNormal);
                invertLabel.setTextColor(Color.parseColor("#021221"));
            }
        }
    }

    /**
     * Magic colour runs filter type 2 through ScanActivity.getMagicColorBitmap.
     */
    private class MagicColorClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (!processing) {
                if (filterTask != null) {
                    filterTask.cancel(true);
                }
                filterTask = new FilterTask(2);
                filterTask
                        .execute();

                originalIcon.setImageResource(Drawables.originalNormal);
                originalLabel.setTextColor(Color.parseColor("#021221"));
                magicColorIcon.setImageResource(Drawables.magicColorSelected);
                magicColorLabel.setTextColor(Color.parseColor("#FFFFFF"));
                scanIcon.setImageResource(Drawables.scanNormal);
                scanLabel.setTextColor(Color.parseColor("#021221"));
                grayIcon.setImageResource(Drawables.grayNormal);
                grayLabel.setTextColor(Color.parseColor("#021221"));
                bwIcon.setImageResource(Drawables.bwNormal);
                bwLabel.setTextColor(Color.parseColor("#021221"));
                invertIcon.setImageResource(Drawables.invertNormal);
                invertLabel.setTextColor(Color.parseColor("#021221"));
            }
        }
    }

    /**
     * Gray runs filter type 5 through ScanActivity.getGrayBitmap.
     */
    private class GrayClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (!processing) {
                if (filterTask != null) {
                    filterTask.cancel(true);
                }
                filterTask = new FilterTask(5);
                filterTask
                        .execute();
                originalIcon.setImageResource(Drawables.originalNormal);
                originalLabel.setTextColor(Color.parseColor("#021221"));
                magicColorIcon.setImageResource(Drawables.magicColorNormal);
                magicColorLabel.setTextColor(Color.parseColor("#021221"));
                scanIcon.setImageResource(Drawables.scanNormal);
                scanLabel.setTextColor(Color.parseColor("#021221"));
                grayIcon.setImageResource(Drawables.graySelected);
                grayLabel.setTextColor(Color.parseColor("#FFFFFF"));
                bwIcon.setImageResource(Drawables.bwNormal);
                bwLabel.setTextColor(Color.parseColor("#021221"));
                invertIcon.setImageResource(Drawables.invertNormal);
                invertLabel.setTextColor(Color.parseColor("#021221"));
            }
        }
    }

    /**
     * Black and white runs filter type 4 through ScanActivity.getBWBitmap.
     */
    private class BwClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (!processing) {
                if (filterTask != null) {
                    filterTask.cancel(true);
                }
                filterTask = new FilterTask(4);
                filterTask
                        .execute();
                originalIcon.setImageResource(Drawables.originalNormal);
                originalLabel.setTextColor(Color.parseColor("#021221"));
                magicColorIcon.setImageResource(Drawables.magicColorNormal);
                magicColorLabel.setTextColor(Color.parseColor("#021221"));
                scanIcon.setImageResource(Drawables.scanNormal);
                scanLabel.setTextColor(Color.parseColor("#021221"));
                grayIcon.setImageResource(Drawables.grayNormal);
                grayLabel.setTextColor(Color.parseColor("#021221"));
                bwIcon.setImageResource(Drawables.bwSelected);
                bwLabel.setTextColor(Color.parseColor("#FFFFFF"));
                invertIcon.setImageResource(Drawables.invertNormal);
                invertLabel.setTextColor(Color.parseColor("#021221"));
            }
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Built once when the task is created, for example savePath "/x" at time 12345 gives
         * "/x/Scanned_12345.jpg". Each new SaveTask gets a new name.
         */
        private String outputPath = savePath + "/" + "Scanned_" + System.currentTimeMillis() + ".jpg";

        public SaveTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The file is written on the background thread, so compressing a large bitmap does not
            // block the UI.
            return writeBitmapToFile(outputPath);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // While set, filter and rotate clicks are ignored until the save ends or is cancelled.
            processing = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            saveButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            processing = false;
            // On success the path goes back to the caller as RESULT_OK, the file is passed to
            // PrefKeys.scanFile, and the shared bitmap is cleared before the activity finishes.
            if (result) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(ScanSupport.resultPathKey, outputPath);
                setResult(RESULT_OK, returnIntent);
                PrefKeys.scanFile(ResultActivity.this, new File(outputPath));
                ScanSupport.sharedBitmap = null;
                ResultActivity.this.finish();
            } else {
                // On failure the activity stays open with the save button enabled, so the user can
                // try again.
                Toast.makeText(ResultActivity.this, Strings.saveFailed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Lets the user save again after a cancel. The progress bar is hidden by onPause
            // rather than here.
            saveButton.setEnabled(true);
            processing = false;
        }
    }
}
