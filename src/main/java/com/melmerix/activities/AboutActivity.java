/*
 * Fills the about screen's text view from the about_text string, formatted with the app name and
 * the package's version name.
 */
package com.melmerix.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melmerix.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);
        // Stays empty if the package lookup fails, so the text still shows, with a blank version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.aboutTextView)).setText(getString(R.string.about_text, getString(R.string.app_name), version));
    }
}
