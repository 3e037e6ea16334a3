/*
 * Application start-up: installs a default Picasso singleton and, below API 23, creates a Quisque
 * folder and its ScanCaptured subfolder on external storage.
 */
package com.melmerix.application;

import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.squareup.picasso.Picasso;

import java.io.File;

public class QuisqueApplication extends MultiDexApplication {

    /**
     * Evaluated once at class load; matches the folder created in onCreate.
     */
    public static String quisqueFolderPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque";

    @Override
    public void onCreate() {

        super.onCreate();
        // Must run before any other Picasso use, or setting the singleton throws.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());

        // Below Marshmallow, storage permission is granted at install, so no runtime request
        // precedes mkdirs, which also creates missing parents.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            File f = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque");
            if (!f.exists()) {
                f.mkdirs();
            }

            File scanCaptureDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Quisque/ScanCaptured");
            if (!scanCaptureDir.exists()) {
                scanCaptureDir.mkdirs();
            }
        }

    }
}
